package com.zendanor.android.commons;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.Map;

/**
 * The app's Flurry analytics: a session while a screen is shown, the signed-in user, and events
 * with their parameters.
 */
public class FlurryImpl {

	public static void startFlurry(Context context) {
		FlurryAgent.onStartSession(context);
	}

	public static void endFlurry(Context context) {
		FlurryAgent.onEndSession(context);
	}

	public static void setUser(String user) {
		FlurryAgent.setUserId(user);
	}

	public static void recordAnalytics(String event, Map<String, String> parameters) {
		FlurryAgent.logEvent(event, parameters);
	}
}
