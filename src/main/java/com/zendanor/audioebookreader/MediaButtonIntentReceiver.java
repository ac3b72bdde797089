package com.zendanor.audioebookreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Headset and media buttons: turns a key press into the MediaPlayerService start action it asks
 * for (play/pause toggle, play, pause, next, previous, stop). The media session hands its button
 * events here; the system does too when the session is not active.
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (handleIntent(context, intent) && isOrderedBroadcast())
            abortBroadcast();
    }

    /** Sends the service the action of a media button press; true when the event was one. */
    public static boolean handleIntent(Context context, Intent mediaButtonIntent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonIntent.getAction()))
            return false;
        KeyEvent event = mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null)
            return false;
        String action;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                action = MediaPlayerService.ACTION_TOGGLE_PAUSE;
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                action = MediaPlayerService.ACTION_PLAY;
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                action = MediaPlayerService.ACTION_PAUSE;
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                action = MediaPlayerService.ACTION_NEXT;
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                action = MediaPlayerService.ACTION_PREVIOUS;
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                action = MediaPlayerService.ACTION_STOP;
                break;
            default:
                return false;
        }
        // one action per press: the key's release is consumed without a second one
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
            context.startService(new Intent(context, MediaPlayerService.class).setAction(action));
        return true;
    }
}
