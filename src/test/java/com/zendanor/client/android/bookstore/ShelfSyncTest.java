/*
 * Checks shelf syncing against the LocalStore rule's in-process server: each test signs in through
 * the shared client, writes the user's shelves.json, calls the client's sync and reads the results
 * back from Storage. The first test covers paging and removal, and the second follows a journal
 * down to its issues and one issue's articles.
 */
package com.zendanor.client.android.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The user's shelf and a journal's issues and articles synced from the store. */
@RunWith(RobolectricTestRunner.class)
public class ShelfSyncTest {

	@Rule
	public LocalStore store = new LocalStore();

	private static List<String> names(List<ShelfItem> items) {
		List<String> names = new ArrayList<String>();
		for (ShelfItem item : items)
			names.add(item.getName() + "|" + item.getProductType());
		return names;
	}

	@Test
	public void syncsALongShelfPageByPageAndDropsRemovedBooks() throws Exception {
		BookstoreClient client = store.signedIn();
		Storage storage = store.storage();
		List<String> entries = new ArrayList<String>();
		// Entry 101 carries no name or format, so the name asserted below must come from the
		// store's own data for that book; the loop adds 24 more, making 25 entries.
		entries.add("{\"id\": \"101\"}");
		for (int i = 2; i <= 25; i++)
			entries.add("{\"id\": \"s" + i + "\", \"name\": \"Book " + i + "\", \"format\": 7}");
		store.shelf(entries.toArray(new String[0]));

		client.doSyncMyBookShelf(null);
		// The first sync stores only 20 of the 25 entries; recursivebookdownload fetches the other
		// 5 in the background, which is why the count is awaited rather than asserted.
		assertEquals(20, storage.getBookselfItemsCount());
		assertEquals("Contract Law Basics", storage.getBookshelfItem("101").getName());
		client.recursivebookdownload();
		LocalStore.await(() -> storage.getBookselfItemsCount() == 25, "the rest of the shelf");

		// Dropping the first entry (101) and syncing again must remove that book locally and keep
		// the rest.
		store.shelf(entries.subList(1, entries.size()).toArray(new String[0]));
		client.doSyncMyBookShelf(null);
		assertNull(storage.getBookshelfItem("101"));
		assertNotNull(storage.getBookshelfItem("s25"));
	}

	@Test
	public void listsAJournalsIssuesAndAnIssuesArticles() throws Exception {
		BookstoreClient client = store.signedIn();
		store.shelf("{\"id\": \"105\"}");
		client.doSyncMyBookShelf(null);

		List<ShelfItem> issues = client.getAllIssueDetails(null, "105");
		// The newer issue comes first as CURRENT ISSUE, and the list read from Storage must match
		// it, so the client's call also stores the issues.
		assertEquals(List.of("Volume 12, Issue 2|CURRENT ISSUE", "Volume 12, Issue 1|BACK ISSUE"), names(issues));
		assertEquals(names(issues), names(store.storage().getIssuesBasedOnJournalId("105", store.app)));
		assertEquals("1", store.storage().getBookshelfItem("1052").getSubscribed());

		client.getAllArticleDetails(null, "1052");
		assertEquals(List.of("Directors' Duties Revisited|ARTICLE", "Shareholder Remedies|ARTICLE"),
				names(client.getArticlesBasedOnIssueId("1052", store.app)));
		assertEquals("105", client.getJournalFromIssueId("10521").getId());
	}
}
