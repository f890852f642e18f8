/*
 * Formats times for display by comparing them with the device's current local date.
 */
package com.garbenor.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Date checks for showing times.
 */
public class DateUtils {

	public static boolean isToday(long time) {
		Calendar now = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		// Compares both year and day of year, since the day of the year alone repeats every year.
		return now.get(Calendar.YEAR) == c.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR);
	}

	public static boolean isInCurrentYear(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return Calendar.getInstance().get(Calendar.YEAR) == c.get(Calendar.YEAR);
	}

	/**
	 * A month (1 to 12) of a year: "2015-03" for a request, "2015年3月" for a heading.
	 */
	public static String getTaken(int month, boolean forRequest, int year) {
		// Month 3 of 2015 gives "2015-03" for a request or "2015年3月" for a heading.
		return forRequest ? String.format("%d-%02d", year, month) : year + "年" + month + "月";
	}

	public static SimpleDateFormat getSimpleDateFormat() {
		// A new instance on each call, in the default locale.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * How long ago: "刚刚" within a minute, minutes within an hour, hours today, else the date.
	 */
	public static String timeLogic(long time) {
		long ago = System.currentTimeMillis() - time;
		// A time in the future also gives a negative ago and lands here.
		if (ago < 60000) {
			return "刚刚";
		} else if (ago < 3600000) {
			return ago / 60000 + "分钟前";
		} else if (isToday(time)) {
			// Hours are truncated, so 2h59m ago gives 2; a time before midnight shows the date
			// instead.
			return ago / 3600000 + "小时前";
		}
		return new SimpleDateFormat(isInCurrentYear(time) ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm", java.util.Locale.getDefault()).format(time);
	}
}
