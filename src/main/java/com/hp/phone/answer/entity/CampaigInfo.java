/*
 * Plain campaign record; it implements Serializable, so it can be written whole through Java
 * serialization.
 */
package com.hp.phone.answer.entity;

import java.io.Serializable;

public class CampaigInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String GUID_ID;
	public String Title;	//标题(可含HTML)
	public String Context;	//内容
	public String DateTime;
	public int Counts;		//回复数
	public String Img;		//图片地址
}
