/*
 * Opens the bookshelf through the splash route and drives the navigation drawer's FAQ, About us
 * and Terms of use items in turn. For each one it checks that a full-screen dialog shows the
 * expected title and web page, and that its close button dismisses it. It also checks that the
 * privacy policy item stays hidden. Finally it checks that the analytics client recorded click
 * events for FAQ and About us, tagged with the Bookshelf screen.
 */
package com.zendanor.client.android.bookstore.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.google.android.material.navigation.NavigationView;
import com.lexisnexis.lexread.R;
import com.zendanor.android.commons.AWSEvents;
import com.zendanor.client.android.bookstore.LocalStore;
import com.zendanor.client.android.bookstore.activity.SplashRoute;
import com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The About us, FAQ and Terms of use pages, from the drawer of the shelf the start opens. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenDialogTest {

	@Rule
	public LocalStore store = new LocalStore();

	@Test
	public void showsTheStoresPagesFromTheDrawer() {
		BookshelfRecyclerActivity shelf = SplashRoute.start(store, BookshelfRecyclerActivity.class);
		Menu drawer = ((NavigationView) shelf.findViewById(R.id.navigation_view)).getMenu();
		assertFalse("no way to the privacy policy", drawer.findItem(R.id.drawer_privacyPolicy).isVisible());
		// Rows pair with items by index, so items[i] must open a dialog titled pages[i][0] that
		// loads pages[i][1]. Both strings are compared exactly as written, including the trailing
		// spaces of the FAQ title.
		String[][] pages = {{"FAQ   ", "file:///android_asset/systemRequirement.html"}, {"About us", "file:///android_asset/aboutus.html"},
				{"Terms of use", "file:///android_asset/faq.html"}};
		int[] items = {R.id.drawer_faq, R.id.drawer_aboutUs, R.id.drawer_termsOfUse};
		for (int i = 0; i < items.length; i++) {
			drawer.performIdentifierAction(items[i], 0);
			// Drains the main looper so any work posted by the menu action runs before the latest
			// dialog is read.
			shadowOf(Looper.getMainLooper()).idle();
			Dialog page = ShadowDialog.getLatestDialog();
			assertTrue(page.isShowing());
			assertEquals(pages[i][0], ((TextView) page.findViewById(R.id.fullscreen_dialog_title)).getText().toString());
			assertEquals(pages[i][1], shadowOf((WebView) page.findViewById(R.id.fullscreen_dialog_webview)).getLastLoadedUrl());
			page.findViewById(R.id.fullscreen_dialog_close_button).performClick();
			assertFalse(page.isShowing());
		}
		List<String> events = new ArrayList<String>();
		// Each recorded event becomes "eventType screenName", so the assertion message lists every
		// event on failure. containsAll accepts extra events and any order.
		for (AnalyticsEvent event : AWSEvents.getInstance(null).getMobileAnalyticsManager().getEventClient().getRecordedEvents())
			events.add(event.getEventType() + " " + event.getAttribute("screenName"));
		assertTrue(events.toString(), events.containsAll(List.of("faqClick Bookshelf", "aboutUsClick Bookshelf")));
	}
}
