/*
 * Chat message record whose name, date and text accessors read and write UNAME, DateTime and
 * Context.
 */
package com.hp.phone.answer.entity;

/**
 * 聊天消息. UNAME is the sender's LOGINID; msgType is worked out on the client (true 收到的消息,
 * false 自己发的) and is not sent.
 */
public class ChatMsgEntity {
	public String GUID_ID;
	public String UNAME;		//发送人
	public String DateTime;		//发送时间
	public String Context;		//消息内容
	/**
	 * transient keeps this flag out of Java serialization, so it is false on any message read back
	 * and must be set again.
	 */
	private transient boolean msgType;

	public String getName() {
		return UNAME;
	}

	public void setName(String name) {
		UNAME = name;
	}

	public String getDate() {
		return DateTime;
	}

	public void setDate(String date) {
		DateTime = date;
	}

	public String getText() {
		return Context;
	}

	public void setText(String text) {
		Context = text;
	}

	public boolean getMsgType() {
		return msgType;
	}

	public void setMsgType(boolean msgType) {
		this.msgType = msgType;
	}
}
