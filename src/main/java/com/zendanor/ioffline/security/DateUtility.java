/*
 * Date helpers that parse formatted or epoch-second timestamps and sort two dates into the status
 * codes declared here.
 */
package com.zendanor.ioffline.security;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtility {

	private static final String TAG = "DateUtility";
	public static final int EXPIRED = 0;
	public static final int EXPIRED_TODAY = 1;
	public static final int NEARLY_EXPIRE = 3;
	public static final int NEW = -1;
	public static final int NOT_EXPIRED = 4;

	/**
	 * Pattern is day-month-two-digit-year, hour:minute and zone, separated by pipes.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat(
			"dd-MM-yy|HH:mm|z");

	public static Long daysBetweenDates(Calendar c1, Calendar c2) {
		long diff = c2.getTimeInMillis() - c1.getTimeInMillis();
		long sec = diff / 1000L;
		long minutes = diff / 60000L;
		long hours = diff / 3600000L;
		// Whole days, truncated toward zero; 2 days 23 hours gives 2.
		return diff / 86400000L;
	}

	public static Date formateDate(String dateToFormat) throws ParseException {
		Log.d(TAG, "formateDate:: value is " + sdf.parse(dateToFormat));
		return sdf.parse(dateToFormat);
	}

	/**
	 * Returns 0 when the first date is later than the second. If it is earlier by under 3 whole
	 * days, or equal, the result is 3; otherwise it is 4. A null argument also gives 4.
	 */
	public static final Integer findExpired(Date expirationDate, Date ts) {
		Integer stausInBit = NOT_EXPIRED;// 00100
		if (expirationDate == null || ts == null) {
			return stausInBit;
		}
		Calendar today = Calendar.getInstance();
		today.setTime(expirationDate);
		Calendar tsTime = Calendar.getInstance();
		tsTime.setTime(ts);
		if (today.after(tsTime)) {
			return 0; // EXPIRED
		} else if (today.before(tsTime)) {
			long differenceInDays = daysBetweenDates(today, tsTime);
			if (differenceInDays < 3) {
				return NEARLY_EXPIRE; // NEARLY_EXPIRE
			}
			return NOT_EXPIRED;
		} else {
			return NEARLY_EXPIRE;
		}
	}

	public static Date formatRetailDate(String timestamp) {
		// Seconds since epoch converted to milliseconds, so "1" becomes 1000 ms; non-numeric text
		// throws NumberFormatException.
		Date date = new Date(Long.parseLong(timestamp) * 1000);
		return date;
	}
	
	
}
