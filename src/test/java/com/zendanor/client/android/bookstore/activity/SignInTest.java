/*
 * Drives sign-in and sign-out through the real screens against the LocalStore rule's server: a
 * test opens the bookshelf activity, fills and submits the account or register dialog, follows the
 * activities the app starts with the started helper, then checks the client, shared preferences
 * and Storage. Each test begins with the storage permissions granted and the client's first
 * catalogue sync ended. Dialogs are read back through Robolectric's latest-dialog shadows after
 * idling the main looper, so helpers act on whichever dialog opened last. The ManagedDialogs
 * shadow makes a dialog shown a second time be prepared again for the current state.
 */
package com.zendanor.client.android.bookstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.lexisnexis.lexread.R;
import com.squareup.picasso.PicassoProvider;
import com.zendanor.audioebookreader.AudioReaderActivity;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.LocalStore;
import com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivity;
import com.zendanor.client.android.bookstore.zendanorSSO.SSOLoginActivity;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import stubs.server.StoreServer;

/**
 * Signing in and out on the bookshelf: the account dialog (1) and the register dialog (2), and the institution
 * sign-in (the SSO screen and the terms page) that the shelf's Sign in opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SignInTest.ManagedDialogs.class)
public class SignInTest {

	/** The host's part: Android prepares a managed dialog each time it is shown, Robolectric only when it makes it. */
	@Implements(Activity.class)
	public static class ManagedDialogs extends ShadowActivity {
		/**
		 * A dialog not made yet goes to Robolectric's own path, which creates it; one already made
		 * gets the activity's onPrepareDialog, called through reflection since it is protected,
		 * before it is shown again.
		 */
		@Override
		@Implementation
		protected boolean showDialog(int id, Bundle args) {
			Dialog dialog = getDialogById(id);
			if (dialog == null)
				return super.showDialog(id, args);
			try {
				Method prepare = Activity.class.getDeclaredMethod("onPrepareDialog", int.class, Dialog.class, Bundle.class);
				prepare.setAccessible(true);
				prepare.invoke(realActivity, id, dialog, args);
			} catch (InvocationTargetException e) {
				// The exception thrown inside onPrepareDialog is rethrown as the app threw it, so
				// a test fails on the app's own error rather than a reflection wrapper.
				throw (RuntimeException) e.getCause();
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
			dialog.show();
			return true;
		}
	}

	@Rule
	public LocalStore store = new LocalStore();

	private BookstoreClient client;

	@Before
	public void freshProcess() {
		// BaseActivity.adapter is static and outlives a test, so it is cleared before any screen
		// is opened.
		BaseActivity.adapter = null;
		Robolectric.setupContentProvider(PicassoProvider.class, "com.lexisnexis.lexread.com.squareup.picasso");
		// the storage permission, as allowed at the splash screen
		shadowOf(store.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// store.client() returns only after the first catalogue sync has ended, so each test
		// starts after that sync's work.
		client = store.client();
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The next screen of that type the activity starts, once it has started it. */
	static Intent started(Activity from, Class<? extends Activity> type) {
		// A one-element array lets the lambda keep the intent it finds across await's repeated
		// calls.
		Intent[] next = {null};
		LocalStore.await(() -> {
			// Drains started intents in order and drops any of another type until one of the
			// wanted type turns up; dropped intents are consumed, so a later call can't find them.
			for (Intent started; next[0] == null && (started = shadowOf(from).getNextStartedActivity()) != null; )
				next[0] = type.getName().equals(started.getComponent().getClassName()) ? started : null;
			return next[0] != null;
		}, type.getSimpleName());
		return next[0];
	}

	private static Dialog shown() {
		shadowOf(Looper.getMainLooper()).idle();
		// Idling first lets posted work show its dialog; the result is the latest dialog made,
		// whichever activity showed it.
		return ShadowDialog.getLatestDialog();
	}

	private static void fill(Dialog dialog, int id, String text) {
		((TextView) dialog.findViewById(id)).setText(text);
	}

	private static Dialog signIn(BaseActivity screen, String user, String password) {
		// Id 1 is the account dialog; the submit click starts the sign-in with the two typed
		// fields.
		screen.showDialog(1);
		Dialog account = shown();
		fill(account, R.id.store_login_username, user);
		fill(account, R.id.store_login_password, password);
		account.findViewById(R.id.store_login_submit).performClick();
		return account;
	}

	private static void drawer(BookshelfRecyclerActivity shelf, int item) {
		((NavigationView) shelf.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
	}

	/** The account dialog from the drawer, signed in: Sign out, then Yes to removing the device. */
	private void signOut(BookshelfRecyclerActivity shelf) {
		drawer(shelf, R.id.drawer_account);
		Button submit = (Button) shown().findViewById(R.id.store_login_submit);
		assertEquals(shelf.getString(R.string.btn_signout), submit.getText().toString());
		submit.performClick();
		AlertDialog deauth = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(shelf.getString(R.string.deauth), shadowOf(deauth).getMessage().toString());
		deauth.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The sign-out counts as done once the previousaccount preferences hold a user name, which
		// the offline sign-in test later relies on.
		LocalStore.await(() -> store.app.getSharedPreferences("previousaccount", 0).contains("UserName"), "the sign-out");
		assertFalse(client.isSignedUp());
	}

	private static String alert() {
		shadowOf(Looper.getMainLooper()).idle();
		// Idles first so a posted alert exists, then reads the message of the latest alert dialog.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void signsInFromTheAccountDialogAndSyncsTheShelf() throws Exception {
		store.shelf("{\"id\": \"101\"}");
		BookshelfRecyclerActivity shelf = open(BookshelfRecyclerActivity.class, null);

		signIn(shelf, "reader", "reader1");
		// Sign-in starts the sync screen, which is built here so that it runs; it then starts the
		// shelf again and finishes itself.
		BookshelfsyncProgress sync = open(BookshelfsyncProgress.class, started(shelf, BookshelfsyncProgress.class));
		Intent next = started(sync, BookshelfRecyclerActivity.class);
		assertTrue(sync.isFinishing());
		assertEquals("1001", client.getUserId());
		assertEquals("reader", store.app.getSharedPreferences("account", 0).getString("UserName", ""));
		// The reader's uid 1001 from the store must land in the client, the account preferences,
		// Storage's AuthSettings and the version preferences alike.
		assertEquals("1001", store.storage().getSettings("AuthSettings").get("AuthSettings"));
		GoogleVersionPreferences preferences = GoogleVersionPreferences.getGoogleAppVersion(store.app);
		assertEquals("1001", preferences.getuId());
		assertEquals("site-1", preferences.getInsightsSiteId());
		// Exactly one shelf refresh broadcast is expected from this sign-in and sync.
		assertEquals(1, store.broadcasts("com.zendanor.ebindia.android.bookstore.refresh.bookshelf"));

		RecyclerView books = open(BookshelfRecyclerActivity.class, next).findViewById(R.id.recycler_view);
		LocalStore.await(() -> books.getAdapter().getItemCount() == 1, "the synced book on the shelf");
	}

	@Test
	public void aWrongPasswordShowsTheServersErrorAndTheDialogAgain() {
		BookshelfRecyclerActivity shelf = open(BookshelfRecyclerActivity.class, null);

		Dialog account = signIn(shelf, "reader", "not-the-password");
		// While the request runs, a ProgressDialog is the latest alert; the wait ends once another
		// alert has replaced it.
		LocalStore.await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), "the error");
		assertEquals("Invalid user name or password", alert());
		assertFalse(client.isSignedUp());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Dismissing the error shows the very same account dialog object again, so the user can
		// retry.
		assertTrue(shown() == account && account.isShowing());
	}

	@Test
	public void signsOutRemovingTheDeviceAndStopsTheAudioPlayer() throws Exception {
		store.shelf("{\"id\": \"101\"}");
		client.login("reader", "reader1");
		client.doSyncMyBookShelf(null);
		File book = new File(client.getBooksCacheDirectory(), "1001/101");
		book.mkdirs();
		BookshelfRecyclerActivity shelf = open(BookshelfRecyclerActivity.class, null);
		// The audio player's current book id is set so the sign-out's cancel broadcast can be
		// checked to carry it.
		AudioReaderActivity.currentBookId = 103;

		signOut(shelf);
		Intent audio = store.lastBroadcast("com.example.audioreader.notificationcancelled");
		assertEquals("logout", audio.getStringExtra("action"));
		assertEquals(103, audio.getIntExtra("bookId", 0));
		assertEquals(0, store.storage().getBookselfItemsCount());
		// Sign-out deletes the user's whole 1001 folder under the books cache, not only the book,
		// so the parent folder is awaited.
		LocalStore.await(() -> !book.getParentFile().exists(), "the user's books deleted");
		LocalStore.await(() -> shelf.findViewById(R.id.rel_info_login).getVisibility() == View.VISIBLE, "the signed-out shelf");
	}

	@Test
	public void thePreviousUserSignsInAgainOfflineWithTheSamePasswordOnly() {
		BookshelfRecyclerActivity shelf = open(BookshelfRecyclerActivity.class, null);
		signIn(shelf, "reader", "reader1");
		started(shelf, BookshelfsyncProgress.class);
		signOut(shelf);
		// With the server stopped, the next sign-ins can only be checked against what the sign-out
		// kept on the device.
		StoreServer.stop(store.port);
		// the password is kept hashed, not as typed
		assertFalse(store.app.getSharedPreferences("previousaccount", 0).getAll().containsValue("reader1"));

		signIn(shelf, "reader", "reader2");
		// A different password is refused offline with the app's own message, since no server
		// answers.
		assertEquals(shelf.getString(R.string.alert_message_pwd), alert());
		assertFalse(client.isSignedUp());

		signIn(shelf, "reader", "reader1");
		assertEquals("1001", client.getUserId());
		assertFalse(store.app.getSharedPreferences("account", 0).getAll().containsValue("reader1"));
		// The offline sign-in reopens the shelf with FLAG_ACTIVITY_REORDER_TO_FRONT as its only
		// flag.
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, started(shelf, BookshelfRecyclerActivity.class).getFlags());
		drawer(shelf, R.id.drawer_account);
		assertEquals(shelf.getString(R.string.btn_signout), ((Button) shown().findViewById(R.id.store_login_submit)).getText().toString());
	}

	@Test
	public void anotherUserAfterASignOutSignsInOnline() throws Exception {
		// Replaces the store's users with two accounts so that a second user, uid 1005, can sign
		// in after the reader.
		store.write("users.json", "{\"privatekey\": \"LocalStoreKey016\", \"users\": ["
				+ "{\"uid\": \"1001\", \"username\": \"reader\", \"password\": \"reader1\", \"maxDevices\": 3},"
				+ "{\"uid\": \"1005\", \"username\": \"second\", \"password\": \"second1\", \"maxDevices\": 3}]}");
		BookshelfRecyclerActivity shelf = open(BookshelfRecyclerActivity.class, null);
		signIn(shelf, "reader", "reader1");
		started(shelf, BookshelfsyncProgress.class);
		signOut(shelf);

		signIn(shelf, "second", "second1");
		// Another user's online sign-in finishes this shelf and goes through the sync screen
		// again.
		assertTrue(shelf.isFinishing());
		started(shelf, BookshelfsyncProgress.class);
		assertEquals("1005", client.getUserId());
		assertEquals("second", store.app.getSharedPreferences("account", 0).getString("UserName", ""));
	}

	@Test
	public void createsAnAccountFromTheAccountDialog() throws Exception {
		BookshelfRecyclerActivity shelf = open(BookshelfRecyclerActivity.class, null);
		shelf.showDialog(1);
		shown().findViewById(R.id.store_login_newaccount).performClick();

		Dialog register = shown();
		fill(register, R.id.fullscreen_register_username, "new.reader");
		fill(register, R.id.fullscreen_register_password, "secret7");
		fill(register, R.id.fullscreen_confirm_password, "secret7");
		register.findViewById(R.id.fullscreen_register_submit).performClick();
		started(shelf, BookshelfsyncProgress.class);
		// The store's answer gives the new account uid 1002, and the client is signed in as it
		// without a separate login.
		assertEquals("1002", client.getUserId());
		assertEquals("new.reader", store.app.getSharedPreferences("account", 0).getString("UserName", ""));
		assertFalse(store.app.getSharedPreferences("account", 0).getAll().containsValue("secret7"));
		client.login("new.reader", "secret7"); // the new account's password signs in
	}

	@Test
	public void signsInThroughTheInstitutionsSignInAndTheTermsThenSyncs() {
		BookshelfRecyclerActivity shelf = open(BookshelfRecyclerActivity.class, null);
		// Signed out, the shelf's own sign-in button opens the institution sign-in screen.
		shelf.findViewById(R.id.store_login_submit).performClick();

		SSOLoginActivity sso = open(SSOLoginActivity.class, started(shelf, SSOLoginActivity.class));
		((TextView) sso.findViewById(R.id.sso_username)).setText("reader");
		sso.findViewById(R.id.sso_submit).performClick();
		Intent terms = started(sso, ConsentPageActivity.class);
		// The SSO answer for reader carries subId 1001 and login level 2, which are passed on to
		// the terms page.
		assertEquals("1001", terms.getStringExtra("subId"));
		assertEquals("2", terms.getStringExtra("loginLevel"));

		ConsentPageActivity consent = open(ConsentPageActivity.class, terms);
		consent.findViewById(R.id.btn_accept).performClick();
		BookshelfsyncProgress sync = open(BookshelfsyncProgress.class, started(consent, BookshelfsyncProgress.class));
		BookshelfRecyclerActivity signedIn = open(BookshelfRecyclerActivity.class, started(sync, BookshelfRecyclerActivity.class));
		assertEquals("1001", client.getUserId());
		assertEquals("2", client.getSetting().get("loginlevel"));

		// the shelf's "Sign in to keep your bookmarks", then the institution dialog's Sign in: the member's sign-in
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dialog's btn_login opens the SSO screen a second time; this pass must come back with
		// login level 3.
		shown().findViewById(R.id.btn_login).performClick();
		sso = open(SSOLoginActivity.class, started(signedIn, SSOLoginActivity.class));
		((TextView) sso.findViewById(R.id.sso_username)).setText("reader");
		sso.findViewById(R.id.sso_submit).performClick();
		assertEquals("3", started(sso, ConsentPageActivity.class).getStringExtra("loginLevel"));
	}
}
