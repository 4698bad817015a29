/*
 * Date helpers that build a fresh Calendar on each call, so day boundaries and field arithmetic
 * follow the JVM's default time zone. The today and ago variants only pass the current time into
 * the general helpers; the formatting and minute/hour helpers stand alone.
 */
package ru.obvonex.common;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.time.DateFormatUtils;

public class DateUtils {
	public static Date getStartOfToday() {
		return getStartOfDay(new Date());
	}
	
	public static Date getEndOfToday() {
		return getEndOfDay(new Date());
	}

	public static Date getStartOfDay(Date date) {
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		then.set(Calendar.HOUR_OF_DAY, 0);
		then.set(Calendar.MINUTE, 0);
		then.set(Calendar.SECOND, 0);
		then.set(Calendar.MILLISECOND, 0);
		return then.getTime();
	}
	
	/**
	 * Sets the last millisecond of the same calendar day, 23:59:59.999, so it pairs with
	 * getStartOfDay to form an inclusive range.
	 */
	public static Date getEndOfDay(Date date) {
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		then.set(Calendar.HOUR_OF_DAY, 23);
		then.set(Calendar.MINUTE, 59);
		then.set(Calendar.SECOND, 59);
		then.set(Calendar.MILLISECOND, 999);
		return then.getTime();
	}

	public static Date addToDate(Date date, int field, int amount) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(field, amount);
		return calendar.getTime();
	}
	
	/**
	 * Starting from the end of today and stepping back one calendar day gives 23:59:59.999 of
	 * yesterday, not the current time of day yesterday.
	 */
	public static Date getYesterday() {
		Calendar then = Calendar.getInstance();
		then.setTime(getEndOfToday());
		then.add(Calendar.DATE, -1);
		return then.getTime();
	}
	
	public static Date getDaysAgo(int daysAgo) {
		return minusDays(new Date(), daysAgo);
	}
	
	public static Date minusDays(Date date, int days) {
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		then.add(Calendar.DATE, -days);
		return then.getTime();
	}
	
	public static String formatDateDefault(Date date) {
		return formatDate(date, "dd/MM/yyyy");
	}

	public static String formatDate(Date date, String format) {
		return DateFormatUtils.format(date, format, Locale.US);
	}

	public static int daysBetween(Date earlier, Date later) {
		if (earlier == null || later == null) {
			return 0;
		}
		long diff = later.getTime() - earlier.getTime();
		// Counts whole 24-hour spans, truncated toward zero: 47 hours gives 1, and a later date
		// that is before the earlier one gives a negative count.
		int days = (int)(diff / (24 * 60 * 60 * 1000));
		return days;
	}

	public static int toMinutes(int hours, int minutes) {
		return hours * 60 + minutes;
	}

	/**
	 * Together with getMinutePart this splits a minute total: 135 gives 2 here and 15 there.
	 */
	public static int minutesToHours(int minutes) {
		return minutes / 60;		
	}

	public static int getMinutePart(int minutes) {
		return minutes % 60;		
	}

	public static String formatTime(int hours, int minutes) {
		return String.format(Locale.US, "%02d:%02d", hours, minutes);
	}

	public static Date copyDate(Date date) {
		return date != null ? new java.util.Date(date.getTime()) : null;
	}

	public static long getTimeZoneOffset() {
		// getRawOffset ignores daylight saving time, so the result is the zone's standard offset
		// in milliseconds.
		return TimeZone.getDefault().getRawOffset();
	}

	public static Date getHoursAgo(int hoursAgo) {
	    return minusHours(new Date(), hoursAgo);
    }
	
	public static Date minusHours(Date date, int hours) {
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		then.add(Calendar.HOUR, -hours);
		return then.getTime();
	}
}
