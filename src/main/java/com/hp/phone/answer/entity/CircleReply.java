/*
 * Plain reply record tied to its circle topic by CIRGUID_ID, with the replier's ids.
 */
package com.hp.phone.answer.entity;

public class CircleReply {
	public String GUID_ID;
	public String CIRGUID_ID;	//话题ID
	public String StuGuid;
	public String StuLoginId;
	public String StuTouxiang;
	public int IsShow;
	public String Context;
	public String DateTime;
	public String Img;
}
