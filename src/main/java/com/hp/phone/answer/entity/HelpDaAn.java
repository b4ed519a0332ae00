/*
 * Plain answer record for a mutual-help question, tied to it by AGUID_ID; STATE and IsAutoAdopt
 * mark adoption, and the getters expose only the id, text and time.
 */
package com.hp.phone.answer.entity;

/**
 * 互助问题的回答.
 */
public class HelpDaAn {
	public String GUID_ID;
	public String AGUID_ID;		//互助问题ID
	public String BACK_ID;		//回答人ID
	public String BACK_LOGINID;	//回答人用户名
	public String BACK_Name;
	public String TOUXIANG;		//头像
	public int STATE;			//1 正常, 2 已采纳
	public boolean IsAutoAdopt;	//自动采纳
	public String DAANCON;		//回答内容
	public String SHIJIAN;		//回答时间
	public String TUPIANURL;	//图片地址

	public String getGUID_ID() {
		return GUID_ID;
	}

	public String getDAANCON() {
		return DAANCON;
	}

	public String getSHIJIAN() {
		return SHIJIAN;
	}
}
