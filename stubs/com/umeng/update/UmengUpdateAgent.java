/*
 * Stand-in for the Umeng update SDK class com.umeng.update.UmengUpdateAgent (outside code). There
 * is no update host here, so update() never finds a newer version, shows no dialog and never calls
 * the dialog listener.
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
	/**
	 * Ignored; in Umeng's agent, true limits checks to Wi-Fi.
	 */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void update(Context context) {
		Log.i("UmengUpdateAgent", "no update host, no update");
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
	}
}
