/*
 * Reads Android system properties through reflection on android.os.SystemProperties and parses the
 * first line of /proc/version into a kernel version string. getInstance creates the singleton
 * lazily; its constructor resolves the reflected methods through init, and getInstance then fills
 * the static model, release, build id and kernel fields. The model-based helpers map substrings of
 * the model to file names or prefixes. The static get relies on init having already run, whereas
 * getInt calls init itself.
 */
package com.hp.phone.answer.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemProperties {
	private static final String LOG_TAG = "SystemProperties";
	private static SystemProperties mProperties = null;
	private static String productModel = null;
	private static String androidVersion = null;
	private static String systemVersion = null;
	private static String kernelVersion = null;
	
	private static Class<?> mClassType = null;
	private static Method mGetMethod = null;
	private static Method mGetIntMethod = null;
	
	private static final String FILENAME_PROC_VERSION = "/proc/version";
	
	
	/**
	 * Private, so only getInstance creates the object, and init must run here before the get calls
	 * that follow in getInstance.
	 */
	private SystemProperties() {
		init();
	}

	/**在查询一次kernelVersion静态变量之后，先前去静态变量，去不到就初始化一次，初始化一次忘此变量赋值**/
	public static SystemProperties getInstance() {

		if (mProperties == null) {
			mProperties = new SystemProperties();
			productModel = get("ro.product.model");
			// Spaces are removed, so a model such as "H16 Pro" becomes "H16Pro" before the
			// substring checks below.
			productModel=productModel.replaceAll(" ", "");
			androidVersion = get("ro.build.version.release");
			systemVersion = get("ro.build.display.id");
			kernelVersion = getFormattedKernelVersion();
		}
		return mProperties;
	}

	public String getSystemVersion() {
		return systemVersion;
	}
	
	public String getProductModel() {
		// A model longer than 30 characters is cut to its first 29, because the end index of
		// substring is exclusive, and the shortened value is written back to the static field.
		if(productModel!= null && productModel.length() > 30){
			productModel = productModel.substring(0, 29);
		}
		return productModel;
	}
	
	public String getAndroidVersion() {
		return androidVersion;
	}
	
	public String getKernelVersion() {
		return kernelVersion;
	}


	public static  String  getHwapuPackageList (){
		String packageFileName="";
		// The checks run in this order and the first matching substring wins; a model "XH15A"
		// yields "hwapu_package_list_h15.info", and a model that matches none of them yields the
		// empty string.
		if(getInstance().getProductModel().contains("H16")) {
			packageFileName="hwapu_package_list_h16.info";
		}else if(getInstance().getProductModel().contains("H15")) {
			packageFileName="hwapu_package_list_h15.info";
		}else if(getInstance().getProductModel().contains("H9")) {
			packageFileName="hwapu_package_list_h9.info";
		}else if(getInstance().getProductModel().contains("H8")) {
			packageFileName ="hwapu_package_list_h8.info";
		}else if(getInstance().getProductModel().contains("H6")) {
			packageFileName ="hwapu_package_list_h6.info";
		}else if(getInstance().getProductModel().contains("H19")) {
			packageFileName="hwapu_package_list_h19.info";
		}
		return packageFileName;
	}

	/*得到自检版本前缀加名*/
	public static  String  getSelfTestVersion (String versioncode){

		String variant="";

		// Uses the same order of checks as getHwapuPackageList; model "H8" with versioncode "1.2"
		// gives "H8_1.2", and an unmatched model returns versioncode unchanged.
		if(getInstance().getProductModel().contains("H16")) {
			variant = "H16_";
		}else if(getInstance().getProductModel().contains("H15")) {
			variant = "H15_";
		}else if(getInstance().getProductModel().contains("H9")) {
			variant = "H9_";
		}else if(getInstance().getProductModel().contains("H8")) {
			variant = "H8_";
		}else if(getInstance().getProductModel().contains("H6")) {
			variant ="H6_";
		}else if(getInstance().getProductModel().contains("H19")) {
			variant ="H19_";
		}
		versioncode=variant+versioncode;

		return versioncode;
	}

	/**
	 * 获取内核版本信息
	 *
	 */
	public static String getFormattedKernelVersion() {
		String procVersionStr;

		try {
			// Only the first line is read, with a 256-character buffer, and an IOException gives
			// "Unavailable".
			procVersionStr = readLine(FILENAME_PROC_VERSION, 256);
			return formatKernelVersion(procVersionStr);
		} catch (IOException e) {
			Log.e(LOG_TAG,
					"IO Exception when getting kernel version for Device Info screen",
					e);

			return "Unavailable";
		}
	}

	private static String readLine(String filename, int bufferSize)
			throws IOException {
		// The finally block closes the reader whether readLine returns or throws.
		BufferedReader reader = new BufferedReader(new FileReader(filename),
				bufferSize);
		try {
			return reader.readLine();
		} finally {
			reader.close();
		}
	}

	private static String formatKernelVersion(String rawKernelVersion) {
		// Example:
		// Linux version 3.0.31-g6fb96c9 (android-build@xxx.xxx.xxx.xxx.com) \
		// (gcc version 4.6.x-xxx 20120106 (prerelease) (GCC) ) #1 SMP PREEMPT \
		// Thu Jun 28 11:02:39 PDT 2012
		 Pattern PROC_VERSION_REGEX = Pattern
		 .compile("Linux version (\\S+) " + /* group 1: "3.0.31-g6fb96c9" */
		 "\\((\\S+?)\\) " + /* group 2: "x@y.com" (kernel builder) */
		 "(?:\\(gcc.+? \\)) " + /* ignore: GCC version information */
		 "(#\\d+) " + /* group 3: "#1" */
		 "(?:.*?)?" + /* ignore: optional SMP, PREEMPT, and any CONFIG_FLAGS */
		 "((Sun|Mon|Tue|Wed|Thu|Fri|Sat).+)"); /*
												 * group 4: "Thu Jun 28 11:02:39
												 * PDT 2012"
												 */

		Matcher m = PROC_VERSION_REGEX.matcher(rawKernelVersion);
		// matches() needs the whole line to fit the pattern; for the sample line above, the result
		// is "3.0.31-g6fb96c9", a newline, the builder and "#1", another newline, and the date
		// text.
		if (!m.matches()) {
			Log.e(LOG_TAG, "Regex did not match on /proc/version: "
					+ rawKernelVersion);
			return "Unavailable";
		} else if (m.groupCount() < 4) {
			Log.e(LOG_TAG, "Regex match on /proc/version only returned "
					+ m.groupCount() + " groups");
			return "Unavailable";
		} else {
			return (m.group(1) + "\n" + m.group(2) + " " + m.group(3) + "\n" + m
					.group(4));
		}
	}

	/**
	 * If init has not run, mGetMethod is null and the resulting exception is caught like any
	 * reflection failure: the stack trace is printed and null is returned.
	 */
	private static String get(String key) {
		String def = null;
		try {
			def = (String) mGetMethod.invoke(mClassType, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return def;
	}

	/**
	 * Unlike get, this method calls init first, so it works before getInstance; def is returned
	 * unchanged if the reflective call throws.
	 */
	public static int getInt(String key, int def) {
		init();
		try {
			def = (Integer) mGetIntMethod.invoke(mClassType, key, def);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return def;
	}
	
	public static int getSdkVersion() {
		// A result of -1 means the property could not be read.
		return getInt("ro.build.version.sdk", -1);
	}
	
	public static String getFirmware() {
		// getFirmware and getHardwareid call get without init, so they return null unless
		// getInstance or getInt has run first.
		return get("ro.product.firmware");
	}
	
	public static String getHardwareid() {
		return get("ro.build.boot.hardwareid");
	}
	
	private static void init() {
		try {
			// The lookups are skipped once mClassType is set; if forName throws, mClassType stays
			// null and the next call tries again.
			if (mClassType == null) {
				mClassType = Class.forName("android.os.SystemProperties");
				mGetMethod = mClassType.getDeclaredMethod("get", String.class);
				mGetIntMethod = mClassType.getDeclaredMethod("getInt", String.class, int.class);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
