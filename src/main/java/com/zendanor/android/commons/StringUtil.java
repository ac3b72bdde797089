package com.zendanor.android.commons;

/**
 * Text helpers.
 */
public class StringUtil {

	/** True when the text has a character other than white space. */
	public static boolean isNotBlank(String text) {
		return text != null && text.trim().length() > 0;
	}
}
