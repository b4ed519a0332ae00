/*
 * Plain favourite record linking a question by WENTI_ID to the LOGINID that saved it.
 */
package com.hp.phone.answer.entity;

public class Collect {
	public String GUID_ID;
	public String WENTI_ID;		//问题ID
	public String COLLECTMAN;	//收藏人(LOGINID)
}
