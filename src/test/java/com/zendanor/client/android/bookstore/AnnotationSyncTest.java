/*
 * Robolectric test of annotation sync with the local store. Local bookmarks, highlights and notes
 * of an EPUB and a PDF book are uploaded until each has a server id. Records posted as if from
 * another device of the same user are then pulled in by a second sync. Syncs run in the
 * background, so every step waits on the stored items.
 */
package com.zendanor.client.android.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.platform.api.task.PostRequest;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Bookmarks, highlights and notes synced both ways with the store, for an EPUB and a PDF book. */
@RunWith(RobolectricTestRunner.class)
public class AnnotationSyncTest {

	@Rule
	public LocalStore store = new LocalStore();

	/**
	 * A local selection not yet uploaded, with server id 0 and updated false, the two marks synced
	 * looks for; chapter id ch1 and status 1.
	 */
	private static EpubSelectionItem selection(String bookId, int type, String range, String pageTag, String text) {
		EpubSelectionItem item = new EpubSelectionItem();
		item.setBookId(bookId);
		item.setSelectionType(type);
		item.setSelectionRange(range);
		item.setPageTag(pageTag);
		item.setSelectionDisplayText(text);
		item.setOpfId("ch1");
		item.setServerId(0);
		item.setStatus(1);
		item.setUpdated(false);
		return item;
	}

	/**
	 * True only when the list has exactly count items and each has a server id above 0 and the
	 * updated mark; an extra or half-synced item keeps it false.
	 */
	private static boolean synced(List<EpubSelectionItem> items, int count) {
		int synced = 0;
		for (EpubSelectionItem item : items)
			synced += item.getServerId() > 0 && item.getUpdated() ? 1 : 0;
		return synced == count && items.size() == count;
	}

	/** What another device of the same user uploads. */
	private void otherDevice(String path, String container, String record) throws Exception {
		// Posts userId 1001 with the record under container.insertRecord straight to the store's
		// port, without the client.
		new PostRequest("http://127.0.0.1:" + store.port + path, new JSONObject("{\"userId\": \"1001\", \"" + container
				+ "\": {\"insertRecord\": [" + record + "]}}"), null).execute();
	}

	@Test
	public void syncsEpubAndPdfAnnotationsBothWays() throws Exception {
		BookstoreClient client = store.signedIn();
		store.shelf("{\"id\": \"101\"}", "{\"id\": \"102\"}");
		client.doSyncMyBookShelf(null);
		ShelfItem epub = client.getShelfItem("101");
		ShelfItem pdf = client.getShelfItem("102");
		client.addEpubSelection(selection("101", 3, "/4/2", null, null));
		client.addEpubSelection(selection("101", 1, "r1", null, "acceptance"));
		client.addPdftronBookmark(selection("102", 3, null, "Page 4", null));
		client.addPdfNotesAnnotation(selection("102", 2, "(1.0, 2.0, 3.0, 4.0)", "4", "check the rate"));

		// The EPUB and PDF books sync through separate calls, each awaited until both of its
		// selections are marked synced.
		client.syncOfflineServices(epub);
		LocalStore.await(() -> synced(client.getAllEpubSelectionsForBook("101"), 2), "the EPUB upload");
		client.syncOfflineServicesPDF(pdf);
		LocalStore.await(() -> synced(client.getAllEpubSelectionsForBook("102"), 2), "the PDF upload");

		otherDevice("/api/v2.0/epub/syncOfflineHighlights", "highlights", "{\"damsId\": \"101\", \"type\": \"N\", \"highlightValue\": \"r2\","
				+ " \"highlightText\": \"consideration\", \"noteText\": \"see chapter 2\", \"colorCode\": \"blue\", \"opfId\": \"ch2\"}");
		otherDevice("/webcall/syncofflineusernotes", "notes", "{\"damsId\": \"102\", \"noteXcoordinate\": \"5\", \"noteYcoordinate\": \"6\","
				+ " \"notePageWidth\": \"7,8\", \"notePageNumber\": \"9\", \"noteDescription\": \"from the tablet\"}");
		// The second sync of each book must bring the other device's record down, raising each
		// count to 2.
		client.syncOfflineServices(epub);
		LocalStore.await(() -> client.getAllEpubNotesAndHighlights("101").size() == 2, "the EPUB download");
		client.syncOfflineServicesPDF(pdf);
		LocalStore.await(() -> client.getAllPdfNotesForBook("102").size() == 2, "the PDF download");

		EpubSelectionItem note = client.getAllEpubSelectionsForBook("101", EpubSelectionItem.SELECTION_TYPE_NOTE).get(0);
		assertEquals("see chapter 2", note.getSelectionNotes());
		assertEquals("blue", note.getSelectionColor());
		assertTrue(note.getServerId() > 0);
		// the page marks it, and the notebook jumps to it, by the tag the reader gives its own notes
		assertEquals("dt" + note.getSelectionId(), note.getPageTag());
		EpubSelectionItem pdfNote = client.getAllPdfNotesForBook("102").get(1);
		// The downloaded note sits at index 1 after the local one; its range comes from x 5, y 6
		// and the width field 7,8 split at the comma, giving (5, 6, 7, 8).
		assertEquals("(5, 6, 7, 8)", pdfNote.getSelectionRange());
		assertEquals("from the tablet", pdfNote.getSelectionDisplayText());
	}
}
