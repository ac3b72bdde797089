/*
 * Opens an issue's article list the way an issue cover does and checks it against the local store
 * server's journals.json. It covers listing and re-syncing articles, downloading all of them with
 * progress broadcasts, refusals for a user without the journal or an institution without
 * entitlement, and a lost connection stopping the queue. Each test sets up the shelf and the
 * server files before opening the activity. Loading and downloading finish off the test thread, so
 * results are polled. The screen only queues download intents, and they run when
 * runArticleDownloads is called.
 */
package com.zendanor.ebindia.android.journal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.LocalStore;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.ebindia.android.JournalStore;
import com.zendanor.ebindia.android.journal.R;
import com.zendanor.ebindia.android.journal.util.ConnectionCheck;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StoreServer;

/** An issue's articles, their sync and their downloads, opened as an issue's cover opens them. */
@RunWith(RobolectricTestRunner.class)
public class IPCArticleListingActivityTest {

	@Rule
	public JournalStore store = new JournalStore();

	private BookstoreClient client;

	/** The journal on the user's shelf (or not), its articles' files on the store. */
	private void journal(boolean subscribed) throws Exception {
		client = store.signedIn();
		// An empty shelf body leaves journal 105 off the user's shelf, which the refusal test
		// relies on.
		store.shelf(subscribed ? "{\"id\": \"105\"}" : "");
		client.doSyncMyBookShelf(null);
		File journals = new File(store.data, "journals.json");
		// Adds LocalStore's key to article 10522 in the served journals.json, so its EPUB is
		// served protected.
		store.write("journals.json", FileUtils.readFileToString(journals, StandardCharsets.UTF_8)
				.replace("\"id\": \"10522\",", "\"id\": \"10522\", \"encKey\": \"" + LocalStore.encKey() + "\","));
		store.epub("10522", "<html><body><p>Remedies.</p></body></html>");
		// The PDF is padded to 30000 filler characters after its header. The progress test expects
		// a value between 1 and 99 for 10521 before it reaches 100.
		store.write("books/10521.pdf", "%PDF-1.4\n" + "0".repeat(30000));
	}

	/** The listing as an issue's cover opens it (IssueListingAdapter). */
	private IPCArticleListingActivity open(String issueId) {
		Intent intent = new Intent(store.app, IPCArticleListingActivity.class).putExtra("JOURNAL_ID", "105")
				.putExtra("issueId", issueId).putExtra("IssueName", "Volume 12, Issue 2");
		// setup() takes the activity through create, start and resume. Its rows arrive
		// asynchronously, so this waits for at least one.
		IPCArticleListingActivity activity = Robolectric.buildActivity(IPCArticleListingActivity.class, intent).setup().get();
		JournalStore.await(() -> rows(activity) > 0, "the articles");
		return activity;
	}

	private static int rows(IPCArticleListingActivity activity) {
		RecyclerView list = activity.findViewById(R.id.recycler_view);
		// A list with no adapter yet counts as zero rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
	}

	private static String status(IPCArticleListingActivity activity, int row) {
		RecyclerView list = activity.findViewById(R.id.recycler_view);
		// Measuring and laying out the list in a 1000 by 1000 box creates its view holders, so
		// findViewHolderForAdapterPosition does not return null for the rows checked.
		list.measure(0, 0);
		list.layout(0, 0, 1000, 1000);
		return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tv_article_status)).getText().toString();
	}

	@Test
	public void listsAnIssuesArticlesFromTheStoreAndSyncsThem() throws Exception {
		journal(true);
		IPCArticleListingActivity activity = open("1052");
		assertEquals(2, rows(activity));
		// Storage must hold the same two articles for issue 1052 that the list shows.
		assertEquals(2, store.storage().getArticlesBasedOnIssueId("1052", store.app).size());
		// the header's texts are light on the navy bar
		for (int id : new int[] {R.id.issue_title, R.id.browseJournal, R.id.downloadAll}) {
			assertTrue(Color.luminance(((TextView) activity.findViewById(id)).getCurrentTextColor()) > 0.5f);
		}

		// Inserts article 10523 at the front of the served articles array. Tapping sync must then
		// grow the list from two rows to three.
		store.write("journals.json", FileUtils.readFileToString(new File(store.data, "journals.json"), StandardCharsets.UTF_8)
				.replace("\"articles\": [", "\"articles\": [{\"id\": \"10523\", \"name\": \"Late Filings\", \"format\": 8, \"itemType\": 20},"));
		activity.findViewById(R.id.imv_sync).performClick();
		JournalStore.await(() -> rows(activity) == 3, "the synced articles");
	}

	@Test
	public void downloadsAllArticlesOfAnIssueWithTheirProgress() throws Exception {
		journal(true);
		IPCArticleListingActivity activity = open("1052");
		List<String> progress = new ArrayList<>();
		// Each progress broadcast is recorded as bookId:progress. JournalStore resets the local
		// broadcast manager singleton before each test, so receivers from earlier tests are not on
		// this instance.
		LocalBroadcastManager.getInstance(store.app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				progress.add(intent.getStringExtra("bookId") + ":" + intent.getStringExtra("progress"));
			}
		}, new IntentFilter("article_downloading"));

		activity.findViewById(R.id.downloadAll).performClick();
		Storage storage = store.storage();
		// Right after the tap, before any download runs, 10521 is queued at status 5 and its row
		// reads Waiting.
		assertEquals(5, storage.getBookshelfItem("10521").getDownloadStatus());
		assertEquals("Waiting", status(activity, 1));
		store.runArticleDownloads();
		JournalStore.await(() -> progress.contains("10521:100") && progress.contains("10522:100"), "the downloads");
		// At least one progress value from 1 to 99 must be seen for the PDF, so it is not reported
		// only at the end.
		assertTrue(progress.stream().anyMatch(p -> p.matches("10521:[1-9][0-9]?")));
		assertEquals(2, storage.getBookshelfItem("10522").getDownloadStatus());
		// The EPUB is checked by its extracted content.opf under the cache folder, and the PDF by
		// the file location stored on its row.
		assertTrue(new File(client.getBooksCacheDirectory(), "1001/10522/OEBPS/content.opf").exists());
		assertTrue(new File(storage.getBookshelfItem("10521").getDownloadedFileLocation()).exists());
		assertEquals("Read full article", status(activity, 0));

		// nothing is left to download
		activity.findViewById(R.id.downloadAll).performClick();
		// A dialog is shown instead of anything being queued.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aRefusedDownloadShowsTheAlertAndALostConnectionStopsTheQueue() throws Exception {
		journal(false);
		IPCArticleListingActivity activity = open("1052");
		activity.findViewById(R.id.downloadAll).performClick();
		store.runArticleDownloads();
		Storage storage = store.storage();
		// Without the journal on the shelf, both articles end at status 6, and then an alert is
		// shown.
		JournalStore.await(() -> storage.getBookshelfItem("10522").getDownloadStatus() == 6, "the refusals");
		assertEquals(6, storage.getBookshelfItem("10521").getDownloadStatus());
		JournalStore.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), "the alert");
		ShadowDialog.getLatestDialog().dismiss();

		// The journal goes back on the server shelf before the retry. Stopping the server and
		// clearing the active network before the queue runs makes the downloads meet a lost
		// connection. Both rows must end at 7, the second row must offer Download again, and the
		// connection snackbar must be shown.
		store.shelf("{\"id\": \"105\"}");
		activity.findViewById(R.id.downloadAll).performClick();
		StoreServer.stop(store.port);
		shadowOf(store.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		store.runArticleDownloads();
		JournalStore.await(() -> ConnectionCheck.snackbar != null && ConnectionCheck.snackbar.isShown(), "the lost connection");
		assertEquals(7, storage.getBookshelfItem("10521").getDownloadStatus());
		assertEquals(7, storage.getBookshelfItem("10522").getDownloadStatus());
		assertEquals("Download", status(activity, 1));
	}

	@Test
	public void anInstitutionUsersArticleIsRefusedByTheEntitlementServer() throws Exception {
		// Here the user signs in through the institution flow, and the preentitlement URL is
		// registered on journal 105 after the institution sync. Its article 10521 must end at
		// status 6.
		store.shelf("{\"id\": \"105\", \"bookType\": 11, \"institutionID\": \"inst-1\"}");
		client = store.client();
		client.institutionalLogin(LocalStore.UID, "2", "inst-1", "reader", "Law School");
		client.doSyncInstitutionBooks(null);
		store.storage().addIpeftoBook("105", "site-1", "http://127.0.0.1:" + store.port + "/entitlement/preentitlement");
		store.write("books/10521.pdf", "%PDF-1.4");
		IPCArticleListingActivity activity = open("1052");
		activity.findViewById(R.id.downloadAll).performClick();
		store.runArticleDownloads();
		JournalStore.await(() -> store.storage().getBookshelfItem("10521").getDownloadStatus() == 6, "the refusal");
	}
}
