/*
 * Stand-in for the Umeng push SDK class com.umeng.message.UTrack (outside code): click statistics
 * for the push host, which cannot be reached here, so a click is only written to the log.
 */
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UTrack {
	private static UTrack instance;

	public static synchronized UTrack getInstance(Context context) {
		if (instance == null) {
			instance = new UTrack();
		}
		return instance;
	}

	public void trackMsgClick(UMessage msg) {
		Log.d("UTrack", "message click: " + msg.custom);
	}
}
