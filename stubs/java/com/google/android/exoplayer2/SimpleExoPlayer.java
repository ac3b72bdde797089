// Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2), whose API this code calls and which is not served
// here (only 2.14.2 and 2.19.1 are, and they lack it).
// A plain player: it decodes and fetches nothing. It keeps the prepared item, the position and the play state, and
// tells its listeners each change of state. A track's end is reached by playToEnd(), which a test (or a run) calls
// where a real player would reach the end of the stream.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {

    private final List<Player.EventListener> listeners = new ArrayList<>();
    private MediaSource currentItem;
    private long position;
    private boolean playWhenReady;
    private int state = STATE_IDLE;

    SimpleExoPlayer() {
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    /** Takes the item to play, from its start; with nothing to load it is ready at once. */
    public void prepare(MediaSource mediaSource) {
        currentItem = mediaSource;
        position = 0;
        state = STATE_READY;
        notifyStateChanged();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            notifyStateChanged();
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekTo(long positionMs) {
        position = positionMs;
    }

    public long getCurrentPosition() {
        return position;
    }

    public boolean isPlaying() {
        return playWhenReady && state == STATE_READY;
    }

    /** Nothing is ever loaded from a network. */
    public boolean isLoading() {
        return false;
    }

    public void stop() {
        if (state != STATE_IDLE) {
            state = STATE_IDLE;
            notifyStateChanged();
        }
    }

    public void release() {
        listeners.clear();
        currentItem = null;
        state = STATE_IDLE;
    }

    /** The current item plays to its end: the state becomes STATE_ENDED and the listeners are told. */
    public void playToEnd() {
        if (currentItem != null && state == STATE_READY) {
            state = STATE_ENDED;
            notifyStateChanged();
        }
    }

    private void notifyStateChanged() {
        for (Player.EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
