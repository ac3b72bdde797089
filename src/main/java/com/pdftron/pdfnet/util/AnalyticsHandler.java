/*
 * Sends the viewer's usage events, exceptions and session closes to the Android log under one tag.
 * A single instance is made on first use, and no state is kept between calls.
 */
package com.pdftron.pdfnet.util;

import android.app.Activity;
import android.util.Log;

/**
 * The viewer's usage events and errors, written to the log.
 */
public class AnalyticsHandler {
    private static final String TAG = "PDFViewer";
    private static AnalyticsHandler sInstance;

    /**
     * Synchronized so two threads asking at once cannot each make an instance; later calls return
     * the first one.
     */
    public static synchronized AnalyticsHandler getInstance() {
        if (sInstance == null) {
            sInstance = new AnalyticsHandler();
        }
        return sInstance;
    }

    public void sendEvent(String category, String action) {
        Log.i(TAG, category + ": " + action);
    }

    public void sendException(Exception e) {
        Log.e(TAG, "exception", e);
    }

    /**
     * Logs only the activity's simple class name, and a null activity throws.
     */
    public void closeSession(Activity activity) {
        Log.i(TAG, "session closed: " + activity.getClass().getSimpleName());
    }
}
