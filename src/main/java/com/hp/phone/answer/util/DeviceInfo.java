/*
 * Reads device identity, app version and screen metrics from the Android framework.
 */
package com.hp.phone.answer.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

public class DeviceInfo {

	/**
	 * System version and device id, stable per device; used as the app id, in tokens and in URL
	 * paths, so only letters, digits, '.', '_' and '-' are kept.
	 */
	public static String getDeviceInfo(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// An empty or missing ANDROID_ID falls back to Build.MODEL, which all devices of that
		// model share, so the id is then not unique.
		if (id == null || id.length() == 0) {
			id = Build.MODEL;
		}
		String info = "Android" + Build.VERSION.RELEASE + "_" + id;
		// Any other character is removed, e.g. a model "AB 12/x" becomes "AB12x"; the release
		// keeps its dots.
		return info.replaceAll("[^0-9A-Za-z._-]", "");
	}

	//应用版本名
	public static String GetVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package yields an empty string rather than null.
			return "";
		}
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	//密度比例(dp到px)
	public static float density(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	//同 density: 调用者用它把 dp 换成 px
	public static float densityDPI(Context context) {
		// This is the scale factor, e.g. 2.0 on a 320 dpi screen, not the dots-per-inch value.
		return context.getResources().getDisplayMetrics().density;
	}

	public static float getScreenDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
}
