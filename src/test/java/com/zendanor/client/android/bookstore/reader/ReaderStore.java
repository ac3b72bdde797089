package com.zendanor.client.android.bookstore.reader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.LocalStore;
import com.zendanor.client.android.bookstore.reader.activity.EPUPReader;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bookstore.reader.commons.view.web.CustomWebView;
import com.zendanor.client.android.bookstore.reader.commons.view.web.JavaScriptInterface;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;

import net.lingala.zip4j.core.ZipFile;

import org.apache.commons.io.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.time.Duration;

/**
 * The local store with the fixture book (test resources epub/reader, with the shelf's cover as
 * its picture) as book 101, and the reader opened on it as the shelf opens a book.
 */
public class ReaderStore extends LocalStore {

	public static final String BOOK = "101";

	@Override
	protected void before() throws Throwable {
		super.before();
		PageShadow.scripts.clear();
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** The book on the user's shelf, downloaded and extracted by the app's download service. */
	public ShelfItem downloaded() throws Exception {
		File source = new File(ReaderStore.class.getResource("/epub/reader").toURI());
		new File(data, "books").mkdirs();
		ZipFile zip = new ZipFile(new File(data, "books/" + BOOK + ".epub"));
		for (File file : FileUtils.listFiles(source, null, true)) {
			LocalStore.add(zip, source.toURI().relativize(file.toURI()).getPath(), FileUtils.readFileToByteArray(file));
		}
		LocalStore.add(zip, "OEBPS/images/fig.png", FileUtils.readFileToByteArray(new File(data, "covers/" + BOOK + ".png")));
		shelf("{\"id\": \"" + BOOK + "\", \"encKey\": \"" + encKey() + "\"}");
		BookstoreClient client = signedIn();
		client.doSyncMyBookShelf(null);
		download(BOOK);
		await(() -> storage().getBookshelfItem(BOOK).getDownloadStatus() == 2, "the download");
		return storage().getBookshelfItem(BOOK);
	}

	/** The intent the shelf opens an EPUB with. */
	public static Intent shelfIntent(Context context, ShelfItem item) {
		return new Intent(context, ReaderActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
				.putExtra("com.zendanor.ebindia.android.bookstore.reader.shelf", item).putExtra("app.bookid", item.getId())
				.putExtra("app.mybookshelfitem", item).putExtra("iv_string", (String) null).putExtra("key_string", (String) null)
				.putExtra("BK_string", item.getEncKey());
	}

	/** ReaderActivity opened on the book until its work is done. */
	public ReaderActivity openFromShelf(ShelfItem item) {
		ReaderActivity loading = Robolectric.buildActivity(ReaderActivity.class, shelfIntent(app, item)).setup().get();
		await(() -> loading.findViewById(R.id.bookOpenProgress).getVisibility() == View.INVISIBLE, "the book opened");
		return loading;
	}

	/** The reader ReaderActivity handed the book to, its chapter loaded. */
	public EPUPReader open(ShelfItem item) {
		openFromShelf(item);
		Intent handedOn = shadowOf(app).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends EPUPReader> reader = (Class<? extends EPUPReader>) classOf(handedOn);
		EPUPReader opened = Robolectric.buildActivity(reader, handedOn).setup().get();
		settle();
		return opened;
	}

	private static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the page's loads, the app's delayed steps after them and the highlight task. */
	public static void settle() {
		for (int i = 0; i < 3; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs a call of the page script on a thread of its own, as a WebView calls its bridges, then the app's steps after it. */
	public static void fromPage(Runnable call) {
		Thread page = new Thread(call);
		page.start();
		try {
			page.join();
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		settle();
	}

	public static CustomWebView page(EPUPReader reader) {
		return reader.mWebViewFragment.mWebview;
	}

	/** The page's TextSelection bridge, which the page script calls. */
	public static JavaScriptInterface bridge(WebView page) {
		return (JavaScriptInterface) ((PageShadow) Shadow.extract(page)).getJavascriptInterface("TextSelection");
	}

	/** The chapter last loaded into the page, as the page got it. */
	public static String chapter(WebView page) {
		return ((PageShadow) Shadow.extract(page)).getLastLoadDataWithBaseURL().data;
	}

	public static String chapterUrl(WebView page) {
		return ((PageShadow) Shadow.extract(page)).getLastLoadDataWithBaseURL().baseUrl;
	}

	public File bookFolder() {
		return new File(app.getExternalFilesDir(null), "Android/data/com.lexisnexis.lexread/book/" + UID + "/" + BOOK);
	}

	public String page(String name) throws Exception {
		return FileUtils.readFileToString(new File(ReaderStore.class.getResource("/epub/reader/OEBPS/text/" + name).toURI()), "UTF-8");
	}

	public static void assertChapter(String name, WebView page) {
		assertEquals(name, chapterUrl(page).substring(chapterUrl(page).lastIndexOf('/') + 1));
	}
}
