package com.hp.phone.answer.entity;

public class SwitchInfo {
	
	public String Extends;//扩展信息	04 在线中心服务器
    public String storeGuid;//	04 在线中心门店GUID
    public String stuGuid;//	04 在线中心门店课程学生GUID
}
