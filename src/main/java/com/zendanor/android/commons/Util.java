package com.zendanor.android.commons;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.zendanor.android.commons.log.Logger;

/**
 * App-wide helpers.
 */
public class Util {

	/** True when the app is a debuggable build; the logger then writes debug messages too. */
	public static boolean isDebugMode(Context context) {
		boolean debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		if (debug)
			Logger.setLogLevel(Log.DEBUG);
		return debug;
	}
}
