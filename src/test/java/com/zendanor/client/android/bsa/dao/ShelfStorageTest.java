/*
 * Fills the catalogue and shelf tables with three books and checks the paging, sorting, keyword
 * and filter arguments the screens pass, along with category counts and the category tree. A
 * second test checks that re-adding a synced shelf row updates its metadata but keeps its download
 * fields. A third checks that settings are absent until one is stored and that each key keeps one
 * value. Each test instance gets its storage field from StorageFactory.
 */
package com.zendanor.client.android.bsa.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.Category;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** Shelf and catalogue rows and categories, listed and counted as the screens ask for them. */
@RunWith(RobolectricTestRunner.class)
public class ShelfStorageTest {

	private final Storage storage = StorageFactory.getInstance(RuntimeEnvironment.getApplication()).getStorage();

	/**
	 * Sets the fields that catalogue and shelf rows share. categories is a comma-separated id list
	 * such as 3,12, and the filters below match it by single id.
	 */
	private static <T extends CatalogItem> T book(T item, String id, String name, int format, String categories) {
		item.setId(id);
		item.setName(name);
		item.setFormat(format);
		item.setCategories(categories);
		return item;
	}

	private static List<String> names(List<? extends CatalogItem> items) {
		List<String> names = new ArrayList<String>();
		for (CatalogItem item : items)
			names.add(item.getName());
		return names;
	}

	@Test
	public void listsAndCountsWithTheScreensSortAndFilterCodes() {
		storage.addCatlogBooks(Arrays.asList(book(new CatalogItem(), "1", "Cicero", 7, "3,12"),
				book(new CatalogItem(), "2", "Atlas", 8, "12"), book(new CatalogItem(), "3", "Bede", 19, "40")));
		storage.addBookshelfBooks(Arrays.asList(book(new ShelfItem(), "1", "Cicero", 7, "3,12"),
				book(new ShelfItem(), "2", "Atlas", 8, "12"), book(new ShelfItem(), "3", "Bede", 19, "40")));
		// Only Atlas (id 2) is given status 2 and a file, so the downloaded and yet-to-download
		// queries below split on it.
		storage.updateDownloadStatus("2", 2, 100, "/books/2.pdf");

		// catalogue: (offset, page size, sort code, keyword, filter)
		assertEquals(Arrays.asList("Atlas", "Bede", "Cicero"), names(storage.getCatalogBooks(0, 20, Storage.SORTBY_TITLE_ASC, null, null)));
		// The title-ascending order is Atlas, Bede, Cicero, so offset 1 with page size 1 yields
		// only Bede.
		assertEquals(Arrays.asList("Bede"), names(storage.getCatalogBooks(1, 1, Storage.SORTBY_TITLE_ASC, null, null)));
		// Filter 12 keeps the books whose categories include 12: Cicero (3,12) and Atlas (12).
		// Descending order puts Cicero first.
		assertEquals(Arrays.asList("Cicero", "Atlas"), names(storage.getCatalogBooks(0, 20, Storage.SORTBY_TITLE_DESC, null, "12")));
		// Keyword ede matches Bede by part of its name, so the count is 1.
		assertEquals(1, storage.getCategoryCount(Storage.SORTBY_ALL, "ede", null));
		assertEquals(1, storage.getCategoryCount(Storage.SORTBY_DOWNLOADED, null, "two"));

		// shelf: (offset, issue count, page size, sort code, filter map, keyword, filter)
		assertEquals(Arrays.asList("Cicero", "Bede"), names(storage.getBookselfItemsNew(0, 0, 20, Storage.SORTBY_TITLE_DESC, null, null, "one")));
		HashMap<String, List<Integer>> map = new HashMap<String, List<Integer>>();
		map.put("format", Arrays.asList(7, 19));
		map.put("categories", Arrays.asList(3, 40));
		// With the map, format must be 7 or 19 and a category must be 3 or 40. Cicero (7; 3,12)
		// and Bede (19; 40) qualify, while Atlas (8; 12) does not.
		assertEquals(Arrays.asList("Bede", "Cicero"), names(storage.getBookselfItemsNew(0, 0, 20, Storage.SORTBY_TITLE_ASC, map, null, null)));
		assertEquals(Arrays.asList("Bede"), names(storage.getBookselfItems(0, 0, 20, Storage.SORTBY_ALL, null, "six")));
		assertEquals(2, storage.getShelfCategoryCount(Storage.SORTBY_YETTODOWNLOAD, null, "one"));

		Category parent = new Category();
		parent.setId("3");
		parent.setParentCategoryId("0");
		Category child = new Category();
		child.setId("12");
		child.setName("Tax");
		child.setParentCategoryId("3");
		storage.addCategories(Arrays.asList(parent, child));
		assertEquals("Tax", storage.getSubCategories("3").get(0).getName());
		// The deletecategory argument empties the whole table, removing parent and child alike.
		storage.deleteCategory("deletecategory");
		assertEquals(0, storage.getCategories().size());
	}

	@Test
	public void syncingABookAgainKeepsItsDownload() {
		storage.addBookshelfBook(book(new ShelfItem(), "7", "Old title", 7, null));
		storage.updateDownloadStatus("7", 2, 100, "/books/7.epub");
		// Re-adding row 7 through the batch call used for lists of rows must replace its name
		// while keeping status 2 and the file location set before.
		storage.addBookshelfBooks(Arrays.asList(book(new ShelfItem(), "7", "New title", 7, null)));

		ShelfItem stored = storage.getBookshelfItem("7");
		assertEquals("New title", stored.getName());
		assertEquals(2, stored.getDownloadStatus());
		assertEquals("/books/7.epub", stored.getDownloadedFileLocation());
	}

	@Test
	public void settingsAreAbsentUntilTheFirstIsStoredAndKeepOneValueAKey() {
		// Before any setting is stored, getAllSettings returns null, not an empty map.
		assertNull(storage.getAllSettings());
		storage.addSetting("server.url", "http://a/");
		// A second value for the same key replaces the first, so one entry remains and it holds
		// the later URL.
		storage.addSetting("server.url", "http://b/");
		assertEquals(1, storage.getAllSettings().size());
		assertEquals("http://b/", storage.getSettings("server.url").get("server.url"));
	}
}
