/*
 * Bitmap helpers for course images: decode a file shrunk by a power of two, save a bitmap as PNG
 * or JPEG by file name, and turn a bitmap into PNG bytes. All decoding passes through decodeFile,
 * which closes any stream it opened and returns null for a file it cannot open.
 */
package com.hp.phone.answer.weike.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 微课图片的解码与保存（均为同步调用）
 */
public class AsyncImageloader {

	/**
	 * 解码图片，按2的幂缩小到不超过屏幕尺寸
	 */
	public Bitmap getDecodeBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size into options, so no pixel memory is used.
		options.inJustDecodeBounds = true;
		decodeFile(path, options);
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		int sampleSize = 1;
		// Halving goes on while either half still reaches the screen size, e.g. 4000x3000 on
		// 1080x1920: 2000 ≥ 1080 gives 2, then 1000 and 750 are both below, so it stops at 2 and
		// decodes 2000x1500.
		while (options.outWidth / (sampleSize * 2) >= dm.widthPixels
				|| options.outHeight / (sampleSize * 2) >= dm.heightPixels) {
			sampleSize *= 2;
		}
		// inJustDecodeBounds must be reset, or the second decode would again return only the size.
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return decodeFile(path, options);
	}

	/**
	 * 把图片存到path：.png存为PNG，其余存为JPEG
	 */
	public void saveDecodeBitmap(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return;
		}
		// Lower-casing first means ".PNG" also saves as PNG; PNG ignores the quality value of 100.
		Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(path));
			bitmap.compress(format, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 图片的PNG数据，可用BitmapFactory.decodeByteArray还原
	 */
	public byte[] getDecodeBitmapByte(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG keeps every pixel and the alpha channel, so decodeByteArray gives the same image
		// back.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * 按路径解码图片；文件不存在或无法解码时返回null
	 */
	public Bitmap loadBitmapByPath(String path) {
		// A missing path or a directory returns null before any stream opens.
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		return decodeFile(path, null);
	}

	/**
	 * 从文件流解码（流由本方法关闭）；文件打不开时返回null
	 */
	private Bitmap decodeFile(String path, BitmapFactory.Options options) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			// decodeStream returns null for data it cannot decode; with inJustDecodeBounds set it
			// returns null but still fills options.
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
