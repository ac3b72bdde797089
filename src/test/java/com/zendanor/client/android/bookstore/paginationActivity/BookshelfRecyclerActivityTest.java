/*
 * Drives the bookshelf screen and its detail screen under Robolectric, with the shelf seeded
 * through owns(), which writes the shelf entries, signs in and syncs them into local storage.
 * open() builds the activity and waits until a new refresh broadcast carrying the SyncIntent extra
 * shows that its resume-time sync has run. rows() idles the main looper and lays the RecyclerView
 * out at 1080 by 1920 so its children exist, and ids(), row(), tap() and press() find books
 * through the ids tagged on their covers or list cards. Downloads started by taps wait for
 * store.runStartedService, and holding the client's download lock stops a download at its first
 * progress, so cancelling can be tested mid-download.
 */
package com.zendanor.client.android.bookstore.paginationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.lexisnexis.lexread.R;
import com.pdftron.pdfnet.viewer.TestPdf;
import com.squareup.picasso.PicassoProvider;
import com.zendanor.audioebookreader.AudioReaderActivity;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.LocalStore;
import com.zendanor.client.android.bookstore.activity.BaseActivity;
import com.zendanor.client.android.bookstore.paginationAdapters.BookshelfRecyclerGridAdapter;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bookstore.reader.activity.PDFTronMainActivity;
import com.zendanor.client.android.bookstore.webservice.download.BookDownloadService1;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ebindia.android.journal.activity.IPCIssuesListingActivity;
import com.zendanor.ebindia.android.videobook.activity.IPCVideoPlayerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** The bookshelf, the screen the program's start opens, and its book detail screen, with the local store server's data. */
@RunWith(RobolectricTestRunner.class)
public class BookshelfRecyclerActivityTest {

	/**
	 * A minimal EPUB page body, used for small downloads.
	 */
	static final String PAGE = "<html><body><p>Offer and acceptance.</p></body></html>";
	/**
	 * Action of the refresh broadcast; syncs() counts it only when it carries the SyncIntent
	 * extra.
	 */
	static final String REFRESH = "com.zendanor.ebindia.android.bookstore.refresh.ui";

	@Rule
	public LocalStore store = new LocalStore();
	ActivityController<BookshelfRecyclerActivity> controller;
	BookshelfRecyclerActivity shelf;

	@Before
	public void setUp() {
		// Sets up Picasso's content provider under the app's authority before any screen loads
		// covers.
		Robolectric.setupContentProvider(PicassoProvider.class, "com.lexisnexis.lexread.com.squareup.picasso");
		// The storage permissions are granted in advance, so the shelf does not stop to ask for
		// them.
		shadowOf(store.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// the screens' static state, as at the process's start
		BookshelfRecyclerGridAdapter.gridlayoutmode = true;
		BookshelfRecyclerGridAdapter.alselectedbooks.clear();
		BookshelfRecyclerGridAdapter.mapselectedbook.clear();
		BaseActivity.map.clear();
		// The expected id orders below are based on sort order 5 as the starting order.
		BaseActivity.currentSortOrder = 5;
	}

	/** The signed-in user's shelf, synced, with these entries (shelves.json). */
	private BookstoreClient owns(String... entries) throws Exception {
		// The entries are written before signing in and syncing, so the sync brings exactly these
		// entries into local storage.
		store.shelf(entries);
		BookstoreClient client = store.signedIn();
		client.doSyncMyBookShelf(null);
		return client;
	}

	/** A shelf book of its own (not in the catalogue), "s<n>". */
	private static String shelfBook(int n) {
		// The ids start with s so they match no catalogue book; the name and the description are
		// both Book n.
		return "{\"id\": \"s" + n + "\", \"name\": \"Book " + n + "\", \"format\": 7, \"productType\": \"E-BOOK\", \"description\": \"Book " + n + "\"}";
	}

	private static String book(String id) {
		// An entry with only an id and the store's encKey, the form the downloadable books here
		// use.
		return "{\"id\": \"" + id + "\", \"encKey\": \"" + LocalStore.encKey() + "\"}";
	}

	/** Starts the shelf as the program's start does, and waits for the sync it runs on resume. */
	private BookshelfRecyclerActivity open() {
		// The count is taken before the build, so only a sync broadcast sent by this start ends
		// the wait; each later open() counts again.
		int syncs = syncs();
		controller = Robolectric.buildActivity(BookshelfRecyclerActivity.class).setup().visible();
		shelf = controller.get();
		LocalStore.await(() -> syncs() > syncs, "the shelf's sync");
		return shelf;
	}

	private int syncs() {
		int count = 0;
		for (Intent intent : shadowOf(store.app).getBroadcastIntents())
			count += REFRESH.equals(intent.getAction()) && intent.hasExtra("SyncIntent") ? 1 : 0;
		return count;
	}

	private RecyclerView rows() {
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView list = shelf.findViewById(R.id.recycler_view);
		// Robolectric gives views no size on its own; measuring and laying out at 1080 by 1920
		// makes the RecyclerView create its visible children.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		return list;
	}

	/** The ids of the shown books, in order (the grid's covers and the list's cards are tagged with them). */
	private List<String> ids() {
		RecyclerView list = rows();
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			ids.add((String) list.getChildAt(i).findViewById(BookshelfRecyclerGridAdapter.gridlayoutmode ? R.id.coverart : R.id.card_view_list).getTag());
		return ids;
	}

	private View row(String id) {
		// ids() lays the list out again on each call, so the index comes from one layout and the
		// child from the next, both built from the same data.
		int at = ids().indexOf(id);
		assertTrue("no book " + id, at >= 0);
		return rows().getChildAt(at);
	}

	/** A tap on the book's cover (the adapter ignores taps less than 300 ms apart). */
	private void tap(String id) throws InterruptedException {
		Thread.sleep(310);
		row(id).findViewById(R.id.coverart).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A long press on the book's cover, then the popup menu's item. */
	private void press(String id, int item) {
		// The long press opens a PopupWindow whose content holds a ListView of MenuItems; the item
		// with the matching id is clicked by position, with a null view.
		row(id).findViewById(R.id.coverart).performLongClick();
		PopupWindow popup = shadowOf(store.app).getLatestPopupWindow();
		ListView menu = find(popup.getContentView(), ListView.class);
		ListAdapter items = menu.getAdapter();
		for (int i = 0; i < items.getCount(); i++)
			if (((MenuItem) items.getItem(i)).getItemId() == item)
				menu.performItemClick(null, i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A depth-first search that returns the first view of the type, the root included, or null
	 * when there is none.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/**
	 * Idles first, so a dialog posted to the main thread is shown before it is fetched.
	 */
	private static AlertDialog alert() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void ok(AlertDialog alert) {
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent started() {
		// Reads from the application's shadow, so activities started by either screen are seen;
		// each call removes the one it returns.
		return shadowOf(store.app).getNextStartedActivity();
	}

	@Test
	public void pagesTheShelfInAGridOrAListKeptAcrossStartsAndAPullSyncs() throws Exception {
		List<String> entries = new ArrayList<String>();
		// Creates 21 shelf-only books, s10 to s30; recursivebookdownload fetches the rest of the
		// shelf after the first sync, and the wait lasts until storage holds 21.
		for (int i = 10; i < 31; i++)
			entries.add(shelfBook(i));
		BookstoreClient client = owns(entries.toArray(new String[0]));
		client.recursivebookdownload();
		LocalStore.await(() -> store.storage().getBookselfItemsCount() == 21, "the rest of the shelf");
		open();
		RecyclerView list = rows();
		// The first page shows 20 books; scrolling past position 19 and advancing the looper by
		// one second loads the 21st.
		assertEquals(20, list.getAdapter().getItemCount());
		list.scrollToPosition(19);
		list.scrollBy(0, 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(21, list.getAdapter().getItemCount());

		// The menu item switches to list mode, in which card_view_list is visible and shows the
		// title.
		shadowOf(shelf).clickMenuItem(R.id.layoutmode_change);
		assertEquals(View.VISIBLE, row("s10").findViewById(R.id.card_view_list).getVisibility());
		assertEquals("Book 10", text(row("s10").findViewById(R.id.store_home_book_title)));
		// The static field is set back to grid before reopening, and the reopened shelf still
		// shows the list card and hides the grid card, so the layout choice survives a new start.
		BookshelfRecyclerGridAdapter.gridlayoutmode = true;
		open();
		assertEquals(View.GONE, row("s10").findViewById(R.id.card_view).getVisibility());
		assertEquals(View.VISIBLE, row("s10").findViewById(R.id.card_view_list).getVisibility());

		// A 31st entry is added to the served shelf, and a downward drag from y 10 to 300 on the
		// swipe-refresh layout starts the pull; its sync is awaited until s31 is stored.
		entries.add(shelfBook(31));
		store.shelf(entries.toArray(new String[0]));
		View pull = shelf.findViewById(R.id.simpleSwipeRefreshLayout);
		long now = SystemClock.uptimeMillis();
		for (int[] event : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}})
			pull.dispatchTouchEvent(MotionEvent.obtain(now, now, event[0], 100, event[1], 0));
		LocalStore.await(() -> store.storage().getBookshelfItem("s31") != null, "the pull's sync");
	}

	@Test
	public void searchesSortsAndFiltersTheShelf() throws Exception {
		// Four books, with 102 marked as downloaded (status 2 at 100), so the downloaded filter
		// below keeps only that book.
		owns("{\"id\": \"101\"}", "{\"id\": \"102\"}", "{\"id\": \"103\"}", "{\"id\": \"105\"}");
		store.storage().updateDownloadStatus("102", 2, 100, null);
		open();
		MenuItem search = ((Toolbar) shelf.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search_icon_new_shelf);
		search.expandActionView();
		((SearchView) search.getActionView()).setQuery("law", false);
		// The lowercase query law keeps 101 and 105.
		assertEquals(List.of("101", "105"), ids());
		search.collapseActionView();
		// Pausing and resuming after search closes brings back the whole shelf in sort order 5:
		// 105, 101, 103, 102.
		controller.pause().resume();
		assertEquals(List.of("105", "101", "103", "102"), ids());

		shadowOf(shelf).clickMenuItem(R.id.sort_icon_new_shelf);
		ListView sorts = ShadowDialog.getLatestDialog().findViewById(R.id.store_sort_list);
		// The row view is built through the adapter because the dialog's list is not laid out; row
		// 1 gives the order 102, 103, 101, 105.
		sorts.performItemClick(sorts.getAdapter().getView(1, null, sorts), 1, 1);
		assertEquals(List.of("102", "103", "101", "105"), ids());

		// The audio row alone leaves 103; the second call clicks audio once more, together with
		// Tax and the downloaded row, and only 102 remains.
		filter(shelf.getString(R.string.audio));
		assertEquals(List.of("103"), ids());
		filter(shelf.getString(R.string.audio), "Tax", shelf.getString(R.string.store_home_footer_downloaded));
		assertEquals(List.of("102"), ids());
	}

	/** Toggles these rows of the filter dialog, then applies it. */
	private void filter(String... rows) {
		shadowOf(shelf).clickMenuItem(R.id.category_icon_new_shelf);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ExpandableListView groups = dialog.findViewById(R.id.store_category_list);
		for (String row : rows)
			for (int i = 0; i < groups.getExpandableListAdapter().getGroupCount(); i++) {
				CheckBox box = groups.getExpandableListAdapter().getGroupView(i, false, null, groups).findViewById(R.id.group_chk_box);
				if (row.equals(box.getText().toString())) {
					box.performClick();
					break;
				}
			}
		// The shelf does not change until the apply text is clicked.
		dialog.findViewById(R.id.fullscreen_dialog_apply_text).performClick();
	}

	@Test
	public void theDetailScreenShowsTheBookDownloadsItAndUpBringsBackTheWaitingShelf() throws Exception {
		store.epub("101", PAGE);
		owns(book("101"));
		open();
		// The details menu item starts the detail screen, and the shelf is then paused and stopped
		// as it would be once covered.
		press("101", R.id.details);
		Intent details = started();
		assertEquals(BookDetailActivity.class.getName(), details.getComponent().getClassName());
		controller.pause().stop();
		ActivityController<BookDetailActivity> screen = Robolectric.buildActivity(BookDetailActivity.class, details).setup();
		BookDetailActivity detail = screen.get();
		assertEquals("Contract Law", text(detail.findViewById(R.id.book_title)));
		assertTrue(text(detail.findViewById(R.id.book_author)).startsWith("Author: A. Author\n"));
		assertTrue(text(detail.findViewById(R.id.book_description)).contains("An introduction to contracts."));
		View fab = detail.findViewById(R.id.fab);
		// The fab's content description reflects its state: fab_download before the click,
		// fab_downloading once the download is queued with status 5.
		assertEquals(detail.getString(R.string.fab_download), fab.getContentDescription());

		fab.performClick();
		assertEquals(5, store.storage().getBookshelfItem("101").getDownloadStatus());
		assertEquals(detail.getString(R.string.fab_downloading), fab.getContentDescription());
		Toolbar toolbar = detail.findViewById(R.id.toolbar);
		ArrayList<View> up = new ArrayList<>();
		toolbar.findViewsWithText(up, toolbar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		up.get(0).performClick();
		// closed, back to the shelf beneath it, which is not started again
		assertTrue(detail.isFinishing());
		assertNull(started());
		// The detail screen is torn down before the shelf's own controller restarts and resumes
		// it, and the queued book then shows the waiting text.
		screen.pause().stop().destroy();
		controller.restart().start().resume();
		assertFalse(shelf.isFinishing());
		assertEquals(shelf.getString(R.string.waiting), text(row("101").findViewById(R.id.text_waiting)));
		store.runStartedService();
		LocalStore.await(() -> store.storage().getBookshelfItem("101").getDownloadStatus() == 2, "the download");
	}

	@Test
	public void downloadsFromTheShelfWithTheCoversProgressAndCancels() throws Exception {
		store.epub("101", PAGE);
		// Book 102 gets the page plus 40,000 pseudo-random letters from seed 1, so its download is
		// large and the same on every run.
		StringBuilder big = new StringBuilder(PAGE);
		Random random = new Random(1);
		for (int i = 0; i < 40000; i++)
			big.append((char) ('a' + random.nextInt(26)));
		store.epub("102", big.toString());
		BookstoreClient client = owns(book("101"), "{\"id\": \"102\", \"format\": 7, \"encKey\": \"" + LocalStore.encKey() + "\"}");
		open();
		tap("101");
		assertEquals(shelf.getString(R.string.waiting), text(row("101").findViewById(R.id.text_waiting)));
		// Right after the tap, before the service runs, the cover shows the waiting text and 0%.
		assertEquals("0%", text(row("101").findViewById(R.id.text_perc)));
		store.runStartedService();
		LocalStore.await(() -> store.storage().getBookshelfItem("101").getDownloadStatus() == 2, "the download");
		LocalStore.await(() -> row("101").findViewById(R.id.relative_progress).getVisibility() == View.GONE, "the cover without progress");

		synchronized (client.getDownloadLock()) { // the download stops at its first progress
			tap("102");
			store.runStartedService();
			// The pattern accepts only 10% to 99%, so a wait that sees 0% or 100% keeps polling.
			LocalStore.await(() -> store.storage().getBookshelfItem("102").getDownloadStatus() == 3
					&& text(row("102").findViewById(R.id.text_perc)).matches("[1-9][0-9]%"), "the cover's progress");
			// A second tap on the downloading cover asks whether to cancel; confirming sets status
			// 7 while the lock is still held.
			tap("102");
			ok(alert());
			assertEquals(7, store.storage().getBookshelfItem("102").getDownloadStatus());
		}
		// Once the lock is released, the held download ends with the urlnotfound broadcast, the
		// status stays 7, and the progress overlay is hidden.
		LocalStore.await(() -> store.broadcasts("com.zendanor.ebindia.android.bookstore.refresh.urlnotfound") > 0, "the download's end");
		assertEquals(7, store.storage().getBookshelfItem("102").getDownloadStatus());
		assertEquals(View.GONE, row("102").findViewById(R.id.relative_progress).getVisibility());
	}

	@Test
	public void aRefusedDownloadShowsTheStoresReasonAndAnExpiredBookStaysShut() throws Exception {
		store.write("books/101.epub", "a book");
		// Book 101 has downloadLimit 0; book 102 has a subscription end date in the past and is
		// marked as downloaded, so a tap tries to open it.
		owns("{\"id\": \"101\", \"downloadLimit\": 0}", "{\"id\": \"102\", \"subscriptionEndDate\": \"01/31/2020\"}");
		store.storage().updateDownloadStatus("102", 2, 100, null);
		open();
		tap("101");
		store.runStartedService();
		LocalStore.await(() -> store.broadcasts("com.zendanor.ebindia.android.bookstore.refresh.urlnotfound") > 0, "the refusal");
		assertEquals("Book maximum download limit is exceeded!", shadowOf(alert()).getMessage().toString());
		// Exactly one dialog is shown for the refusal.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals(6, store.storage().getBookshelfItem("101").getDownloadStatus());

		tap("102");
		// The expired book shows the expired title and message and starts no reader.
		assertEquals(shelf.getString(R.string.expired), shadowOf(alert()).getTitle().toString());
		assertEquals(shelf.getString(R.string.book_expired), shadowOf(alert()).getMessage().toString());
		assertNull(started());
	}

	@Test
	public void opensEachKindOfBookInItsReader() throws Exception {
		store.epub("101", PAGE);
		// Book 102 is written with TestPdf.write using LocalStore.ZIP_PASSWORD and the strings one
		// and two.
		TestPdf.write(new File(store.data, "books/102.pdf"), LocalStore.ZIP_PASSWORD, "one", "two");
		store.epub("103", PAGE);
		// the download's answer gives 101's key and IV, kept under "101_<format>" and read back by the tap
		owns("{\"id\": \"101\", \"key\": \"k101\", \"iv\": \"v101\", \"encKey\": \"" + LocalStore.encKey() + "\"}", book("102"), book("103"), "{\"id\": \"104\"}", "{\"id\": \"105\"}");
		// store.download fetches 101, 102 and 103 directly, each awaited until status 2; 104 and
		// 105 are never downloaded.
		for (String id : new String[] {"101", "102", "103"}) {
			store.download(id);
			LocalStore.await(() -> store.storage().getBookshelfItem(id).getDownloadStatus() == 2, "the download of " + id);
		}
		open();
		tap("101");
		Intent epub = started();
		assertEquals(ReaderActivity.class.getName(), epub.getComponent().getClassName());
		assertEquals("101", ((ShelfItem) epub.getSerializableExtra("com.zendanor.ebindia.android.bookstore.reader.shelf")).getId());
		// The shelf entry's encKey reaches the EPUB reader as BK_string.
		assertEquals(LocalStore.encKey(), epub.getStringExtra("BK_string"));
		assertEquals("k101", epub.getStringExtra("key_string"));
		assertEquals("v101", epub.getStringExtra("iv_string"));
		tap("102");
		Intent pdf = started();
		assertEquals(PDFTronMainActivity.class.getName(), pdf.getComponent().getClassName());
		assertTrue(pdf.getStringExtra("filepathbsa").endsWith("/ebooks/102.pdf"));
		assertEquals("102", pdf.getStringExtra("ReaderConstants.BOOK_ID"));
		assertEquals(LocalStore.encKey(), pdf.getStringExtra("BK_string"));
		tap("103");
		Intent audio = started();
		assertEquals(AudioReaderActivity.class.getName(), audio.getComponent().getClassName());
		// The audio reader receives the id as the int 103, while the other readers receive
		// strings.
		assertEquals(103, audio.getIntExtra("bookId", 0));
		assertEquals("Evidence Lectures (Audio)", audio.getStringExtra("bookTitle"));
		tap("104");
		Intent video = started();
		assertEquals(IPCVideoPlayerActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("104", video.getStringExtra("id"));
		// The video intent's flags must be exactly these two, with no others.
		assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, video.getFlags());
		tap("105");
		Intent journal = started();
		assertEquals(IPCIssuesListingActivity.class.getName(), journal.getComponent().getClassName());
		assertEquals("105", journal.getStringExtra("JOURNAL_ID"));
		// The journal listing also receives the signed-in user's UID.
		assertEquals(LocalStore.UID, journal.getStringExtra("uid"));
	}

	@Test
	public void deletesDownloadedBooksAndCancelsTheQueuedOnesWhenClosed() throws Exception {
		for (String id : new String[] {"101", "102", "103"})
			store.epub(id, PAGE);
		BookstoreClient client = owns(book("101"), "{\"id\": \"102\", \"format\": 7}", book("103"));
		for (String id : new String[] {"101", "103"}) {
			store.download(id);
			LocalStore.await(() -> store.storage().getBookshelfItem(id).getDownloadStatus() == 2, "the download of " + id);
		}
		// A downloaded book is stored under the books cache in a UID/101 folder, which deleting
		// must remove.
		File folder = new File(client.getBooksCacheDirectory(), LocalStore.UID + "/101");
		assertTrue(folder.exists());
		open();
		press("101", R.id.delete);
		ok(alert());
		assertFalse(folder.exists());
		assertEquals(7, store.storage().getBookshelfItem("101").getDownloadStatus());
		press("103", R.id.delete);
		ok(alert());
		// Deleting book 103 also sends a notification-cancelled broadcast carrying its id.
		assertEquals(103, store.lastBroadcast("com.example.audioreader.notificationcancelled").getIntExtra("bookId", 0));
		assertEquals(7, store.storage().getBookshelfItem("103").getDownloadStatus());

		// With 102 held mid-download, destroying the shelf cancels it and sets status 7 before the
		// lock is released.
		synchronized (client.getDownloadLock()) { // the download stops at its first progress
			tap("102");
			store.runStartedService();
			LocalStore.await(() -> store.storage().getBookshelfItem("102").getDownloadStatus() == 3, "the download's start");
			controller.pause().stop().destroy();
			assertEquals(7, store.storage().getBookshelfItem("102").getDownloadStatus());
		}
		// Releasing the lock lets the cancelled download end with the urlnotfound broadcast.
		LocalStore.await(() -> store.broadcasts("com.zendanor.ebindia.android.bookstore.refresh.urlnotfound") > 0, "the download's end");
	}
}
