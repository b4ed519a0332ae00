/*
 * Plain record of one feedback entry: student ids, text and time.
 */
package com.hp.phone.answer.entity;

/**
 * 意见反馈 (TCH_BACKINFO_Add).
 */
public class Backinfo {
	public String GUID_ID;
	public String StuGuid;
	public String StuLoginId;
	public String Context;		//反馈内容
	public String DateTime;
}
