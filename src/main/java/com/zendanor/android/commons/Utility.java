package com.zendanor.android.commons;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Display helpers of the book screens.
 */
public class Utility {

	/** A published date as the store sends it (yyyy-MM-dd) as the screens show it (MM-dd-yyyy); other text unchanged. */
	public static String changeDateFormat(String date) {
		try {
			return new SimpleDateFormat("MM-dd-yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
		} catch (ParseException e) {
			return date;
		}
	}
}
