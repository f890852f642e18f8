package com.garbenor.utils;

import java.util.Calendar;

/**
 * Date checks for showing times.
 */
public class DateUtils {

	public static boolean isToday(long time) {
		Calendar now = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return now.get(Calendar.YEAR) == c.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR);
	}

	public static boolean isInCurrentYear(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return Calendar.getInstance().get(Calendar.YEAR) == c.get(Calendar.YEAR);
	}
}
