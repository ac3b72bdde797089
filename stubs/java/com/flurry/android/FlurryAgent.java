// Stand-in for the Flurry Analytics SDK, which is not served here (and whose service can't be reached): it sends
// nothing; logged events are kept in memory, in order, where a test or a run reads them through getLoggedEvents().
package com.flurry.android;

import android.content.Context;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

    private static final List<Map.Entry<String, Map<String, String>>> logged = Collections.synchronizedList(new ArrayList<>());
    private static String userId;

    /** Sessions are not reported here. */
    public static void onStartSession(Context context) {
    }

    public static void onEndSession(Context context) {
    }

    public static void setUserId(String user) {
        userId = user;
    }

    public static String getUserId() {
        return userId;
    }

    public static void logEvent(String event, Map<String, String> parameters) {
        logged.add(new AbstractMap.SimpleImmutableEntry<>(event, parameters == null ? null : new HashMap<>(parameters)));
    }

    /** The events given to logEvent, oldest first, each with its parameters. */
    public static List<Map.Entry<String, Map<String, String>>> getLoggedEvents() {
        return logged;
    }
}
