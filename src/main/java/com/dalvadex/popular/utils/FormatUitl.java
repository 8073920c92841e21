/*
 * Formats dates and durations for display; most patterns use the Chinese locale and the device
 * time zone.
 */
package com.dalvadex.popular.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期/时长的显示格式
 */
public class FormatUitl {

	public static final SimpleDateFormat sdf_HHMM = new SimpleDateFormat("HH:mm", Locale.CHINA);

	public static final SimpleDateFormat sdf_YYYYMMDD_HHSS = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

	public static String getTimeToS_DateByLong(long ms, SimpleDateFormat format) {
		return format.format(new Date(ms));
	}

	/** 如 06月01日 */
	public static String getDate_MM_DD_z(Date date) throws java.text.ParseException {
		return new SimpleDateFormat("MM月dd日", Locale.CHINA).format(date);
	}

	public static String getDate_YY_MM_DD(Date date) {
		return new SimpleDateFormat("yy-MM-dd", Locale.CHINA).format(date);
	}

	/** 星期几 */
	public static String getDate_EE(Date date) {
		// With the Chinese locale, the short weekday name comes out in its Chinese form.
		return new SimpleDateFormat("EE", Locale.CHINA).format(date);
	}

	public static String getTime_HHMM(Date date) {
		return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
	}

	/** GMT 日期 yyyyMMdd */
	public static String getDate_yyyyMMdd_GMT(Date date) {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.US);
		// Uses GMT rather than local time, so near midnight the day can differ from the local
		// date.
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(date);
	}

	/** 时长: mm:ss, 满一小时为 H:mm:ss */
	public static String getTimeFromMillisecond(long ms) {
		long s = ms / 1000;
		// E.g. 3,725,000 ms is 3725 s, shown as 1:02:05; 65,000 ms shows as 01:05. Under an hour,
		// minutes are padded to two digits.
		if (s >= 3600) {
			return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
		}
		return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
	}
}
