/*
 * Plain circle record with its image, note and topic count.
 */
package com.hp.phone.answer.entity;

public class Circle {
	public String GUID_ID;
	public String Name;
	public int IsShow;		//2 不显示
	public String Img;
	public int Counts;		//话题数
	public String Comment;
}
