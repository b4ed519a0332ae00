/*
 * Plain reward-item record with the points it needs, its type and coin amount.
 */
package com.hp.phone.answer.entity;

public class CreditsToGoods {
	public String GUID_ID;
	public int IsShow;		//2 不显示
	public int Credit;		//所需积分
	public int Type;		//1 兑换典币
	public int Coin;
	public String Name;
	public String Comment;
	public int Scope;
	public String Img;
}
