// Stand-in for the Flurry Analytics SDK, which is not served here (and whose service can't be reached): it sends
// and keeps nothing.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {

    public static void onStartSession(Context context) {
    }

    public static void onEndSession(Context context) {
    }

    public static void setUserId(String user) {
    }

    public static void logEvent(String event, Map<String, String> parameters) {
    }
}
