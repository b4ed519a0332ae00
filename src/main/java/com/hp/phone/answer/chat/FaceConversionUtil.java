package com.hp.phone.answer.chat;

import android.content.Context;

import com.hp.phone.answer.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * The chat face table: face text such as "[微笑]" to the name of its drawable.
 */
public class FaceConversionUtil {

	private static final String TAG = "FaceConversionUtil";
	// one "drawable_name,[face text]" per line
	private static final String FACE_ASSET = "emoji";

	private static FaceConversionUtil mFaceConversionUtil;

	private HashMap<String, String> emojiMap = new HashMap<String, String>();

	public static synchronized FaceConversionUtil getInstace() {
		if (mFaceConversionUtil == null) {
			mFaceConversionUtil = new FaceConversionUtil();
		}
		return mFaceConversionUtil;
	}

	/**
	 * Reads the face table from assets/emoji when the app ships one.
	 */
	public void getFileText(Context context) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(context.getAssets().open(FACE_ASSET),
					StandardCharsets.UTF_8));
			emojiMap.clear();
			String line;
			while ((line = reader.readLine()) != null) {
				int comma = line.indexOf(',');
				if (comma > 0) {
					emojiMap.put(line.substring(comma + 1).trim(), line.substring(0, comma).trim());
				}
			}
		} catch (IOException e) {
			LogUtil.i(TAG, "no face table: " + e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					LogUtil.e(TAG, "close: " + e);
				}
			}
		}
	}
}
