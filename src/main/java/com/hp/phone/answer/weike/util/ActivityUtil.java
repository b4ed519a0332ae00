/*
 * Static width and height shared process-wide; both read 0 until the setters are called, and the
 * last call wins.
 */
package com.hp.phone.answer.weike.util;

/**
 * 微课播放画面的尺寸（屏幕宽高），由播放界面设置，画笔画布按它建立
 */
public class ActivityUtil {
	private static int nVideoWidth = 0;
	private static int nVideoHeight = 0;

	public static void setnVideoWidth(int width) {
		nVideoWidth = width;
	}

	public static void setnVideoHeight(int height) {
		nVideoHeight = height;
	}

	public static int getnVideoWidth() {
		return nVideoWidth;
	}

	public static int getnVideoHeight() {
		return nVideoHeight;
	}
}
