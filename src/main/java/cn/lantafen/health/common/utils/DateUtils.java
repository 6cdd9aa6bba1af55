/*
 * Formats the current time or a given time with SimpleDateFormat patterns in the JVM default time
 * zone. A new formatter is built on every call, so no non-thread-safe SimpleDateFormat instance is
 * shared.
 */
package cn.lantafen.health.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具类
 */
public class DateUtils {

	public static final String YYYYMMDDHHMMSS = "yyyyMMddHHmmss";

	public static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";

	public static Date getNowDate() {
		return new Date();
	}

	public static String getTime() {
		return dateTimeNow(YYYY_MM_DD_HH_MM_SS);
	}

	public static String dateTimeNow() {
		return dateTimeNow(YYYYMMDDHHMMSS);
	}

	public static String dateTimeNow(final String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	public static String getDateTimes() {
		// Gives 17 digits: the 14-digit compact form followed by three millisecond digits.
		return dateTimeNow("yyyyMMddHHmmssSSS");
	}

	public static String dateTimeHMS(Date date) {
		return date == null ? null : new SimpleDateFormat(YYYY_MM_DD_HH_MM_SS).format(date);
	}
}
