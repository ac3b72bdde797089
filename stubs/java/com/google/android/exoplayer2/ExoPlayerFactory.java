// Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2), whose API this code calls and which is not served
// here (only 2.14.2 and 2.19.1 are, and they lack it).
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, DefaultTrackSelector trackSelector) {
        return new SimpleExoPlayer();
    }
}
