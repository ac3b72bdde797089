package com.pdftron.pdfnet.util;

import android.content.Context;

import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

/**
 * The viewer's page layout and night mode, kept in the same preferences the view mode picker
 * writes (swipe or scroll, spread, cover, day mode), so the two always agree.
 */
public class SettingsManager {

    public static String getViewMode(Context context) {
        GoogleVersionPreferences prefs = GoogleVersionPreferences.getGoogleAppVersion(context);
        if (!prefs.getSwipeOrScroll()) {
            return "continuous";
        }
        if (!prefs.getISSPREADVIEW()) {
            return "singlepage";
        }
        return prefs.getFACINGCOVER() ? "facingcover" : "facing";
    }

    /** Scroll keeps the spread and cover choices for the next return to swipe, as the picker does. */
    public static void updateViewMode(Context context, String viewMode) {
        GoogleVersionPreferences prefs = GoogleVersionPreferences.getGoogleAppVersion(context);
        prefs.setSwipeOrScroll(!"continuous".equals(viewMode));
        if (!"continuous".equals(viewMode)) {
            prefs.setISSPREADVIEW(viewMode.startsWith("facing"));
            prefs.setFACINGCOVER("facingcover".equals(viewMode));
        }
    }

    public static boolean isContinuousMode(Context context) {
        return "continuous".equals(getViewMode(context));
    }

    public static boolean isSinglePageMode(Context context) {
        return "singlepage".equals(getViewMode(context));
    }

    public static boolean isFacingMode(Context context) {
        return "facing".equals(getViewMode(context));
    }

    public static boolean isFacingCoverMode(Context context) {
        return "facingcover".equals(getViewMode(context));
    }

    public static boolean isNightMode(Context context) {
        return !GoogleVersionPreferences.getGoogleAppVersion(context).getDAYMODE();
    }

    public static void setNightMode(Context context, boolean nightMode) {
        GoogleVersionPreferences.getGoogleAppVersion(context).setDAYMODE(!nightMode);
    }
}
