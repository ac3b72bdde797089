package com.zendanor.ebindia.android.videobook.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The video player's saved state: the track last played of each video book. */
public class IPCStorageUtil {

    private static final String STORAGE = "com.lexisnexis.lexread.videoplayer.STORAGE";
    private final SharedPreferences preferences;

    public IPCStorageUtil(Context context) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
    }

    public void storeCurrentVideoTrackID(int videoId, String videoBookId) {
        preferences.edit().putInt("currentVideoTrackID" + videoBookId, videoId).apply();
    }

    /** The video id, or -1 when none is stored for the book. */
    public int loadCurrentVideoTrackID(String videoBookId) {
        return preferences.getInt("currentVideoTrackID" + videoBookId, -1);
    }
}
