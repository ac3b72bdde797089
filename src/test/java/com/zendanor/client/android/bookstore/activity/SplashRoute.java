package com.zendanor.client.android.bookstore.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;
import com.zendanor.client.android.bookstore.LocalStore;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import org.robolectric.Robolectric;

/**
 * The program's start as a user meets it: the content providers a device starts, the storage
 * permission allowed, then SplashScreen, which routes to the shelf or, while the "onbookshelf"
 * preference is off, to the catalogue. Returns the screen it routes to, started and visible.
 */
public class SplashRoute {

	public static <T extends Activity> T start(LocalStore store, Class<T> screen) {
		Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.lexisnexis.lexread.firebaseinitprovider");
		Robolectric.setupContentProvider(PicassoProvider.class, "com.lexisnexis.lexread.com.squareup.picasso");
		shadowOf(store.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		// the client's first settings turn the shelf on; the catalogue is where the splash goes otherwise
		store.client();
		GoogleVersionPreferences.getGoogleAppVersion(store.app).setonbookshelf(!screen.getSimpleName().startsWith("Catalog"));
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		LocalStore.await(() -> shadowOf(splash).peekNextStartedActivity() != null, "the splash's next screen");
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().visible().get();
	}
}
