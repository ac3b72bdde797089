/*
 * Drives the app from its launcher activity through the screens it opens, against the LocalStore
 * rule's server, and reports where it ends. Each loop pass idles the main looper until the current
 * activity finishes or starts something. A permission request is granted and answered on the same
 * activity; any other started intent is built as the new current activity. When nothing more is
 * started within the wait, it prints the last activity and its shown texts and saves a drawing of
 * its window as a PNG.
 */
package com.zendanor.client.android.bookstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

/**
 * The start driver (not a test): starts the local store server, then the app from its launcher
 * activity, does the host's part (the content providers a device starts, the user's "Allow" on the
 * storage permission, the activities the app starts), and prints the activity it reaches with its
 * visible texts; a screenshot goes to target/start.png. Run: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Rule
	public LocalStore store = new LocalStore();

	@Test
	public void start() throws Exception {
		Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.lexisnexis.lexread.firebaseinitprovider");
		Robolectric.setupContentProvider(PicassoProvider.class, "com.lexisnexis.lexread.com.squareup.picasso");
		// The launcher intent names the start activity's class, so that class is loaded by name
		// rather than fixed in the code.
		Intent launch = store.app.getPackageManager().getLaunchIntentForPackage(store.app.getPackageName());
		Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().visible().get();
		for (Intent next; ; ) {
			// Each pass waits up to 10 s, idling the looper 50 ms per step, and stops early once
			// the activity is finishing or has started something; peek leaves that intent in place
			// for the get below.
			for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
					&& !activity.isFinishing() && shadowOf(activity).peekNextStartedActivity() == null; Thread.sleep(20))
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			next = shadowOf(activity).getNextStartedActivity();
			// Null means no new screen appeared within the wait, also when the activity finished
			// without starting one, and the loop ends there.
			if (next == null)
				break;
			// A permission request arrives as a started intent with this action; it is answered
			// with everything granted and the same activity stays current, so the loop simply
			// waits again.
			if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
				ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
				System.out.println("asked for " + Arrays.toString(asked.requestedPermissions) + ": allowed");
				shadowOf(store.app).grantPermissions(asked.requestedPermissions);
				// The results array holds one PERMISSION_GRANTED per requested permission, in the
				// same order as the request, as onRequestPermissionsResult expects.
				int[] granted = new int[asked.requestedPermissions.length];
				Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
				activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
				continue;
			}
			System.out.println("started " + next.getComponent().getClassName());
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().visible().get();
		}
		View root = activity.getWindow().getDecorView();
		System.out.println((activity.isFinishing() ? "the app closed at " : "reached ") + activity.getClass().getName());
		print(root);
		// The bitmap takes the decor view's laid-out size, which the setup().visible() builds
		// above give it.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot target/start.png");
	}

	/**
	 * Walks the view tree depth first, skips a view that isn't shown together with all its
	 * children, and prints each non-empty TextView text, buttons included since they are
	 * TextViews, indented by two spaces.
	 */
	private static void print(View view) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
