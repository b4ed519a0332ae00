package com.hp.phone.answer.entity;

public class Teacher {
	
	public String GUID_ID;//	是	Guid	ID
	public String SUBJECT;//	否	string	科目
	public String NAME;//	否	string	姓名
	public String COMMENT;//	否	string	自我评价
	public String SCHOOL;//	否	string	就职学校
	public String PORTRAIT;//	否	string	头像
	
}
