package com.zendanor.audioebookreader;

/**
 * State the player notification is built for: PLAYING shows a pause action and is ongoing,
 * PAUSED shows a play action and can be dismissed.
 */
public enum PlaybackStatus {
    PLAYING,
    PAUSED
}
