/*
 * Stand-in for the Umeng analytics SDK class com.umeng.analytics.MobclickAgent (outside code).
 * The served analytics 6.x has no updateOnlineConfig, which MainActivity calls, and the analytics
 * host cannot be reached here, so page events are only written to the log.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	private static boolean debugMode;

	public static void onResume(Context context) {
		// Logs only when debug mode is on, while Umeng's onResume and onPause record the page
		// session either way.
		if (debugMode) {
			Log.d(TAG, "onResume " + context.getClass().getName());
		}
	}

	public static void onPause(Context context) {
		if (debugMode) {
			Log.d(TAG, "onPause " + context.getClass().getName());
		}
	}

	/** No online configuration host here: the app keeps its built-in settings. */
	public static void updateOnlineConfig(Context context) {
	}

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}
}
