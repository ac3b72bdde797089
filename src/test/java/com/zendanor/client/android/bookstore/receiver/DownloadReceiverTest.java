/*
 * Checks that a broadcast naming a book, an image type and a cover URL makes the app fetch that
 * cover from the local store server and record where it saved it on the catalogue row. The test
 * then compares the saved file byte for byte with the file the server serves.
 */
package com.zendanor.client.android.bookstore.receiver;

import static org.junit.Assert.assertArrayEquals;

import android.content.Intent;
import android.net.Uri;

import com.zendanor.client.android.bookstore.LocalStore;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Cover images fetched on the screens' request. */
@RunWith(RobolectricTestRunner.class)
public class DownloadReceiverTest {

	@Rule
	public LocalStore store = new LocalStore();

	@Test
	public void downloadsACoverAskedForByBroadcast() throws Exception {
		store.client();
		store.app.sendBroadcast(new Intent("com.zendanor.ebindia.android.bookstore.downloadimage")
				.putExtra("download.book.id", "102").putExtra("catalog.image.type", 2)
				.putExtra("catalog.image.url", "http://127.0.0.1:" + store.port + "/covers/102.png"));

		// The fetch finishes off the test thread, so the row is polled until its medium image URI
		// is set. Only the path of that URI is used to find the saved file.
		LocalStore.await(() -> store.storage().getCatalogBook("102").getMediumImageURI() != null, "the cover");
		File cover = new File(Uri.parse(store.storage().getCatalogBook("102").getMediumImageURI()).getPath());
		assertArrayEquals(FileUtils.readFileToByteArray(new File(store.data, "covers/102.png")), FileUtils.readFileToByteArray(cover));
	}
}
