package com.hp.phone.answer.entity;

public class PayRec {
    public String PGUID_ID;//		Guid	产品
    public String Stu;//			String	用户
    public String GUID_ID;//		Guid	订单ID
    public String OrderCode;//		String	订单号
    public float Cost;//			float		实际缴费
    public String DateTime;//		DateTime	支付时间
    public String Trade_no;//		String	交易号
    public int Status;//	支付结果
    /**
     * Coin and Coin2 are float here but int in PayCardProduct, so casting back to int drops any
     * fraction.
     */
    public float Coin;//			分润金币
    public float Coin2;//			基本金币
    public int IsShow;//			int	是否显示
    public int Deadline;//			int	有效期
    public int Type;//			int	产品类型
    public int PayType;//			int	支付方式
    public String AppToken;//		成功的登录用户Token
}
