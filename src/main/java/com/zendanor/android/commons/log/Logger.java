package com.zendanor.android.commons.log;

import android.util.Log;

/**
 * Static logger over android.util.Log. The level is one of Log's priorities (Log.DEBUG, Log.INFO,
 * Log.ERROR...); a message is written when its priority is at or above the level. The level comes
 * from the "app.log.level" setting through setLogLevel.
 */
public class Logger {

	private static int logLevel = Log.INFO;

	public static void setLogLevel(int level) {
		logLevel = level;
	}

	public static boolean isDebugLevel() {
		return logLevel <= Log.DEBUG;
	}

	public static boolean isInfoLevel() {
		return logLevel <= Log.INFO;
	}

	public static boolean isErrorLevel() {
		return logLevel <= Log.ERROR;
	}

	public static void debug(Class<?> source, String message) {
		if (isDebugLevel())
			Log.d(source.getSimpleName(), String.valueOf(message));
	}

	public static void info(Class<?> source, String message) {
		if (isInfoLevel())
			Log.i(source.getSimpleName(), String.valueOf(message));
	}

	public static void error(Class<?> source, String message) {
		if (isErrorLevel())
			Log.e(source.getSimpleName(), String.valueOf(message));
	}
}
