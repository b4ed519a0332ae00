/*
 * File helpers for course storage: choose a writable root with room, make or delete paths, and
 * rebuild a Matrix from its text form.
 */
package com.hp.phone.answer.weike.util;

import android.graphics.Matrix;
import android.os.Environment;

import com.hp.phone.answer.util.Dictionary;

import java.io.File;
import java.io.IOException;

/**
 * 微课文件操作
 */
public class FileUtil {
	/** 存储根目录至少要有的可用空间 */
	private static final long MIN_FREE_SPACE = 10 * 1024 * 1024;

	/**
	 * 查找可写且空间足够的存储根目录（以"/"结尾）：依次为沙盒、外接SD卡、USB存储，最后是系统的外部存储；都不可用时返回null
	 */
	public static String findPath() {
		String[] roots = { Dictionary.WEIKE_SDCARD,
				Dictionary.WEIKE_EXTTERNAL_SD, Dictionary.WEIKE_USB_STORAGE,
				Environment.getExternalStorageDirectory().getAbsolutePath() + "/" };
		for (String root : roots) {
			File dir = new File(root);
			// Each root needs all three: an existing directory, write access and more than 10 MB
			// (10,485,760 bytes) usable; the first that passes wins.
			if (dir.isDirectory() && dir.canWrite()
					&& dir.getUsableSpace() > MIN_FREE_SPACE) {
				return root;
			}
		}
		return null;
	}

	/**
	 * 删除目录及其中全部文件
	 */
	public static void deleteDirectory(File dir) {
		// listFiles returns null for a non-directory or unreadable folder, which goes straight to
		// deleting dir itself.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteDirectory(file);
				} else {
					file.delete();
				}
			}
		}
		// File.delete removes only an empty directory, so dir stays if any child was left.
		dir.delete();
	}

	/**
	 * 确保路径存在：isFile为true时建上级目录并建空文件，否则建目录
	 */
	public static void checkExist(String path, boolean isFile) {
		File file = new File(path);
		if (isFile) {
			File parent = file.getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			try {
				// createNewFile leaves an existing file untouched.
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			file.mkdirs();
		}
	}

	/**
	 * 删除目录dir中文件名以suffix结尾的文件
	 */
	public static void deleteSpecifiedFiles(String dir, String suffix) {
		// A null dir or one that cannot be listed deletes nothing; subfolders are not searched.
		File[] files = dir == null ? null : new File(dir).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile() && file.getName().endsWith(suffix)) {
					file.delete();
				}
			}
		}
	}

	/**
	 * 由Matrix.toString()拆出的数字串还原矩阵：空串跳过，其余依次为矩阵的9个值
	 */
	public static Matrix getMatrixFromString(String[] matrixstrs) {
		float[] values = new float[9];
		int index = 0;
		for (String str : matrixstrs) {
			// Strings past the ninth number are ignored and missing ones leave 0; a null string
			// throws NullPointerException and a non-numeric one NumberFormatException.
			if (str.length() > 0 && index < values.length) {
				values[index++] = Float.valueOf(str);
			}
		}
		Matrix matrix = new Matrix();
		matrix.setValues(values);
		return matrix;
	}
}
