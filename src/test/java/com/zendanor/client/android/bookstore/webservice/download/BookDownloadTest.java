package com.zendanor.client.android.bookstore.webservice.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.LocalStore;
import com.zendanor.client.android.bookstore.asynctask.DownloadConfig;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.SecurityProvider;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Book downloads through BookDownloadService1, from the local store server. */
@RunWith(RobolectricTestRunner.class)
public class BookDownloadTest {

	static final String PAGE = "<html><body><p>Offer and acceptance.</p></body></html>";

	@Rule
	public LocalStore store = new LocalStore();

	@Test
	public void downloadsAndExtractsAProtectedEpubAskedForByBroadcast() throws Exception {
		store.epub("101", PAGE);
		store.shelf("{\"id\": \"101\", \"encKey\": \"" + LocalStore.encKey() + "\"}");
		BookstoreClient client = store.signedIn();
		client.doSyncMyBookShelf(null);
		List<String> finished = new ArrayList<String>();
		BookDownloadService1.registerListener(new BookFileDownloadListner() {
			public void onBookDownloadStart(int status, long progress, String bookId) {
			}

			public void onBookDownloadFinished(int status, int reason, String bookId) {
				finished.add(bookId);
			}

			public void onBookDownloadError(String bookId, String error) {
			}

			public void onProgressupdate(int status, long progress, String bookId) {
			}

			public void fileSpaceNotAvailbale(int status, ShelfItem item) {
			}
		});

		// the catalogue screens send the catalogue item
		store.app.sendBroadcast(new Intent("com.zendanor.ebindia.android.bookstore.downloadbook")
				.putExtra("book.id", store.storage().getCatalogBook("101")));
		shadowOf(Looper.getMainLooper()).idle();
		store.runStartedService();
		LocalStore.await(() -> finished.contains("101"), "the download");

		assertEquals(2, store.storage().getBookshelfItem("101").getDownloadStatus());
		File book = new File(client.getBooksCacheDirectory(), "1001/101");
		assertTrue(FileUtils.readFileToString(new File(book, "OEBPS/content.opf"), StandardCharsets.UTF_8).contains("Law of Contracts"));
		File page = new File(book, "OEBPS/text/ch1.xhtml");
		assertNotEquals(PAGE, FileUtils.readFileToString(page, StandardCharsets.UTF_8));
		String key = SecurityProvider.getSecurityModule(store.app, 0)
				.decryptUserId(GoogleVersionPreferences.getGoogleAppVersion(store.app).getUniqueBookIdentifier("101"));
		assertEquals(PAGE, DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(page.getPath(), store.app, key));
	}

	@Test
	public void refusedUnreadableAndCancelledDownloadsEndWithoutABook() throws Exception {
		store.write("books/s1.epub", "not a zip");
		store.epub("101", PAGE);
		store.shelf("{\"id\": \"101\", \"encKey\": \"" + LocalStore.encKey() + "\"}", "{\"id\": \"s1\", \"format\": 7, \"encKey\": \"" + LocalStore.encKey() + "\"}");
		BookstoreClient client = store.signedIn();
		client.doSyncMyBookShelf(null);
		Storage storage = store.storage();
		ShelfItem notOwned = new ShelfItem();
		notOwned.setId("102");
		notOwned.setFormat(8);
		storage.addBookshelfBook(notOwned);

		store.download("102");
		LocalStore.await(() -> storage.getBookshelfItem("102").getDownloadStatus() == 6, "the refusal");
		assertEquals("102", store.lastBroadcast("com.zendanor.ebindia.android.bookstore.refresh.urlnotfound").getStringExtra("ItemId"));

		store.download("s1");
		LocalStore.await(() -> store.broadcasts("unzippingerror") == 1, "the extraction failure");
		assertEquals(7, storage.getBookshelfItem("s1").getDownloadStatus());
		LocalStore.await(() -> "refreshupdate".equals(
				store.lastBroadcast("com.zendanor.ebindia.android.bookstore.refresh.ui").getStringExtra("refresh")), "the refresh");

		store.download("101");
		assertTrue(BookDownloadService1.cancelDownloading("101"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Thread.sleep(1000);
		assertFalse(new File(client.getBooksCacheDirectory(), "1001/101").exists());
		assertNotEquals(2, storage.getBookshelfItem("101").getDownloadStatus());
	}

	@Test
	public void deletesADownloadedBooksFileFolderAndImageShelf() throws Exception {
		BookstoreClient client = store.signedIn();
		store.shelf("{\"id\": \"101\"}");
		client.doSyncMyBookShelf(null);
		new DownloadConfig(store.app, client, "101").execute("101").get(20, TimeUnit.SECONDS);
		File file = new File(store.app.getExternalFilesDir(null), "Android/data/com.lexisnexis.lexread/ebooks/101.epub");
		FileUtils.writeStringToFile(file, "zip", StandardCharsets.UTF_8);
		File folder = new File(client.getBooksCacheDirectory(), "1001/101");
		FileUtils.writeStringToFile(new File(folder, "OEBPS/text/ch1.xhtml"), PAGE, StandardCharsets.UTF_8);
		store.storage().updateDownloadStatus("101", 2, 100, file.getPath());

		client.deleteBook("101", file.getPath(), false);
		assertEquals(7, store.storage().getBookshelfItem("101").getDownloadStatus());
		assertTrue(client.getChapterListForImageShelf("101").isEmpty());
		LocalStore.await(() -> !file.exists() && !folder.exists(), "the book's file and folder deleted");
	}
}
