package com.hp.phone.answer.entity;

public class PayCardProduct {
	public String GUID_ID;//	guid	Guid	产品id
	public float Cost;//	float	实际价格
	public String Comment;//	string	宣传
	public int Coin;//	int	分润金币
	public int Coin2;//	int	基本金币
	public String Ratio;//	string	倍率
	public int IsShow;//	int	是否显示
	public int Deadline;//	int	有效期
	public int OrderIndex;//	int	排序
	public String AppToken;
}
