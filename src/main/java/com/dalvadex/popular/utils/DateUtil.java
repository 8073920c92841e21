/*
 * Date helpers for millisecond timestamps, working in the device's time zone.
 */
package com.dalvadex.popular.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具. 时间戳都是毫秒
 */
public class DateUtil {

	private static final long DAY_MS = 24 * 60 * 60 * 1000L;

	/** 当前时间 (毫秒, 与消息的 lts 相同单位) */
	public static long getSysTimeMillis() {
		return System.currentTimeMillis();
	}

	public static boolean isToday(long ms) {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.US);
		// Compares local calendar days by formatting both as yyyyMMdd strings.
		return f.format(new Date(ms)).equals(f.format(new Date()));
	}

	/** 今天 yyyy-MM-dd */
	public static String getToday() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	/** GMT 时间 (秒) */
	public static long getDateTime_GMT(Date date) {
		return date.getTime() / 1000;
	}

	/** 本地日期的天序号 (1970-01-01 起第几天), 相邻两天相差 1 */
	public static int getTimeDay(long ms) throws ParseException {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		// Formatting and then parsing again truncates the time to local midnight.
		Date day = f.parse(f.format(new Date(ms)));
		Calendar c = Calendar.getInstance();
		c.setTime(day);
		// Adding the zone and DST offsets turns local midnight into an exact multiple of a day.
		// E.g. in UTC+8, local midnight is 16:00 UTC of the previous day, and adding 8 hours lands
		// on a UTC midnight.
		return (int) ((day.getTime() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / DAY_MS);
	}

	/** 月份 (1-12) */
	public static int getTimeMonth(long ms) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms);
		return c.get(Calendar.MONTH) + 1;
	}

	/** 当前月份 (1-12) */
	public static int getCurMontn() {
		return getTimeMonth(System.currentTimeMillis());
	}
}
