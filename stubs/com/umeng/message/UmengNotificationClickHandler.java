/*
 * Stand-in for the Umeng push SDK class com.umeng.message.UmengNotificationClickHandler (outside
 * code): the app subclasses it to act on a tapped push notification.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

	public void dealWithCustomAction(Context context, UMessage msg) {
	}
}
