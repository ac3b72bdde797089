/*
 * Runs DownloadConfig as an async task against the local store, waiting up to 20 seconds for each
 * result: first for book 101, then for 101 again, then for a malformed book 104. A null result
 * means the fetch succeeded, after which the client answers chapter-list and image-description
 * queries for 101 from the fetched data. A repeat fetch returns an exception whose message is
 * uptodate instead of null.
 */
package com.zendanor.client.android.bookstore.asynctask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.LocalStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** A book's image-shelf configuration fetched from the store. */
@RunWith(RobolectricTestRunner.class)
public class DownloadConfigTest {

	@Rule
	public LocalStore store = new LocalStore();

	@Test
	public void fetchesTheImageShelfAndLaterFindsItUpToDate() throws Exception {
		BookstoreClient client = store.client();

		assertNull(new DownloadConfig(store.app, client, "101").execute("101").get(20, TimeUnit.SECONDS));
		assertEquals(Collections.singletonList("chapter1"), client.getChapterListForImageShelf("101"));
		assertEquals("The parts of a contract.", client.getImageDescription("101", "fig1"));

		assertEquals("uptodate", new DownloadConfig(store.app, client, "101").execute("101").get(20, TimeUnit.SECONDS).getMessage());

		// An imageshelf document that is never closed makes the fetch for 104 return a non-null
		// error.
		store.write("imageshelf/104.xml", "<imageshelf><chapter id=\"chapter1\">");
		assertNotNull(new DownloadConfig(store.app, client, "104").execute("104").get(20, TimeUnit.SECONDS));
	}
}
