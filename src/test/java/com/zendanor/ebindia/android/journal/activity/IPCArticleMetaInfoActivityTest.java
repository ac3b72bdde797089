/*
 * Opens an article's page from its issue list and checks its title, author, abstract and read
 * button through the download flow. It queues all articles, cancels one that waits behind a held
 * download, downloads it again from its page, and hands the downloaded PDF and EPUB articles to
 * their readers. issue() prepares the shelf, the protected files on the local store server and the
 * open list. page() taps a row and builds the activity that the tap started. A proxy selector
 * holds back connections until a latch opens, so one download stays in progress while another
 * waits.
 */
package com.zendanor.ebindia.android.journal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pdftron.pdfnet.viewer.CompleteReaderPDFViewCtrl;
import com.pdftron.pdfnet.viewer.TestPdf;
import com.pdftron.pdfnet.viewer.ViewerActivity;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.LocalStore;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bookstore.reader.activity.PDFTronMainActivity;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.ebindia.android.JournalStore;
import com.zendanor.ebindia.android.journal.R;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** An article's page, opened from its issue's list: its abstract, its download and cancel, and reading it. */
@RunWith(RobolectricTestRunner.class)
public class IPCArticleMetaInfoActivityTest {

	@Rule
	public JournalStore store = new JournalStore();

	private BookstoreClient client;
	private IPCArticleListingActivity listing;

	/** The journal on the shelf, its articles protected with their keys on the store, the issue's list open. */
	private void issue() throws Exception {
		shadowOf(store.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		client = store.signedIn();
		store.shelf("{\"id\": \"105\"}");
		client.doSyncMyBookShelf(null);
		File journals = new File(store.data, "journals.json");
		store.write("journals.json", FileUtils.readFileToString(journals, StandardCharsets.UTF_8)
				.replace("\"itemType\": 20,", "\"itemType\": 20, \"encKey\": \"" + LocalStore.encKey() + "\","));
		store.epub("10522", "<html><body><p>Remedies.</p></body></html>");
		TestPdf.write(new File(store.data, "books/10521.pdf"), LocalStore.ZIP_PASSWORD, "one", "two");
		listing = Robolectric.buildActivity(IPCArticleListingActivity.class, new Intent(store.app, IPCArticleListingActivity.class)
				.putExtra("JOURNAL_ID", "105").putExtra("issueId", "1052").putExtra("IssueName", "Volume 12, Issue 2")).setup().get();
		RecyclerView list = listing.findViewById(R.id.recycler_view);
		// The list is ready when its adapter holds both articles.
		JournalStore.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2, "the articles");
	}

	/** The article's page, as a tap on its row in the list opens it. */
	private IPCArticleMetaInfoActivity page(int row) {
		RecyclerView list = listing.findViewById(R.id.recycler_view);
		// Layout creates the row's view holder before it is clicked.
		list.measure(0, 0);
		list.layout(0, 0, 1000, 1000);
		list.findViewHolderForAdapterPosition(row).itemView.performClick();
		// The tap only records the started intent, so the page activity is built from that intent
		// by hand.
		return Robolectric.buildActivity(IPCArticleMetaInfoActivity.class, shadowOf(listing).getNextStartedActivity()).setup().get();
	}

	/** Holds the first download's request to the store until the latch is opened, as a slow network would. */
	private static CountDownLatch holdFirstDownload() {
		CountDownLatch hold = new CountDownLatch(1);
		// Every proxy lookup waits on the latch for up to 20 seconds and then delegates to the
		// previous default selector. Once the latch opens, later lookups pass without waiting.
		ProxySelector routed = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				try {
					// An interrupt while held fails the test. A timeout lets the request go on,
					// because the await result is ignored.
					hold.await(20, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
				return routed.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		return hold;
	}

	private static Button button(IPCArticleMetaInfoActivity page) {
		return page.findViewById(R.id.btn_read_full_article);
	}

	@Test
	public void downloadsOneArticleFromItsPageAndCancelsAWaitingOne() throws Exception {
		issue();
		Storage storage = store.storage();
		// Download all queues both articles before the page opens, so the second article's button
		// reads Waiting.
		listing.findViewById(R.id.downloadAll).performClick();
		IPCArticleMetaInfoActivity page = page(1);
		assertEquals("Shareholder Remedies", ((TextView) page.findViewById(R.id.tv_article_title)).getText().toString());
		// The author text is trimmed before comparing, and its " , " separator is matched as the
		// page formats it.
		assertEquals("Author , F. Expert", ((TextView) page.findViewById(R.id.tv_article_author)).getText().toString().trim());
		// The abstract is loaded into the web view as data with a base URL, so that call's data is
		// searched.
		assertTrue(shadowOf((WebView) page.findViewById(R.id.webview_article)).getLastLoadDataWithBaseURL().data.contains("A survey of remedies"));
		assertEquals("Waiting", button(page).getText().toString());

		// waiting behind the first article, the second is cancelled
		CountDownLatch network = holdFirstDownload();
		// Running the queue starts the first article's download, which blocks in the proxy and
		// leaves 10522 waiting behind it.
		store.runArticleDownloads();
		button(page).performClick();
		// Tapping the Waiting button asks for confirmation. Its positive button cancels, and after
		// the looper drains, 10522 is at status 7 while 10521 is still held.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(7, storage.getBookshelfItem("10522").getDownloadStatus());
		// Opening the latch lets 10521 finish at status 2, and the cancelled article's button then
		// reads Download.
		network.countDown();
		JournalStore.await(() -> storage.getBookshelfItem("10521").getDownloadStatus() == 2, "the first article");
		assertEquals("Download", button(page).getText().toString());

		// then downloaded from its page
		button(page).performClick();
		// The tap queues the article at once and shows Waiting, but it is only fetched when the
		// queued intents run.
		assertEquals("Waiting", button(page).getText().toString());
		store.runArticleDownloads();
		JournalStore.await(() -> "Read full article".equals(button(page).getText().toString()), "the download");
		assertEquals(2, storage.getBookshelfItem("10522").getDownloadStatus());
		assertTrue(new File(client.getBooksCacheDirectory(), "1001/10522/OEBPS/content.opf").exists());
	}

	@Test
	public void readsADownloadedArticleInThePdfOrTheEpubReader() throws Exception {
		issue();
		listing.findViewById(R.id.downloadAll).performClick();
		store.runArticleDownloads();
		Storage storage = store.storage();
		JournalStore.await(() -> storage.getBookshelfItem("10521").getDownloadStatus() == 2
				&& storage.getBookshelfItem("10522").getDownloadStatus() == 2, "the downloads");

		// Row 0 is the PDF article. Its read button starts PDFTronMainActivity with the book id
		// and the key in BK_string.
		IPCArticleMetaInfoActivity pdf = page(0);
		button(pdf).performClick();
		Intent read = shadowOf(pdf).getNextStartedActivity();
		assertEquals(PDFTronMainActivity.class.getName(), read.getComponent().getClassName());
		assertEquals("10521", read.getStringExtra("ReaderConstants.BOOK_ID"));
		assertEquals(LocalStore.encKey(), read.getStringExtra("BK_string"));
		// PDFTronMainActivity in turn starts the viewer. That intent is taken from the
		// application's started activities and built, and the opened document must have both
		// pages.
		Robolectric.buildActivity(PDFTronMainActivity.class, read).setup();
		Intent viewer = shadowOf(store.app).getNextStartedActivity();
		CompleteReaderPDFViewCtrl pages = Robolectric.buildActivity(ViewerActivity.class, viewer).setup().get()
				.findViewById(com.zendanor.client.android.bookstore.reader.R.id.pdfviewctrl);
		assertEquals(2, pages.getDoc().getPageCount());

		// Row 1 is the EPUB article, which goes to ReaderActivity under app.bookid. The open
		// counts as done when the progress view becomes INVISIBLE, and the reader must then have
		// started an activity whose class name contains Reader.
		IPCArticleMetaInfoActivity epub = page(1);
		button(epub).performClick();
		read = shadowOf(epub).getNextStartedActivity();
		assertEquals(ReaderActivity.class.getName(), read.getComponent().getClassName());
		assertEquals("10522", read.getStringExtra("app.bookid"));
		ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, read).setup().get();
		JournalStore.await(() -> reader.findViewById(com.zendanor.client.android.bookstore.reader.R.id.bookOpenProgress).getVisibility() == View.INVISIBLE, "the article opened");
		assertTrue(shadowOf(store.app).getNextStartedActivity().getComponent().getClassName().contains("Reader"));
	}
}
