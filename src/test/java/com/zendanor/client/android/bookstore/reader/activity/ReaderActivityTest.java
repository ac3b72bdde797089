/*
 * Opens EPUB books through the ReaderStore rule and checks what ReaderActivity hands to the reader
 * it starts. Saved shared preferences and the navigation setting fill the reader intent's chapter,
 * percent and mode. The OPF's version and rendition:layout choose between EPUB3Reader and
 * EPUPReader. A book not on the device, or one missing its container, ends in an alert. A back
 * press during parsing keeps any reader from starting.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.zendanor.android.commons.AWSEvents;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.reader.PageShadow;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.ReaderStore;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

/** Opening a book from the shelf: the hand-off to the reader, and the alerts when it can't be opened. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class ReaderActivityTest {

	@Rule
	public ReaderStore store = new ReaderStore();

	@Test
	public void opensADownloadedBookWhereTheReaderLeftItWithItsChapterDecrypted() throws Exception {
		ShelfItem book = store.downloaded();
		// The assertions below read this saved value back as chapter index 1 and last percent
		// "0.5". The navigation setting 2 becomes Reader_Mode 2.
		store.app.getSharedPreferences("EpubBookSettings", 0).edit().putString(book.getId(), "1@ch2@0.5").commit();
		GoogleVersionPreferences.getGoogleAppVersion(store.app).setEpubNavigationSetting(book.getId(), 2);

		EPUPReader reader = store.open(book);

		Intent handedOn = reader.getIntent();
		assertEquals("Law of Contracts", handedOn.getStringExtra("book_title"));
		assertEquals(1, handedOn.getIntExtra("chapter_index", 0));
		assertEquals("0.5", handedOn.getStringExtra("last_percent"));
		assertEquals(2, handedOn.getIntExtra("Reader_Mode", 1));
		assertEquals(book.getId(), reader.shelfItem.getId());
		File stored = new File(store.bookFolder(), "OEBPS/text/ch2.xhtml");
		// The chapter file on disk differs from the plain page, while the page the reader loads
		// equals it, so decryption happens only for display.
		assertNotEquals(store.page("ch2.xhtml"), FileUtils.readFileToString(stored, "UTF-8"));
		assertEquals(store.page("ch2.xhtml"), ReaderStore.chapter(ReaderStore.page(reader)));
		// Searching from index 0 covers every script sent since the test began.
		assertTrue(PageShadow.sentSince(0, "pagination(2)"));
		assertTrue(PageShadow.sentSince(0, "getBookmarkPoint('0.5')"));
	}

	@Test
	public void aPrePaginatedEpub3GoesToTheFixedLayoutReaderAndAReflowableOneToTheOther() throws Exception {
		ShelfItem book = store.downloaded();
		File opf = new File(store.bookFolder(), "OEBPS/content.opf");
		// Raises the OPF to version 3.0 and drops the advancetoc item; the layout meta is then
		// added before </metadata>.
		String epub3 = FileUtils.readFileToString(opf, "UTF-8").replace("version=\"2.0\"", "version=\"3.0\"")
				.replace("<item id=\"advancetoc\" href=\"adv.ncx\" media-type=\"application/xml\"/>", "");
		FileUtils.writeStringToFile(opf, epub3.replace("</metadata>", "<meta property=\"rendition:layout\">pre-paginated</meta></metadata>"), "UTF-8");
		EPUPReader fixed = store.open(book);
		assertEquals(EPUB3Reader.class, fixed.getClass());
		// The fixed-layout reader's page uses a wide viewport.
		assertTrue(ReaderStore.page(fixed).getSettings().getUseWideViewPort());
		assertEquals(store.page("ch1.xhtml"), ReaderStore.chapter(ReaderStore.page(fixed)));

		// The same OPF is rewritten as reflowable and the same book reopened; the reader's class
		// must then be EPUPReader exactly.
		FileUtils.writeStringToFile(opf, epub3.replace("</metadata>", "<meta property=\"rendition:layout\">reflowable</meta></metadata>"), "UTF-8");
		assertEquals(EPUPReader.class, store.open(book).getClass());
	}

	@Test
	public void aBookNotOnTheDeviceOrWithoutItsContainerGivesItsAlertAndIsCleared() throws Exception {
		BookstoreClient client = store.signedIn();
		// A shelf entry for 101 with no download behind it.
		store.shelf("{\"id\": \"101\"}");
		client.doSyncMyBookShelf(null);
		ShelfItem book = store.storage().getBookshelfItem("101");

		// The alert says the book is not available, and OK finishes the activity.
		ReaderActivity missing = store.openFromShelf(book);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(store.app.getString(R.string.book_not_available), shadowOf(alert).getMessage());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(missing.isFinishing());

		// extracted once, but its container is gone: on a first read the folder is cleared
		assertTrue(new File(store.bookFolder(), "OEBPS").mkdirs());
		store.openFromShelf(book);
		alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(store.app.getString(R.string.book_open_error), shadowOf(alert).getMessage());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(store.bookFolder().exists());
	}

	@Test
	public void backWhileTheBookIsParsedOpensNoReader() throws Exception {
		ShelfItem book = store.downloaded();
		ReaderActivity loading;
		// the parse waits at AWSEvents.getInstance, in parseBook, until back has been pressed
		synchronized (AWSEvents.class) {
			// While this thread holds the AWSEvents class monitor, the parse thread blocks. The
			// wait looks for a BLOCKED thread with parseBook on its stack, so back is pressed
			// mid-parse, and leaving the block lets the parse go on.
			loading = Robolectric.buildActivity(ReaderActivity.class, ReaderStore.shelfIntent(store.app, book)).setup().get();
			ReaderStore.await(() -> Thread.getAllStackTraces().entrySet().stream().anyMatch(thread -> thread.getKey().getState() == Thread.State.BLOCKED
					&& Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getMethodName().equals("parseBook"))), "the parse");
			loading.onBackPressed();
		}
		// The retained instance is the parse task. Once it finishes, no activity must have been
		// started.
		AsyncTask<?, ?, ?> parse = (AsyncTask<?, ?, ?>) loading.onRetainNonConfigurationInstance();
		ReaderStore.await(() -> parse.getStatus() == AsyncTask.Status.FINISHED, "the parse's end");
		assertNull(shadowOf(store.app).getNextStartedActivity());
	}
}
