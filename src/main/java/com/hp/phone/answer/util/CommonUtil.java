/*
 * Static helpers shared across the app: posting Handler messages, checking email and phone text,
 * hashing to MD5, caching row child views, and writing strings and bitmaps to files. The file
 * helpers log an IOException through LogUtil and return instead of throwing, and each stream they
 * open is closed in a finally block by close.
 */
package com.hp.phone.answer.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

public class CommonUtil {

	private static final String TAG = "CommonUtil";

	/**
	 * Sets arg1 and arg2; what stays 0. The receivers switch on arg1.
	 */
	public static void SendMsg(Handler handler, int arg1, int arg2) {
		// obtainMessage reuses a pooled Message already targeted at this handler, avoiding a new
		// allocation per send.
		Message msg = handler.obtainMessage();
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		handler.sendMessage(msg);
	}

	public static void SendMsg(Handler handler, int what, Object obj) {
		Message msg = handler.obtainMessage(what, obj);
		handler.sendMessage(msg);
	}

	/**
	 * Here what is set and arg1 stays 0, the opposite of the first overload; obj stays null.
	 */
	public static void SendMsgwhat(Handler handler, int what, int arg2) {
		Message msg = handler.obtainMessage(what);
		msg.arg2 = arg2;
		handler.sendMessage(msg);
	}

	//邮箱格式检查
	public static boolean EmailCheck(String email) {
		return email != null
				&& Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email.trim());
	}

	//手机号码检查:11位且运营商号段正确
	public static boolean PhoneCheck(String phone) {
		// Trimmed input must be exactly 11 digits: a leading 1, a two-digit prefix from the listed
		// ranges, then 8 free digits; null gives false.
		return phone != null
				&& Pattern.matches("^1(3\\d|4[5-9]|5[0-35-9]|6[2567]|7[0-8]|8\\d|9[0-35-9])\\d{8}$", phone.trim());
	}

	//32位小写MD5
	public static String stringToMD5(String string) {
		try {
			// The string must not be null; its UTF-8 bytes are hashed, so the same text gives the
			// same hash on every device.
			byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				// b & 0xff turns a negative byte into 0..255 so %02x prints two digits, e.g. byte
				// -1 gives "ff" and 10 gives "0a"; 16 bytes give 32 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Java platforms must provide MD5, so this is not expected; it is rethrown unchecked
			// so callers need no try block.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Looks a child up once and keeps it in a SparseArray held as the tag of convertView.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T getViewHolder(View convertView, int id) {
		// The tag of convertView must hold only this cache; any other tag object makes this cast
		// fail with ClassCastException.
		SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			convertView.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		// An id that findViewById cannot find stores null, and a null entry is looked up again on
		// the next call rather than remembered.
		if (childView == null) {
			childView = convertView.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}

	//把字符串(UTF-8)写入文件
	public static void WriteFileFromBytes(String content, String path) {
		OutputStream out = null;
		try {
			File file = new File(path);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			// FileOutputStream truncates an existing file, so the old contents are replaced, not
			// appended to; content must not be null.
			out = new FileOutputStream(file);
			out.write(content.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			LogUtil.e(TAG, "WriteFileFromBytes " + path + ": " + e);
		} finally {
			close(out);
		}
	}

	/**
	 * The local file for a download URL: its last path segment under Dictionary.SDCARD, whose
	 * directory is made here.
	 */
	public static String getSdcardPathByUrl(String url) {
		// The name is what follows the last '/' and precedes the first '?', e.g.
		// ".../img/b.jpg?v=1" gives "b.jpg".
		String name = url.substring(url.lastIndexOf('/') + 1);
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		File dir = new File(Dictionary.SDCARD);
		dir.mkdirs();
		return new File(dir, name).getAbsolutePath();
	}

	/**
	 * Writes the bitmap as JPEG; 0 on success, -1 on failure.
	 */
	public static int saveBitmap(Bitmap bitmap, String path) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(path);
			// Quality 100 is the highest JPEG setting; compress returning false also gives -1.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out) ? 0 : -1;
		} catch (IOException e) {
			LogUtil.e(TAG, "saveBitmap " + path + ": " + e);
			return -1;
		} finally {
			close(out);
		}
	}

	//生成灰度图,保存为 path + suffix
	public static void grayImg(String path, String suffix) {
		Bitmap src = BitmapFactory.decodeFile(path);
		if (src == null) {
			return;
		}
		// A separate ARGB_8888 target is drawn into because decoded bitmaps are immutable by
		// default and cannot back a Canvas.
		Bitmap gray = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		ColorMatrix matrix = new ColorMatrix();
		// Saturation 0 maps every colour to its grey level.
		matrix.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		new Canvas(gray).drawBitmap(src, 0, 0, paint);
		// src is recycled once drawn and gray once saved, so neither bitmap may be used after this
		// returns; the output is JPEG whatever the suffix, and a failed decode writes nothing.
		src.recycle();
		saveBitmap(gray, path + suffix);
		gray.recycle();
	}

	//裁成椭圆(正方形图即为圆形)
	public static Bitmap toOvalbBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawOval(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
		// SRC_IN keeps source pixels only where the oval was drawn, so the corners stay
		// transparent; the input bitmap is left unrecycled.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	/**
	 * The channel name, manifest meta-data UMENG_CHANNEL; null when it is not there.
	 */
	public static String getMetaName(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			// The value is read as Object and converted with toString because a numeric meta-data
			// value comes back as a number, not a String.
			if (metaData != null && metaData.get("UMENG_CHANNEL") != null) {
				return metaData.get("UMENG_CHANNEL").toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e(TAG, "getMetaName: " + e);
		}
		return null;
	}

	private static void close(OutputStream out) {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				LogUtil.e(TAG, "close: " + e);
			}
		}
	}
}
