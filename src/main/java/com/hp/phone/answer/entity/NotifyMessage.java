package com.hp.phone.answer.entity;

/**
 * 通知消息 (MOBI_NOTIFY_FindList), shown in the quiz tab's notice bar (PublicNoticeView).
 */
public class NotifyMessage {
	public String Title;
	public String Context;
}
