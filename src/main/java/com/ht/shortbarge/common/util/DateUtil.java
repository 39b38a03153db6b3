/*
 * Formats and parses yyyy-MM-dd strings with SimpleDateFormat and Calendar in the default time
 * zone. Every parsing method goes through toCalendar, so input that does not begin with a parsable
 * date throws IllegalArgumentException.
 */
package com.ht.shortbarge.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	private static final String DAY = "yyyy-MM-dd";

	/**
	 * 当前时间戳, 用作文件名
	 */
	public static String getDateTime() {
		// Gives 17 digits, down to milliseconds.
		return getDateTime(new Date(), "yyyyMMddHHmmssSSS");
	}

	public static String getDateTime(Date date, String pattern) {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 今天 yyyy-MM-dd
	 */
	public static String getCurDate() {
		return getDateTime(new Date(), DAY);
	}

	/**
	 * @return {日, 月(0起), 年}
	 */
	public static int[] getDates(String date) {
		Calendar c = toCalendar(date);
		// The month is Calendar.MONTH, so March gives 2.
		return new int[] { c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH), c.get(Calendar.YEAR) };
	}

	public static long getLongTimes(String date) {
		return toCalendar(date).getTimeInMillis();
	}

	/**
	 * date 加 days 天, yyyy-MM-dd
	 */
	public static String getSpecifiedDayAfter(String date, int days) {
		Calendar c = toCalendar(date);
		// Calendar.add carries over month and year ends; the last day of a month plus 1 gives the
		// 1st of the next.
		c.add(Calendar.DAY_OF_MONTH, days);
		return getDateTime(c.getTime(), DAY);
	}

	/**
	 * date 加 months 月, yyyy-MM-dd
	 */
	public static String getSpecifiedMonthAfter(String date, int months) {
		Calendar c = toCalendar(date);
		// Adding months clamps the day to the target month's length; the 31st plus one month into
		// a 30-day month gives the 30th.
		c.add(Calendar.MONTH, months);
		return getDateTime(c.getTime(), DAY);
	}

	/**
	 * 按天比较(时间部分不计): 同一天 0, date1 在后 1, 在前 -1
	 */
	public static int compare_date(String date1, String date2) {
		// Both calendars are at midnight of their day, so only the day part is compared.
		return Integer.signum(toCalendar(date1).compareTo(toCalendar(date2)));
	}

	/** 解析 yyyy-MM-dd, 其后的时间部分忽略 */
	private static Calendar toCalendar(String date) {
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(new SimpleDateFormat(DAY).parse(date));
			return c;
		} catch (ParseException e) {
			throw new IllegalArgumentException("日期格式错误: " + date);
		}
	}
}
