/*
 * Plain province-or-city record filled from server data; a row with ISFIRST "1" is a province, and
 * a city's FIRSTCODE holds its province's GUID_ID.
 */
package com.hp.phone.answer.entity;

public class Area {
	public String GUID_ID;		//省份或城市ID
	public String ARENAME;		//名称
	public String ISFIRST;		//"1" 省份, 其它为城市
	public String FIRSTCODE;	//城市所属省份ID

	public void setGUID_ID(String gUID_ID) {
		GUID_ID = gUID_ID;
	}
	public void setARENAME(String aRENAME) {
		ARENAME = aRENAME;
	}
	public void setISFIRST(String iSFIRST) {
		ISFIRST = iSFIRST;
	}
	public void setFIRSTCODE(String fIRSTCODE) {
		FIRSTCODE = fIRSTCODE;
	}
}
