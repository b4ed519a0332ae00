/*
 * Data holder of public fields with getters and setters for most of them, built either empty or
 * with five fields filled. TIWENREN_LoginId and TOUXIANG have no accessors and are set or read
 * only as public fields.
 */
package com.hp.phone.answer.entity;

public class TCH_ANSWER {
	public String GUID_ID;
	public String TIWENREN_ID;
	public String TIWENREN_Name;
	/**
	 * STATE is an int, so an unset value reads as 0 and can't be told apart from an explicit 0.
	 */
	public int STATE;
	public String XUEKE;
	public String XUEKEID;
	public String NIANJI;
	public String NIANJIID;
	public String WENTICON;
	public String TUPIANURL;
	public int IsShow;
	public int DAAN_Count;
	public String TIWENREN_LoginId;
	public String TOUXIANG;
	public String SHIJIAN;

	/**
	 * Fills only TIWENREN_Name, STATE, XUEKE, NIANJI and SHIJIAN; every other String field stays
	 * null and IsShow and DAAN_Count stay 0, so callers needing GUID_ID or the others must set
	 * them afterwards.
	 */
	public TCH_ANSWER(String tIWENREN_Name, int sTATE, String xUEKE,
			String nIANJI, String sHIJIAN) {
		super();
		TIWENREN_Name = tIWENREN_Name;
		STATE = sTATE;
		XUEKE = xUEKE;
		NIANJI = nIANJI;
		SHIJIAN = sHIJIAN;
	}

	public String getGUID_ID() {
		return GUID_ID;
	}

	public void setGUID_ID(String gUID_ID) {
		GUID_ID = gUID_ID;
	}

	public String getTIWENREN_ID() {
		return TIWENREN_ID;
	}

	public void setTIWENREN_ID(String tIWENREN_ID) {
		TIWENREN_ID = tIWENREN_ID;
	}

	public String getTIWENREN_Name() {
		return TIWENREN_Name;
	}

	public void setTIWENREN_Name(String tIWENREN_Name) {
		TIWENREN_Name = tIWENREN_Name;
	}

	/**
	 * Leaves every field at its default: Strings null, and STATE, IsShow and DAAN_Count 0.
	 */
	public TCH_ANSWER() {
		super();
	}

	public int getSTATE() {
		return STATE;
	}

	public void setSTATE(int sTATE) {
		STATE = sTATE;
	}

	public String getXUEKE() {
		return XUEKE;
	}

	public void setXUEKE(String xUEKE) {
		XUEKE = xUEKE;
	}

	public String getXUEKEID() {
		return XUEKEID;
	}

	public void setXUEKEID(String xUEKEID) {
		XUEKEID = xUEKEID;
	}

	public String getNIANJI() {
		return NIANJI;
	}

	public void setNIANJI(String nIANJI) {
		NIANJI = nIANJI;
	}

	public String getNIANJIID() {
		return NIANJIID;
	}

	public void setNIANJIID(String nIANJIID) {
		NIANJIID = nIANJIID;
	}

	public String getWENTICON() {
		return WENTICON;
	}

	public void setWENTICON(String wENTICON) {
		WENTICON = wENTICON;
	}

	public String getTUPIANURL() {
		return TUPIANURL;
	}

	public void setTUPIANURL(String tUPIANURL) {
		TUPIANURL = tUPIANURL;
	}

	public int getIsShow() {
		return IsShow;
	}

	public void setIsShow(int isShow) {
		IsShow = isShow;
	}

	public String getSHIJIAN() {
		return SHIJIAN;
	}

	public void setSHIJIAN(String sHIJIAN) {
		SHIJIAN = sHIJIAN;
	}

	public int getDAAN_Count() {
		return DAAN_Count;
	}

	public void setDAAN_Count(int dAAN_Count) {
		DAAN_Count = dAAN_Count;
	}

}
