/*
 * Plain topic record tied to its circle by CGUID_ID, with the poster's ids, avatar and reply
 * count.
 */
package com.hp.phone.answer.entity;

public class CircleTopic {
	public String GUID_ID;
	public String CGUID_ID;		//圈子ID
	public String StuGuid;
	public String StuLoginId;
	public String StuTouxiang;
	public int IsShow;
	public String Context;
	public String DateTime;
	public String Img;
	public int Counts;			//回复数
}
