/*
 * Hands out one shared, lazily made instance whose getFileText loads nothing.
 */
package com.hp.phone.answer.chat;

import android.content.Context;

/**
 * The chat face table. The app ships no face table, so there is nothing to load.
 */
public class FaceConversionUtil {

	private static FaceConversionUtil mFaceConversionUtil;

	/**
	 * synchronized so two threads calling at the same time get the same instance.
	 */
	public static synchronized FaceConversionUtil getInstace() {
		if (mFaceConversionUtil == null) {
			mFaceConversionUtil = new FaceConversionUtil();
		}
		return mFaceConversionUtil;
	}

	public void getFileText(Context context) {
	}
}
