/*
 * Formats millisecond times and parses day strings with SimpleDateFormat in the China locale,
 * creating a new formatter on each call.
 */
package com.quarinia.dingding.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化，时间参数均为毫秒
 */
public class DateUtils {

	public static String getTodayString(String format) {
		return new SimpleDateFormat(format, Locale.CHINA).format(new Date());
	}

	/** 按 yyyy-MM-dd 解析；解析失败时为当前时间 */
	public static Calendar getCalendar(String date) {
		Calendar calendar = Calendar.getInstance();
		try {
			// A successful parse sets the time to midnight of that day in the device time zone.
			calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return calendar;
	}

	public static String formatDate(long time) {
		// Uses the device time zone; for example, 0 prints as 1970-01-01 08:00 on a UTC+8 device.
		return formatDate(time, "yyyy-MM-dd HH:mm");
	}

	public static String formatDate(long time, String format) {
		return new SimpleDateFormat(format, Locale.CHINA).format(new Date(time));
	}

	/** 时:分 */
	public static String getFormatHourTime(long time) {
		return formatDate(time, "HH:mm");
	}

	/** 年-月-日 */
	public static String getFormatDateTime2(long time) {
		return formatDate(time, "yyyy-MM-dd");
	}
}
