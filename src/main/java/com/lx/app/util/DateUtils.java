package com.lx.app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date formatting for the screens. Dates from the server come as java.util.Date; birthdays and
 * booking days are shown as "yyyy-MM-dd".
 */
public class DateUtils {

	private static final String DAY_PATTERN = "yyyy-MM-dd";
	private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * The day of the date, e.g. "2015-03-05".
	 */
	public static String NowDate(Date date) {
		return formatDate(date, DAY_PATTERN);
	}

	/**
	 * The date and time, e.g. "2015-03-05 14:30:00".
	 */
	public static String getDate(Date date) {
		return formatDate(date, TIME_PATTERN);
	}

	public static String getDate(Date date, String pattern) {
		return formatDate(date, pattern);
	}

	public static String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Parses a day written "yyyy-MM-dd".
	 *
	 * @return the day at midnight, or null when the text is not such a day
	 */
	public static Date format(String day) {
		try {
			return new SimpleDateFormat(DAY_PATTERN).parse(day);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Age in whole years on today's date: the year difference, less one while this year's birthday
	 * is still to come.
	 */
	public static int getAgeNumYear(Date birthday) {
		Calendar now = Calendar.getInstance();
		Calendar birth = Calendar.getInstance();
		birth.setTime(birthday);
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
				|| (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
				&& now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return age;
	}
}
