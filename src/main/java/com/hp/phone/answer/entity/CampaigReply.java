/*
 * Plain record of one reply to a campaign, linked to it by AGUID_ID.
 */
package com.hp.phone.answer.entity;

public class CampaigReply {
	public String GUID_ID;
	public String AGUID_ID;	//活动ID
	public int IsShow;
	public String Context;
	public String LOGINID;
	public String StuGuid;
	public String DateTime;
	public String TOUXIANG;	//头像
}
