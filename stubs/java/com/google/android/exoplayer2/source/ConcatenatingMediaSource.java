// Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2), whose API this code calls and which is not served
// here (only 2.14.2 and 2.19.1 are, and they lack it). A playlist of items, which the stand-in player never plays
// through, so it keeps none of them.
package com.google.android.exoplayer2.source;

public class ConcatenatingMediaSource implements MediaSource {

    public ConcatenatingMediaSource(boolean isAtomic, MediaSource... mediaSources) {
    }
}
