/*
 * One query condition of field name, value, type and joining relation, all set once in the
 * constructor.
 */
package com.hp.phone.answer.entity;

/**
 * 查询条件, sent to the server as a JSON array.
 */
public class Expand {
	public String Key;		//字段名
	public String Value;	//值
	public int Type;
	public String Relation;	//"And"

	public Expand(String key, String value, int type, String relation) {
		Key = key;
		Value = value;
		Type = type;
		Relation = relation;
	}
}
