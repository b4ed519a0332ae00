/*
 * Static toast helpers; every overload ends in show, which skips a null context or text, and
 * showMessage and makeToast are short toasts like showShortText.
 */
package com.hp.phone.answer.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts; a null context or text shows nothing.
 */
public class ToastUtil {

	public static void showLongText(Context context, String text) {
		show(context, text, Toast.LENGTH_LONG);
	}

	public static void showLongText(Context context, int resId) {
		// context is checked before getString, which would throw on null; an unknown resId throws
		// Resources.NotFoundException.
		if (context != null) {
			show(context, context.getString(resId), Toast.LENGTH_LONG);
		}
	}

	public static void showShortText(Context context, String text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	public static void showShortText(Context context, int resId) {
		if (context != null) {
			show(context, context.getString(resId), Toast.LENGTH_SHORT);
		}
	}

	public static void showMessage(Context context, String text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	public static void makeToast(Context context, String text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	private static void show(Context context, String text, int duration) {
		if (context != null && text != null) {
			Toast.makeText(context, text, duration).show();
		}
	}
}
