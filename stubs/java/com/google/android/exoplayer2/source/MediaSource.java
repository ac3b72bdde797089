// Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2), whose API this code calls and which is not served
// here (only 2.14.2 and 2.19.1 are, and they lack it). An item a player can prepare; nothing is loaded.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
