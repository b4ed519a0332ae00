/*
 * Stand-in for the Umeng push SDK message com.umeng.message.entity.UMessage (outside code): the
 * members the app reads. A test builds one and hands it to the handler that the app registered on
 * PushAgent.
 */
package com.umeng.message.entity;

public class UMessage {
	/** The custom payload, for this app "<question GUID>|<code>" or "ExitWenba". */
	public String custom = "";
	/** Which notification layout the sender asked for. */
	public int builder_id;
}
