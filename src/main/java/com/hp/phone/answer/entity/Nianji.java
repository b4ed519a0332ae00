/*
 * Plain data holder: five public String fields with paired getters and setters that read and write
 * those same fields, so direct field access and the accessors are interchangeable. ISFIRST,
 * FIRSTCODE and STATE stay raw strings; nothing here parses or checks them.
 */
package com.hp.phone.answer.entity;

public class Nianji {
	public String GUID_ID;			//年级ID
	public String NIANJINAME;		//年级名称
	public String ISFIRST;
	public String FIRSTCODE;
	public String STATE;
	
	
	 
	public String getGUID_ID() {
		return GUID_ID;
	}
	public void setGUID_ID(String gUID_ID) {
		GUID_ID = gUID_ID;
	}
	public String getNIANJINAME() {
		return NIANJINAME;
	}
	public void setNIANJINAME(String nIANJINAME) {
		NIANJINAME = nIANJINAME;
	}
	public String getISFIRST() {
		return ISFIRST;
	}
	public void setISFIRST(String iSFIRST) {
		ISFIRST = iSFIRST;
	}
	public String getFIRSTCODE() {
		return FIRSTCODE;
	}
	public void setFIRSTCODE(String fIRSTCODE) {
		FIRSTCODE = fIRSTCODE;
	}
	public String getSTATE() {
		return STATE;
	}
	public void setSTATE(String sTATE) {
		STATE = sTATE;
	}
}
