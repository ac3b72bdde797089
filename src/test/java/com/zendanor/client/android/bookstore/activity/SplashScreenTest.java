/*
 * Drives the splash screen under Robolectric through its launch paths: a launcher start, a start
 * with the bookshelf preference switched off, a refused storage permission, and ACTION_VIEW links
 * to .ipef files given as file, content and http URIs. Each test goes through launch, which builds
 * and sets up the activity and, when the first started intent is the permission request, answers
 * it as granted or denied. next then waits for the screen the splash starts and checks that the
 * splash is finishing. The LocalStore rule supplies the application, the data folder, the client
 * and the port of the local server that the .ipef bodies point at.
 */
package com.zendanor.client.android.bookstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.firebase.provider.FirebaseInitProvider;
import com.lexisnexis.lexread.R;
import com.zendanor.client.android.bookstore.LocalStore;
import com.zendanor.client.android.bookstore.catalog.activity.CatalogRecylerviewActivity;
import com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivity;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** The launcher: its checks, the storage permission, routing, and .ipef links (the licence server refuses). */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	/**
	 * Rule providing the application, data folder, server port and client that every test here
	 * uses.
	 */
	@Rule
	public LocalStore store = new LocalStore();

	private ActivityController<SplashScreen> controller;

	@Before
	public void freshProcess() {
		// BaseActivity.adapter is static and would outlive an earlier test in the same JVM;
		// nulling it lets each test begin as a new process would.
		BaseActivity.adapter = null;
		// Sets up the Firebase init provider under the app's authority before any activity is
		// built.
		Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.lexisnexis.lexread.firebaseinitprovider");
	}

	/** Starts the splash as the launcher or a link does and answers its storage permission request, if it asks. */
	private SplashScreen launch(Intent intent, boolean allow) {
		// setup() runs create, start, postCreate, resume and visible, so a permission request made
		// during start-up is already recorded when it returns.
		controller = Robolectric.buildActivity(SplashScreen.class, intent).setup();
		SplashScreen splash = controller.get();
		// With no started activity at all, the splash did not ask for a permission, and it is
		// returned unanswered for the caller to check.
		if (shadowOf(splash).peekNextStartedActivity() == null)
			return splash;
		// The permission request shows up as a started activity with ACTION_REQUEST_PERMISSIONS;
		// getNextStartedActivity also removes it, so next() later sees only the screen that
		// follows.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
		String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
		int[] results = new int[asked.length];
		// Every asked permission gets the same answer; for example, two asked permissions with
		// allow false give {PERMISSION_DENIED, PERMISSION_DENIED}.
		Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
		// Granting them on the application as well makes later permission checks agree with the
		// granted result array; on a denial nothing is granted.
		if (allow)
			shadowOf(store.app).grantPermissions(asked);
		// The request code 99 is fixed here and is not read from the request.
		splash.onRequestPermissionsResult(99, asked, results);
		return splash;
	}

	private Intent next(SplashScreen splash) {
		// The next screen can start only after asynchronous work, so LocalStore.await repeats the
		// check until an activity has been started.
		LocalStore.await(() -> shadowOf(splash).peekNextStartedActivity() != null, "the splash's next screen");
		Intent next = shadowOf(splash).getNextStartedActivity();
		// Routing must also finish the splash, so it does not stay beneath the screen it opened.
		assertTrue(splash.isFinishing());
		return next;
	}

	/**
	 * Writes an .ipef document around the given body and returns it as a file under the store's
	 * data folder, at the same relative path the store wrote.
	 */
	private File ipef(String body) throws Exception {
		store.write("media/book.ipef", "<ipef>" + body + "</ipef>");
		return new File(store.data, "media/book.ipef");
	}

	private String endPoint() {
		return "<entitlementEndPoint>http://127.0.0.1:" + store.port + "/entitlement</entitlementEndPoint>";
	}

	@Test
	public void launchPassesTheChecksAndOpensTheBookshelf() {
		// Builds the real launcher intent from the package manager, as the home screen would.
		Intent shelf = next(launch(store.app.getPackageManager().getLaunchIntentForPackage(store.app.getPackageName()), true));

		assertEquals(BookshelfRecyclerActivity.class.getName(), shelf.getComponent().getClassName());
		// A plain launch sets no launch extra, unlike the .ipef routes, which set it to ipef.
		assertNull(shelf.getStringExtra("launch"));
	}

	@Test
	public void withTheBookshelfPreferenceOffLaunchOpensTheCatalogue() {
		store.client();
		GoogleVersionPreferences.getGoogleAppVersion(store.app).setonbookshelf(false);

		Intent catalogue = next(launch(new Intent(store.app, SplashScreen.class), true));
		assertEquals(CatalogRecylerviewActivity.class.getName(), catalogue.getComponent().getClassName());
	}

	@Test
	public void aRefusedStoragePermissionClosesTheApp() {
		SplashScreen splash = launch(new Intent(store.app, SplashScreen.class), false);

		assertTrue(splash.isFinishing());
		// Runs the rest of the lifecycle so that anything the splash starts while closing is
		// recorded before the null check.
		controller.pause().stop().destroy();
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void anIpefFileOpensTheBookshelfWithTheLicenceServersRefusal() throws Exception {
		Uri book = Uri.fromFile(ipef(endPoint()));
		store.client();
		// Runs the same link with the bookshelf preference on and then off; both must end on the
		// bookshelf, unlike a plain launch with the preference off.
		for (boolean onShelf : new boolean[] {true, false}) {
			GoogleVersionPreferences.getGoogleAppVersion(store.app).setonbookshelf(onShelf);
			SplashScreen splash = launch(new Intent(Intent.ACTION_VIEW, book), true);

			Intent shelf = next(splash);
			assertEquals(BookshelfRecyclerActivity.class.getName(), shelf.getComponent().getClassName());
			assertEquals("ipef", shelf.getStringExtra("launch"));
			// 3333 is the Splash extra value that the shelf is expected to receive on this route.
			assertEquals(3333, shelf.getIntExtra("Splash", 0));
			assertTrue(shelf.getBooleanExtra("app_upgrade", false));
			// next() has already taken the shelf intent, so an empty queue shows that the shelf
			// was started only once per launch.
			assertNull("the shelf is opened once", shadowOf(splash).getNextStartedActivity());
		}
	}

	@Test
	public void contentAndWebLinksToAnIpefTakeTheSamePath() throws Exception {
		// The shadow content resolver serves this content URI's stream, so the splash reads the
		// .ipef without a real provider.
		Uri content = Uri.parse("content://com.example.files/downloads/book.ipef");
		shadowOf(store.app.getContentResolver()).registerInputStream(content,
				new ByteArrayInputStream(("<ipef>" + endPoint() + "</ipef>").getBytes(StandardCharsets.UTF_8)));
		// Also writes media/book.ipef, so the http link below, which names the same path on the
		// local server, has a file behind it.
		ipef(endPoint());

		for (Uri link : new Uri[] {content, Uri.parse("http://127.0.0.1:" + store.port + "/media/book.ipef")}) {
			Intent shelf = next(launch(new Intent(Intent.ACTION_VIEW, link), true));
			assertEquals(link.toString(), "ipef", shelf.getStringExtra("launch"));
			assertTrue(link.toString(), shelf.getBooleanExtra("app_upgrade", false));
		}
		// After both links, a copy named Download.apa.book.ipef is expected in the app's external
		// files folder.
		assertTrue(new File(store.app.getExternalFilesDir(null), "Download.apa.book.ipef").exists());
	}

	@Test
	public void aMissingOrUnusableIpefIsToldAndTheBookshelfStillOpens() throws Exception {
		// none.ipef is never written, so the file link points at nothing, and the shelf still
		// opens without a launch extra.
		Intent shelf = next(launch(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(store.data, "none.ipef"))), true));
		assertEquals(store.app.getString(R.string.ipef_file_not_available), ShadowToast.getTextOfLatestToast());
		assertNull(shelf.getStringExtra("launch"));

		// An <item/> body has no entitlement end point; the splash still routes with launch=ipef
		// but leaves out app_upgrade.
		shelf = next(launch(new Intent(Intent.ACTION_VIEW, Uri.fromFile(ipef("<item/>"))), true));
		assertEquals(store.app.getString(R.string.sorry_url_is_not_proper_unable_to_download), ShadowToast.getTextOfLatestToast());
		assertEquals("ipef", shelf.getStringExtra("launch"));
		assertFalse(shelf.hasExtra("app_upgrade"));
	}
}
