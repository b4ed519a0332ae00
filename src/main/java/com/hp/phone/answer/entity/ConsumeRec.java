/*
 * Plain record of one coin change: its kind, coin amount and the question it concerns.
 */
package com.hp.phone.answer.entity;

public class ConsumeRec {
	public int Status;			//pay_consume_status 的下标
	public String DateTime;
	public int ConsuType;		//提问消费=1； 退还=2； 充值到期=3； 赠送到期=4
	public String WentiBianHao;	//问题编号
	public int Coin;
	public String WentiGuid;	//问题ID
}
