/*
 * Robolectric tests of catalogue sync. The client made by the store rule already holds the store's
 * catalogue and categories. A manual sync after the catalogue file changes must fetch only the
 * changed items and move the sync anchor, and startup must finish on an empty catalogue.
 */
package com.zendanor.client.android.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.zendanor.client.android.bookstore.listener.SyncListener;
import com.zendanor.client.android.bsa.dao.Storage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The catalogue and its categories synced from the store. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueSyncTest {

	@Rule
	public LocalStore store = new LocalStore();

	/**
	 * Reads the sync anchor from settings under its key; a changed value shows a sync recorded a
	 * new point.
	 */
	private String anchor() {
		return store.storage().getSettings("app.catlogs.syncanchor").get("app.catlogs.syncanchor");
	}

	@Test
	public void syncsTheCatalogueAtStartAndLaterOnlyWhatChanged() throws Exception {
		BookstoreClient client = store.client();
		Storage storage = store.storage();
		assertEquals(5, storage.getCatalogsCount());
		assertEquals("Tax Tables 2024", storage.getCatalogBook("102").getName());
		assertEquals(3, storage.getCategories().size());
		String first = anchor();
		assertNotNull(first);

		store.write("catalogue.json", "[{\"id\": \"102\", \"name\": \"Tax Tables 2025\", \"format\": 8},"
				+ " {\"id\": \"106\", \"name\": \"Trusts\", \"format\": 7, \"categories\": \"1\"}]");
		List<Integer> received = new ArrayList<Integer>();
		// The listener records each receiving progress; the highest must be 2, one per changed
		// item, with 102 renamed and 106 added.
		client.manualCatalogSync(new SyncListener() {
			@Override
			public void receivingItems(int total, int progress, String text) {
				received.add(progress);
			}

			@Override
			public void sendingItems(int count, int total, String text) {
			}
		});
		assertEquals(2, (int) java.util.Collections.max(received));
		// The 5 earlier books plus the new 106 make 6.
		assertEquals(6, storage.getCatalogsCount());
		assertEquals("Tax Tables 2025", storage.getCatalogBook("102").getName());
		assertNotEquals(first, anchor());
	}

	@Test
	public void startsUpOnAnEmptyCatalogue() throws Exception {
		store.write("catalogue.json", "[]");
		// getInstance runs on its own thread, so a blocked startup shows as a live thread after
		// the 10 s join instead of a hung test.
		Thread start = new Thread(() -> BookstoreClient.getInstance(store.app));
		start.start();
		start.join(10000);
		assertFalse("the client waits for a first page that never comes", start.isAlive());
	}
}
