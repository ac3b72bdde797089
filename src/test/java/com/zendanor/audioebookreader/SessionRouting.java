package com.zendanor.audioebookreader;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Intent;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Handler;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * What the system does and Robolectric leaves out: a media session's transport controls and the
 * media buttons reach the session's callback (of the last session given one).
 */
public class SessionRouting {

	static MediaSession.Callback callback;

	/** A press of a media button, as the system hands it to the active session. */
	static void mediaButton(int keyCode) {
		for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP})
			callback.onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
	}

	@Implements(MediaSession.class)
	public static class Session extends ShadowMediaSession {
		@org.robolectric.annotation.RealObject
		MediaSession real;

		@Implementation
		protected void setCallback(MediaSession.Callback sessionCallback, Handler handler) {
			callback = sessionCallback;
			reflector(SessionReflector.class, real).setCallback(sessionCallback, handler);
		}
	}

	@ForType(MediaSession.class)
	interface SessionReflector {
		@Direct
		void setCallback(MediaSession.Callback callback, Handler handler);
	}

	@Implements(MediaController.TransportControls.class)
	public static class Controls {
		@Implementation
		protected void play() {
			callback.onPlay();
		}

		@Implementation
		protected void pause() {
			callback.onPause();
		}

		@Implementation
		protected void skipToNext() {
			callback.onSkipToNext();
		}

		@Implementation
		protected void skipToPrevious() {
			callback.onSkipToPrevious();
		}

		@Implementation
		protected void stop() {
			callback.onStop();
		}
	}
}
