// Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2), whose API this code calls and which is not served
// here (only 2.14.2 and 2.19.1 are, and they lack it). Only the listener type here.
package com.google.android.exoplayer2.source.hls.playlist;

import android.net.Uri;

public interface HlsPlaylistTracker {

    interface PlaylistEventListener {
        void onPlaylistChanged();

        boolean onPlaylistError(Uri url, long blacklistDurationMs);
    }
}
