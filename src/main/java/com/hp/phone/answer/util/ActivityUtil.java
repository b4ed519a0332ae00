/*
 * Reads the current display width in pixels, which follows the screen's present orientation.
 */
package com.hp.phone.answer.util;

import android.app.Activity;

public class ActivityUtil {

	//屏幕宽度(像素)
	public static int getDisplayWidth(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}
}
