/*
 * Public-field data holder whose accessors cover NIANJI, STEM and Htmls; GUID_ID has no accessor
 * and is reached only as a field.
 */
package com.hp.phone.answer.entity;

public class Search_WENTI {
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
