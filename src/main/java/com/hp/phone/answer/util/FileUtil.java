/*
 * File helpers: copying the recognition data from assets into a folder, making paths exist,
 * turning a gallery Uri into a file path, and stripping quotes from server number text. Failures
 * are logged through LogUtil and not thrown.
 */
package com.hp.phone.answer.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	private static final String TAG = "FileUtil";
	//识别引擎数据在 assets 中的目录
	private static final String CORE_DB_ASSETS = "db";

	/**
	 * Copies assets/db (the recognition data) into destDir; files that are already there are kept.
	 */
	public static void loadCoreDB(Context context, String destDir) {
		AssetManager assets = context.getAssets();
		String[] names;
		try {
			// A folder missing from assets gives an empty list, so nothing is copied; only an
			// IOException or null stops early.
			names = assets.list(CORE_DB_ASSETS);
		} catch (IOException e) {
			LogUtil.e(TAG, "loadCoreDB " + CORE_DB_ASSETS + ": " + e);
			return;
		}
		if (names == null) {
			return;
		}
		new File(destDir).mkdirs();
		for (String name : names) {
			File target = new File(destDir, name);
			// Existing files are never overwritten, so a newer asset under the same name reaches
			// the device only after the old file is deleted.
			if (!target.exists()) {
				copyAsset(assets, CORE_DB_ASSETS + "/" + name, target);
			}
		}
	}

	private static void copyAsset(AssetManager assets, String assetPath, File target) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = assets.open(assetPath);
			out = new FileOutputStream(target);
			// Copies in 8 KB chunks so a large asset is never held whole in memory.
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			LogUtil.e(TAG, "loadCoreDB " + assetPath + ": " + e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				LogUtil.e(TAG, "loadCoreDB close: " + e);
			}
		}
	}

	/**
	 * Makes the parent folders of path; with isFile true also makes the file itself.
	 */
	public static void checkExist(String path, boolean isFile) {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		// createNewFile is skipped for an existing file, so a second call changes nothing.
		if (isFile && !file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				LogUtil.e(TAG, "checkExist " + path + ": " + e);
			}
		}
	}

	/**
	 * The file path of a gallery Uri: file:// gives its path, content:// the MediaStore DATA
	 * column; null when there is none.
	 */
	public static String getMediaUriToPathString(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			// Only the first row is read; an empty result leaves path null.
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	//服务器返回的 "\"1000\"" 变为 1000
	public static String swictchStringToNumStyle(String str) {
		// Every quote and backslash is dropped, then spaces trimmed: "\"1000\"" becomes 1000; str
		// must not be null.
		return str.replace("\"", "").replace("\\", "").trim();
	}
}
