/*
 * Drives the shelf's rating prompt in Robolectric. Each test first stores preferences that make
 * the prompt due today, then starts the shelf through SplashRoute and takes the prompt as the
 * latest alert dialog. It clicks one of the prompt's buttons and idles the main looper so the
 * click's handlers have run. Finally it reads back the stored next prompt day and compares it with
 * day(n), or follows the started activities to the mail chooser.
 */
package com.zendanor.client.android.bookstore.paginationActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.zendanor.client.android.bookstore.LocalStore;
import com.zendanor.client.android.bookstore.activity.SplashRoute;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** The shelf's rating prompt (Play Core's review flow), due once the day kept in "ratingPref" has come. */
@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {

	@Rule
	public LocalStore store = new LocalStore();

	/**
	 * Formats today plus fromToday days as dd/MM/yyyy, so results can be compared as strings with
	 * the stored value. Calendar rolls past month and year ends, so day(90) is the date ninety
	 * days on, whatever today is.
	 */
	private static String day(int fromToday) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, fromToday);
		return new SimpleDateFormat("dd/MM/yyyy").format(day.getTime());
	}

	/**
	 * commit writes synchronously, so the activity started next already sees firstrun false and
	 * today as the next rating day. The same preferences object is returned so the test can read
	 * the app's later writes from it.
	 */
	private SharedPreferences ratingDue() {
		SharedPreferences rating = store.app.getSharedPreferences("ratingPref", 0);
		rating.edit().putBoolean("firstrun", false).putString("nextRatingTime", day(0)).commit();
		return rating;
	}

	/**
	 * Checking the message makes a test fail here, rather than later, when the latest dialog is
	 * some other dialog.
	 */
	private AlertDialog prompt(BookshelfRecyclerActivity shelf) {
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(shelf.getString(com.lexisnexis.lexread.R.string.rate_app_msg), shadowOf(prompt).getMessage().toString());
		return prompt;
	}

	@Test
	public void asksForARatingWhenDue() {
		SharedPreferences rating = ratingDue();
		BookshelfRecyclerActivity shelf = SplashRoute.start(store, BookshelfRecyclerActivity.class);
		prompt(shelf).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// the review flow binds to Play's review service, which is not here, and does not end: the prompt stays due
		LocalStore.await(() -> shadowOf(store.app).getBoundServiceConnections().size() == 1, "the review service's binding");
		// The stored day is unchanged, so the prompt stays due today.
		assertEquals(day(0), rating.getString("nextRatingTime", ""));
	}

	@Test
	public void laterAndNotReallyPutThePromptOff() {
		SharedPreferences rating = ratingDue();
		BookshelfRecyclerActivity shelf = SplashRoute.start(store, BookshelfRecyclerActivity.class);
		prompt(shelf).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(day(1), rating.getString("nextRatingTime", ""));

		// The neutral answer moved the prompt to tomorrow, so it is shown again by a direct call.
		shelf.showRatingAlert(com.lexisnexis.lexread.R.string.rate_app_msg, com.lexisnexis.lexread.R.string.rate_our_app);
		prompt(shelf).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(day(90), rating.getString("nextRatingTime", ""));
		// The negative answer leaves a further dialog as the latest one; its positive button leads
		// to the mail chooser.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Started activities are taken in order, skipping any that came before the chooser. The
		// chooser's wrapped intent must be a mail message.
		Intent chooser = shadowOf(shelf).getNextStartedActivity();
		while (chooser != null && !Intent.ACTION_CHOOSER.equals(chooser.getAction()))
			chooser = shadowOf(shelf).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
	}
}
