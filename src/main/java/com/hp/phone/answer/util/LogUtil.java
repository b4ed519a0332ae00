/*
 * Thin static wrappers over android.util.Log at info, warning and error level, with the tag passed
 * through unchanged.
 */
package com.hp.phone.answer.util;

import android.util.Log;

/**
 * android.util.Log, for the app's tags; a null message is logged as "null".
 */
public class LogUtil {

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
