/*
 * Forwards to DateTimeUtil, so both give the same seconds-precision clock text.
 */
package com.hp.phone.answer.util;

/**
 * Same clock text as DateTimeUtil.
 */
public class DateTime {

	public static String getCurTimeToStringWithSecond() {
		return DateTimeUtil.getCurTimeToStringWithSecond();
	}
}
