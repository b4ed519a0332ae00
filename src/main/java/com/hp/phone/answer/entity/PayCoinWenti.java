package com.hp.phone.answer.entity;

public class PayCoinWenti {
	public String GUID_ID;//		Guid	问题ID
	public int Coin;//			int	抵金币数量
	public int Type;//			int	类型
	public String NIANJI;//			string	年级
	public int IsShow;//			int	是否显示
	public String NIANJIID;//			Guid	年级ID
}
