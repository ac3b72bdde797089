// Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2), whose API this code calls and which is not served
// here (only 2.14.2 and 2.19.1 are, and they lack it). A playlist of items.
package com.google.android.exoplayer2.source;

import java.util.Arrays;
import java.util.List;

public class ConcatenatingMediaSource implements MediaSource {

    private final List<MediaSource> sources;

    public ConcatenatingMediaSource(boolean isAtomic, MediaSource... mediaSources) {
        sources = Arrays.asList(mediaSources);
    }
}
