/*
 * Plain follow-up record tied to its question by WENTI_ID; it is Serializable, so it can be passed
 * whole.
 */
package com.hp.phone.answer.entity;

import java.io.Serializable;

/**
 * 追问及其解答 (D_Mobi_Chase).
 */
public class Chase implements Serializable {
	private static final long serialVersionUID = 1L;

	public String GUID_ID;
	public String WENTI_ID;		//问题ID
	public String WENTICON;		//追问内容
	public int STATE;			//状态, 3 已解答
	public String D_DAANCON;
	public String D_CONTENTS;
	public String D_VIDEOURL;
}
