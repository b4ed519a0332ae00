/*
 * Stand-in for the Umeng push SDK class com.umeng.message.UmengMessageHandler (outside code): the
 * app subclasses it to handle custom messages and to build notifications.
 */
package com.umeng.message;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

	public void dealWithCustomMessage(Context context, UMessage msg) {
	}

	/** The default notification: the app's icon and the message's payload as its text. */
	public Notification getNotification(Context context, UMessage msg) {
		return new Notification.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentText(msg.custom)
				.build();
	}
}
