/*
 * Formats the current time in the server's text pattern and turns server time text into a relative
 * label. Each call builds its own SimpleDateFormat, so no formatter instance is shared between
 * threads.
 */
package com.hp.phone.answer.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {

	private static final String FORMAT_SECOND = "yyyy-MM-dd HH:mm:ss";
	private static final String FORMAT_MIN = "yyyy-MM-dd HH:mm";

	//当前时间,精确到秒,服务器的时间格式
	public static String getCurTimeToStringWithSecond() {
		return new SimpleDateFormat(FORMAT_SECOND, Locale.CHINA).format(new Date());
	}

	//当前时间,精确到分,用于"最后更新"
	public static String getCurTimeToStringWithMin() {
		return new SimpleDateFormat(FORMAT_MIN, Locale.CHINA).format(new Date());
	}

	/**
	 * Server time text as seen from now: 刚刚, N分钟前, N小时前, 昨天 HH:mm, or the date. Null or
	 * text that is no "yyyy-MM-dd HH:mm[:ss]" comes back unchanged.
	 */
	public static String getComparedTimeToString(String dateTime) {
		if (dateTime == null) {
			return null;
		}
		// The seconds pattern is tried first; text without seconds fails it under strict parsing
		// and then matches the minute pattern.
		Date date = parse(dateTime, FORMAT_SECOND);
		if (date == null) {
			date = parse(dateTime, FORMAT_MIN);
		}
		if (date == null) {
			return dateTime;
		}
		long diff = System.currentTimeMillis() - date.getTime();
		// A time ahead of the device clock shows as minute-precision date and time instead of a
		// negative age.
		if (diff < 0) {
			return new SimpleDateFormat(FORMAT_MIN, Locale.CHINA).format(date);
		}
		// Whole minutes, rounded down: 59 seconds is 刚刚, 90 minutes is 1小时前, 23 h 59 min is 23小时前.
		long minutes = diff / 60000;
		if (minutes < 1) {
			return "刚刚";
		}
		if (minutes < 60) {
			return minutes + "分钟前";
		}
		if (minutes < 24 * 60) {
			return (minutes / 60) + "小时前";
		}
		// From 24 hours on the calendar day decides: the previous calendar day gives 昨天 HH:mm,
		// anything older only the date; comparing YEAR too stops a day a year back from matching
		// on day number alone.
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		if (then.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
				&& then.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
			return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	private static Date parse(String text, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		// Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
		// over.
		sdf.setLenient(false);
		try {
			return sdf.parse(text.trim());
		} catch (ParseException e) {
			return null;
		}
	}
}
