/*
 * Builds the app's cache and log paths from the external storage directory when the class loads;
 * ROOT starts with a dot in its folder name, while LOG_ROOT does not.
 */
package com.hp.phone.answer.util;

import android.os.Environment;

public class PathUtil {
	/** 本应用的缓存根目录 */
	public static final String ROOT = Environment.getExternalStorageDirectory()
			.getPath() + "/.kydAnswer/";

	/** 本应用的日志根目录 */
	public static final String LOG_ROOT = Environment.getExternalStorageDirectory()
			.getPath() + "/kydAnswer/";

	public static String APP_LOG_PATH=LOG_ROOT+"log/";
	/** APP日志文件 */
	public static String LOGFILE = APP_LOG_PATH + "log.txt";

}
