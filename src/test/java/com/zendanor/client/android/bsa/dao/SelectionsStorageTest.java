/*
 * Stores highlights, notes, bookmarks and a PDF note for one book through the storage that
 * StorageFactory returns. It reads them back by chapter, by kind and by id, deletes one, and then
 * deletes the book. The book row is added first, and deleting it must remove every selection left
 * for it.
 */
package com.zendanor.client.android.bsa.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Highlights, notes and bookmarks through StorageFactory, the provider and the database. */
@RunWith(RobolectricTestRunner.class)
public class SelectionsStorageTest {

	/**
	 * Builds a selection for book b1 with server id 0 and status 1. The callers pass types 1, 2
	 * and 3 with the texts a highlight, a note and a bookmark.
	 */
	private static EpubSelectionItem selection(int type, String opfId, String text, String pdfSelectionId) {
		EpubSelectionItem item = new EpubSelectionItem();
		item.setBookId("b1");
		item.setSelectionType(type);
		item.setOpfId(opfId);
		item.setSelectionDisplayText(text);
		item.setPdfSelectionId(pdfSelectionId);
		item.setServerId(0);
		item.setStatus(1);
		return item;
	}

	@Test
	public void storesReadsAndDeletesSelections() {
		Storage storage = StorageFactory.getInstance(RuntimeEnvironment.getApplication()).getStorage();
		ShelfItem book = new ShelfItem();
		book.setId("b1");
		storage.addBookshelfBook(book);

		int highlight = storage.addEpubSelection(selection(1, "ch1", "a highlight", null));
		storage.addEpubSelection(selection(2, "ch1", "a note", null));
		storage.addEpubSelection(selection(3, "ch1", "a bookmark", null));
		storage.addEpubSelection(selection(1, "ch2", "elsewhere", null));
		storage.addPdfNotesAnnotation(selection(2, null, "pdf note", "1700000000000"));

		// ch1 holds three selections, but only two come back: the highlight and the note, without
		// the bookmark or the ch2 highlight. The highlight comes first and carries the id that
		// addEpubSelection returned.
		List<EpubSelectionItem> marked = storage.getAllEpubNotesAndHighlights("b1", "ch1");
		assertEquals(2, marked.size());
		assertEquals("a highlight", marked.get(0).getSelectionDisplayText());
		assertEquals(highlight, (int) marked.get(0).getSelectionId());
		assertEquals("a bookmark", storage.getAllBookMarksForEpub("b1", "ch1").get(0).getSelectionDisplayText());
		// The PDF note is looked up by its pdfSelectionId, passed as a long rather than the stored
		// string.
		assertEquals("pdf note", storage.getPDFSelectionItemfromTable(1700000000000L).getSelectionDisplayText());

		storage.deleteEpubSelection(highlight);
		assertNull(storage.getEpubSelectionItemfromTable(highlight));
		// Five selections were stored and one was deleted, leaving four: the ch1 note and
		// bookmark, the ch2 highlight and the PDF note. So the per-book list includes PDF notes.
		assertEquals(4, storage.getAllEpubSelectionsForBook("b1").size());

		storage.deleteBookshelfBook("b1");
		assertTrue(storage.getAllEpubSelectionsForBook("b1").isEmpty());
	}
}
