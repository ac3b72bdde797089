/*
 * Drives the catalogue screen, opened through SplashRoute.start, against the catalogue and shelf
 * files that the LocalStore rule serves. It checks paging, the sort, search and category dialogs,
 * book information, and downloads started from a cover. Taps go through tap(), which sleeps past
 * the screens' 300 ms double-tap guard and then drains the main looper, and rows are found by book
 * id in the adapter's items and scrolled into view first. Downloads queued by a tap run only when
 * the test calls store.runStartedService, and their progress is awaited with LocalStore.await.
 * Analytics are checked through the event types the analytics event client has recorded.
 */
package com.zendanor.client.android.bookstore.catalog.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.lexisnexis.lexread.R;
import com.zendanor.android.commons.AWSEvents;
import com.zendanor.client.android.bookstore.LocalStore;
import com.zendanor.client.android.bookstore.activity.SplashRoute;
import com.zendanor.client.android.bookstore.catalog.adapter.CatalogRecylerviewAdapter;
import com.zendanor.client.android.bookstore.reader.activity.PDFTronMainActivity;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The catalogue screen as the start opens it, with the local store server's catalogue. */
@RunWith(RobolectricTestRunner.class)
public class CatalogRecylerviewActivityTest {

	@Rule
	public LocalStore store = new LocalStore();

	/** The downloads the app keeps for its life (a test's app ends with the test). */
	@After
	public void forgetDownloads() {
		// Both collections are static on the adapter; clearing them after each test stops one
		// test's selected books from showing up in the next.
		CatalogRecylerviewAdapter.alselectedbooks.clear();
		CatalogRecylerviewAdapter.mapselectedbook.clear();
	}

	private CatalogRecylerviewActivity catalogue() {
		CatalogRecylerviewActivity catalogue = SplashRoute.start(store, CatalogRecylerviewActivity.class);
		// Advances the paused main looper by 300 ms so that delayed loading posted by the screen
		// runs before the caller reads the list.
		idle(300);
		return catalogue;
	}

	/** The catalogue, with EPUB 101 (not downloaded) on the signed-in user's shelf. */
	private CatalogRecylerviewActivity catalogueOwning101() throws Exception {
		// The book is served, put on the shelf with the store's key, and synced into local storage
		// through a signed-in client before the catalogue opens.
		store.epub("101", "<html><body><p>Offer and acceptance.</p></body></html>");
		store.shelf("{\"id\": \"101\", \"encKey\": \"" + LocalStore.encKey() + "\"}");
		store.signedIn().doSyncMyBookShelf(null);
		return catalogue();
	}

	private static void idle(long ms) {
		// Robolectric's paused main looper does not run posted work by itself; idleFor advances
		// its clock and runs everything due within ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static RecyclerView list(Activity catalogue) {
		return catalogue.findViewById(R.id.recycler_view);
	}

	/** The titles the list holds, in order. */
	private static List<String> titles(Activity catalogue) {
		List<String> titles = new ArrayList<String>();
		// Reads the adapter's items field directly, so it returns every loaded item, including
		// items that are not laid out.
		for (CatalogItem item : ((CatalogRecylerviewAdapter) list(catalogue).getAdapter()).items)
			titles.add(item.getName());
		return titles;
	}

	/** The row showing the book, scrolled into view. */
	private static View row(Activity catalogue, String id) {
		RecyclerView list = list(catalogue);
		List<CatalogItem> items = ((CatalogRecylerviewAdapter) list.getAdapter()).items;
		for (int i = 0; i < items.size(); i++)
			if (id.equals(items.get(i).getId())) {
				// Scrolling and then idling makes the RecyclerView bind a view holder at position
				// i; without this, findViewHolderForAdapterPosition can return null for an
				// off-screen row.
				list.scrollToPosition(i);
				shadowOf(Looper.getMainLooper()).idle();
				return list.findViewHolderForAdapterPosition(i).itemView;
			}
		throw new AssertionError("no row for " + id);
	}

	/** A user's tap: the screens drop a second tap within 300 ms. */
	private static void tap(View view) throws InterruptedException {
		// Sleeping 310 ms of real time, not looper time, keeps consecutive taps more than 300 ms
		// apart.
		Thread.sleep(310);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> events() {
		List<String> names = new ArrayList<String>();
		// Collects the type of each event recorded so far, in recording order.
		for (AnalyticsEvent event : AWSEvents.getInstance(null).getMobileAnalyticsManager().getEventClient().getRecordedEvents())
			names.add(event.getEventType());
		return names;
	}

	@Test
	public void startsAtTheCatalogueAndPagesThroughIt() throws Exception {
		// Builds 25 books with ids 201 to 225, named Book 01 to Book 25, with format 7 and no
		// short title; the two-digit names keep text order the same as number order.
		StringBuilder books = new StringBuilder("[");
		for (int i = 1; i <= 25; i++)
			books.append(i > 1 ? "," : "").append("{\"id\": \"").append(200 + i).append("\", \"name\": \"Book ")
					.append(String.format("%02d", i)).append("\", \"format\": 7, \"description\": \"d\"}");
		store.write("catalogue.json", books.append("]").toString());
		CatalogRecylerviewActivity catalogue = catalogue();
		RecyclerView list = list(catalogue);
		// The first page holds 20 items; scrolling to position 19 and idling for 1100 ms loads the
		// remaining 5, for a total of 25.
		assertEquals(20, list.getAdapter().getItemCount());
		list.scrollToPosition(19);
		idle(1100);
		assertEquals(25, list.getAdapter().getItemCount());
		assertEquals("Book 25", titles(catalogue).get(24));
		// these books have no short title: the information shows the name
		tap(row(catalogue, "225").findViewById(R.id.coverart));
		// The information screen is built from the intent the tap queued, because Robolectric
		// records started activities but does not launch them.
		CatalogBookinfoActivity info = Robolectric.buildActivity(CatalogBookinfoActivity.class, shadowOf(catalogue).getNextStartedActivity()).setup().get();
		assertEquals("Book 25", ((TextView) info.findViewById(R.id.book_title)).getText().toString());
	}

	@Test
	public void sortsByTitleFromTheSortDialog() throws Exception {
		store.signedIn();
		CatalogRecylerviewActivity catalogue = catalogue();
		// The menu item opens the sort dialog, which is then taken as the latest dialog shown.
		shadowOf(catalogue).clickMenuItem(R.id.sort_icon_new_shelf);
		Dialog sort = ShadowDialog.getLatestDialog();
		ListView rows = sort.findViewById(R.id.store_sort_list);
		// populateItems lays out the list's children so that getChildAt(1) has a view to pass to
		// the click.
		shadowOf(rows).populateItems();
		// After the click on row 1, the first title is Tax Tables 2024 and the fifth is Company
		// Law Journal.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		idle(100);
		assertEquals("Tax Tables 2024", titles(catalogue).get(0));
		assertEquals("Company Law Journal", titles(catalogue).get(4));
		assertTrue(events().contains("catalogSort"));
	}

	@Test
	public void searchesTheWholeCatalogue() throws Exception {
		store.signedIn();
		CatalogRecylerviewActivity catalogue = catalogue();
		MenuItem search = ((Toolbar) catalogue.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search_icon_new_shelf);
		// The action view is expanded first, as a user opening search would do; setQuery with
		// submit false sets the query text without submitting it.
		search.expandActionView();
		((SearchView) search.getActionView()).setQuery("tax", false);
		idle(100);
		assertEquals(List.of("Tax Tables 2024"), titles(catalogue));
	}

	@Test
	public void listsTheStoresCategoriesInTheFilter() throws Exception {
		// the filter lists the categories of the user's shelf books
		store.shelf("{\"id\": \"101\"}", "{\"id\": \"102\"}");
		store.signedIn().doSyncMyBookShelf(null);
		CatalogRecylerviewActivity catalogue = catalogue();
		shadowOf(catalogue).clickMenuItem(R.id.category_icon_new_shelf);
		ExpandableListView groups = ShadowDialog.getLatestDialog().findViewById(R.id.store_category_list);
		shadowOf(groups).populateItems();
		List<String> names = new ArrayList<String>();
		// Group rows without a group_chk_box are skipped, and the assertion requires only that Law
		// and Tax are among the names.
		for (int i = 0; i < groups.getChildCount(); i++) {
			TextView row = groups.getChildAt(i).findViewById(R.id.group_chk_box);
			if (row != null)
				names.add(row.getText().toString());
		}
		assertTrue(names.toString(), names.containsAll(List.of("Law", "Tax")));
		assertTrue(events().contains("catagoryClick"));
	}

	@Test
	public void downloadsABookWithTheCoversProgress() throws Exception {
		// The tap only queues the download: status 5 is set at once, and nothing is fetched until
		// runStartedService runs the service.
		CatalogRecylerviewActivity catalogue = catalogueOwning101();
		View row = row(catalogue, "101");
		tap(row.findViewById(R.id.coverart));
		assertEquals(5, store.storage().getBookshelfItem("101").getDownloadStatus());
		store.runStartedService();
		shadowOf(Looper.getMainLooper()).idle();
		row = row(catalogue, "101");
		// Before the service reports any progress, the cover shows the waiting text.
		assertEquals(catalogue.getString(R.string.waiting), ((TextView) row.findViewById(R.id.text_waiting)).getText().toString());

		List<String> shown = new ArrayList<String>();
		// Watchers on both text views record every value shown, so passing states such as the
		// downloading text and 100% are caught even though the finished cover hides them.
		for (int id : new int[] {R.id.text_waiting, R.id.text_perc})
			((TextView) row.findViewById(id)).addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence text, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence text, int start, int before, int count) {
					shown.add(text.toString());
				}

				public void afterTextChanged(Editable text) {
				}
			});
		// the service's progress reaches the cover through the main thread, whenever the download ends
		LocalStore.await(() -> shown.contains(catalogue.getString(R.string.btn_downloading)) && shown.contains("100%"), "the cover's progress");
		// Once the download is finished, the progress overlay is hidden and the stored status is
		// 2.
		LocalStore.await(() -> row(catalogue, "101").findViewById(R.id.relative_progress).getVisibility() == View.GONE, "the downloaded cover");
		assertEquals(2, store.storage().getBookshelfItem("101").getDownloadStatus());
		assertTrue(events().contains("bookDownloadClick"));
	}

	@Test
	public void cancelsAWaitingDownload() throws Exception {
		CatalogRecylerviewActivity catalogue = catalogueOwning101();
		// A second tap on a waiting cover opens a confirmation dialog; its positive button cancels
		// the download, after which the status is 7 and the progress overlay is hidden.
		tap(row(catalogue, "101").findViewById(R.id.coverart));
		store.runStartedService();
		tap(row(catalogue, "101").findViewById(R.id.coverart));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(1000);
		assertEquals(7, store.storage().getBookshelfItem("101").getDownloadStatus());
		assertEquals(View.GONE, row(catalogue, "101").findViewById(R.id.relative_progress).getVisibility());
		assertTrue(events().contains("bookDownloadCancle"));
	}

	@Test
	public void showsTheMessageOfARefusedDownload() throws Exception {
		// With downloadLimit 0 on the shelf entry, the download is refused, the refusal's message
		// appears in an alert, and the status becomes 6.
		store.write("books/101.epub", "zip");
		store.shelf("{\"id\": \"101\", \"downloadLimit\": 0}");
		store.signedIn().doSyncMyBookShelf(null);
		CatalogRecylerviewActivity catalogue = catalogue();
		tap(row(catalogue, "101").findViewById(R.id.coverart));
		store.runStartedService();
		// The alert appears only after the service's work is done, so it is polled for.
		LocalStore.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), "the refusal");
		assertEquals("Book maximum download limit is exceeded!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(6, store.storage().getBookshelfItem("101").getDownloadStatus());
	}

	@Test
	public void opensADownloadedPdfWithTheKeyTheStoreSent() throws Exception {
		// The shelf entry carries a key and an IV, and the PDF reader intent must receive them
		// unchanged as key_string and iv_string.
		store.write("books/102.pdf", "%PDF-1.4");
		store.shelf("{\"id\": \"102\", \"key\": \"0123456789abcdef\", \"iv\": \"fedcba9876543210\"}");
		store.signedIn().doSyncMyBookShelf(null);
		CatalogRecylerviewActivity catalogue = catalogue();
		tap(row(catalogue, "102").findViewById(R.id.coverart));
		store.runStartedService();
		// idle(100) lets the row rebind with status 2, so the second tap opens the reader instead
		// of downloading again.
		LocalStore.await(() -> store.storage().getBookshelfItem("102").getDownloadStatus() == 2, "the download");
		idle(100);
		tap(row(catalogue, "102").findViewById(R.id.coverart));
		Intent reader = shadowOf(catalogue).getNextStartedActivity();
		assertEquals(PDFTronMainActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("0123456789abcdef", reader.getStringExtra("key_string"));
		assertEquals("fedcba9876543210", reader.getStringExtra("iv_string"));
	}

	@Test
	public void downloadsFromTheBookInformation() throws Exception {
		CatalogRecylerviewActivity catalogue = catalogueOwning101();
		// Switches the layout mode so the row shows store_home_body_book_image instead of the grid
		// cover.
		shadowOf(catalogue).clickMenuItem(R.id.layoutmode_change);
		tap(row(catalogue, "101").findViewById(R.id.store_home_body_book_image));
		CatalogBookinfoActivity info = Robolectric.buildActivity(CatalogBookinfoActivity.class, shadowOf(catalogue).getNextStartedActivity())
				.setup().visible().get();
		// The information screen's button queues the download in the same way as a cover tap,
		// setting status 5.
		info.findViewById(R.id.fab).performClick();
		assertEquals(5, store.storage().getBookshelfItem("101").getDownloadStatus());
		store.runStartedService();
		LocalStore.await(() -> store.storage().getBookshelfItem("101").getDownloadStatus() == 2, "the download");
	}

	@Test
	public void showsABooksInformation() throws Exception {
		// No sign-in or shelf sync happens here; book 102 comes from the catalogue alone.
		CatalogRecylerviewActivity catalogue = catalogue();
		tap(row(catalogue, "102").findViewById(R.id.coverart));
		Intent info = shadowOf(catalogue).getNextStartedActivity();
		CatalogBookinfoActivity screen = Robolectric.buildActivity(CatalogBookinfoActivity.class, info).setup().visible().get();
		assertEquals("Tax Tables", ((TextView) screen.findViewById(R.id.book_title)).getText().toString());
		// startsWith leaves room for more text after the author line.
		assertTrue(((TextView) screen.findViewById(R.id.book_author)).getText().toString().startsWith("Author: B. Writer"));
		assertEquals("Rates and tables for 2024.", ((TextView) screen.findViewById(R.id.book_description)).getText().toString());
		assertTrue(events().containsAll(List.of("bookInfoClick", "bookInfoOpen")));
		Toolbar toolbar = screen.findViewById(R.id.toolbar);
		ArrayList<View> up = new ArrayList<>();
		// The toolbar's up button has no id, so it is found by its content description and
		// clicked; the information screen must then finish.
		toolbar.findViewsWithText(up, toolbar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		up.get(0).performClick();
		assertTrue(screen.isFinishing());
	}
}
