package com.hp.phone.answer.entity;

public class Search_WENTI {
	/**
	 * GUID_ID has no getter or setter, unlike the other three fields, so it is read and written
	 * directly.
	 */
	public String GUID_ID;
	public String NIANJI;
	public String STEM;
	public String Htmls;
	
	public String getNIANJI() {
		return NIANJI;
	}
	public void setNIANJI(String nIANJI) {
		NIANJI = nIANJI;
	}
	public String getSTEM() {
		return STEM;
	}
	public void setSTEM(String sTEM) {
		STEM = sTEM;
	}
	public String getHtmls() {
		return Htmls;
	}
	public void setHtmls(String htmls) {
		Htmls = htmls;
	}
}
