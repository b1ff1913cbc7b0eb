package com.priraro.wif.servicelayer.other;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Date arithmetic and formatting for the screens.
 */
public class DateService
{
	public static Date getXDaysAfterDate(Date date, int days)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Added in the device's time zone. It moves across year ends, and negative days go back.
		calendar.add(Calendar.DAY_OF_YEAR, days);
		return calendar.getTime();
	}

	/**
	 * Midnight at the start of the date's day, in the device's time zone.
	 */
	public static Date stripTimeFromDate(Date date)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	public static String getLongDateString(Date date)
	{
		return DateFormat.getDateInstance(DateFormat.LONG).format(date);
	}

	/**
	 * Whole days from the start of today to the start of the date's day; negative when it is past.
	 */
	public static long numberOfDaysFromToday(Date date)
	{
		long difference = stripTimeFromDate(date).getTime() - stripTimeFromDate(new Date()).getTime();
		// Rounded, as a day across a clock change lasts 23 or 25 hours. For example, 47 hours / 24
		// = 1.96 rounds to 2.
		return Math.round(difference / (double) TimeUnit.DAYS.toMillis(1));
	}
}
