/*
 * Drives the EPUB notebook end to end under Robolectric. Selections are written straight into the
 * store's storage, and the notebook is built from the exact intent the reader's menu started for a
 * result. Its list is checked tab by tab as colour filters, search text and edit-mode deletes are
 * applied, always by waiting on the adapter's row count. The notebook's outcome is handed back to
 * the reader by hand through receiveResult. The scripts PageShadow recorded after that show how
 * the chapter was redrawn or which highlight it jumped to.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import static com.zendanor.client.android.bookstore.reader.PageShadow.scripts;
import static com.zendanor.client.android.bookstore.reader.PageShadow.sentSince;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.LocalStore;
import com.zendanor.client.android.bookstore.reader.PageShadow;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.ReaderStore;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The EPUB notebook, opened from the reader. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class NotebookActivityTest {

	@Rule
	public ReaderStore store = new ReaderStore();

	/**
	 * Saves one selection for ReaderStore.BOOK and returns its storage id. Every item gets range
	 * "3,12", status 1 and updated true.
	 */
	private int add(int type, String opfId, String color, String text, String notes, int serverId) {
		EpubSelectionItem item = new EpubSelectionItem();
		item.setBookId(ReaderStore.BOOK);
		item.setSelectionType(type);
		item.setOpfId(opfId);
		item.setSelectionRange("3,12");
		item.setSelectionColor(color);
		item.setSelectionDisplayText(text);
		item.setSelectionNotes(notes);
		item.setSelectionDisplayTitle(opfId);
		item.setSelectionCreationDate("0");
		item.setServerId(serverId);
		item.setStatus(1);
		item.setUpdated(true);
		// The id exists only once addEpubSelection returns, so the page tag "dt"+id is set
		// afterwards and saved with a second update. The later script assertions look for exactly
		// that tag.
		item.setSelectionId(store.storage().addEpubSelection(item));
		item.setPageTag("dt" + item.getSelectionId());
		store.storage().updateEpubSelection(item);
		return item.getSelectionId();
	}

	private static ListView list(NotebookActivity notebook) {
		return (ListView) notebook.findViewById(R.id.hlist);
	}

	/**
	 * Waits until the adapter reports exactly `rows` items. The count is also used in the
	 * description handed to the wait.
	 */
	private static void rows(NotebookActivity notebook, int rows) {
		LocalStore.await(() -> list(notebook).getAdapter().getCount() == rows, rows + " rows");
	}

	/**
	 * Has the adapter build row `row` with no recycled view, then reads the text of the TextView
	 * with id `view` inside it.
	 */
	private static String text(NotebookActivity notebook, int row, int view) {
		return ((TextView) list(notebook).getAdapter().getView(row, null, list(notebook)).findViewById(view)).getText().toString();
	}

	private static void tap(NotebookActivity notebook, int view) {
		notebook.findViewById(view).performClick();
	}

	@Test
	public void listsFiltersSearchesAndDeletesTheBooksSelectionsAndOpensOne() throws Exception {
		EPUPReader reader = store.open(store.downloaded());
		// A type 3 item with no colour or text: it is the single row of the tab shown first, and
		// it is titled "Consideration" rather than the "ch2" display title that add sets.
		add(3, "ch2", null, null, null, 0);
		// Two type 1 items make up the highlights tab and two type 2 items the notes tab. price
		// alone has a server id (7), which decides how it is deleted.
		int accepted = add(1, "ch1", "#dfbdf9", "once accepted", null, 0);
		int price = add(1, "ch2", "#78b4f3", "the price paid", null, 7);
		int revoked = add(2, "ch1", "#91ec88", "be revoked", "Before acceptance only", 0);
		add(2, "ch3", "#ff5b3b", "a breach", "Damages", 0);
		// The notebook is built from the intent the reader started for a result, so its result can
		// later be fed back against that same request.
		shadowOf(reader).clickMenuItem(R.id.epub_menu_notebook);
		Intent opened = shadowOf(reader).getNextStartedActivityForResult().intent;
		NotebookActivity notebook = Robolectric.buildActivity(NotebookActivity.class, opened).setup().get();
		rows(notebook, 1);
		assertEquals("Consideration", text(notebook, 0, R.id.B_title));

		tap(notebook, R.id.notebook_highlights);
		rows(notebook, 2);
		// hilight_color2 keeps only the #78b4f3 item.
		tap(notebook, R.id.hilight_color2);
		rows(notebook, 1);
		assertEquals("the price paid", text(notebook, 0, R.id.H_title));
		tap(notebook, R.id.hilight_color_all);
		rows(notebook, 2);
		((EditText) notebook.findViewById(R.id.notebook_search)).setText("accepted");
		rows(notebook, 1);
		// Tapping "all" again lists both highlights even though "accepted" is still in the search
		// box.
		tap(notebook, R.id.hilight_color_all);
		rows(notebook, 2);
		// In edit mode each row's H_delete marks its item; deletebutton then removes every marked
		// one.
		tap(notebook, R.id.editbutton);
		for (int row = 0; row < 2; row++) {
			list(notebook).getAdapter().getView(row, null, list(notebook)).findViewById(R.id.H_delete).performClick();
		}
		tap(notebook, R.id.deletebutton);
		rows(notebook, 0);
		// accepted, with server id 0, is gone from the table. price, with server id 7, stays with
		// status 0 and updated false.
		assertNull(store.storage().getEpubSelectionItemfromTable(accepted));
		EpubSelectionItem synced = store.storage().getEpubSelectionItemfromTable(price);
		assertEquals(0, (int) synced.getStatus());
		assertFalse(synced.getUpdated());
		// back in the reader without a pick, the chapter is laid again without the deleted highlight
		int sent = scripts.size();
		// RESULT_CANCELED with no data is the back-without-a-pick case. settle lets the chapter
		// reload finish before the scripts are read.
		shadowOf(reader).receiveResult(opened, Activity.RESULT_CANCELED, null);
		ReaderStore.settle();
		// Only scripts after `sent` count, so what the first layout sent is ignored. The surviving
		// note is re-applied with its range and tag.
		assertTrue(sentSince(sent, "Hilite.applyNoteFromXpath('3,12','dt" + revoked + "'"));
		assertFalse(sentSince(sent, "Hilite.applyHighlightFromXpath("));

		tap(notebook, R.id.notebook_notes);
		rows(notebook, 2);
		// hilight_color5 keeps only the #ff5b3b note, "Damages".
		tap(notebook, R.id.hilight_color5);
		rows(notebook, 1);
		assertEquals("Damages", text(notebook, 0, R.id.N_content));
		tap(notebook, R.id.hilight_color_all);
		rows(notebook, 2);
		((EditText) notebook.findViewById(R.id.notebook_search)).setText("acceptance");
		rows(notebook, 1);
		sent = scripts.size();
		// Tapping a row finishes the notebook. Its result code and intent are passed back, and the
		// reader opens revoked's chapter ch1 and jumps to its tag.
		shadowOf(list(notebook)).performItemClick(0);
		assertTrue(notebook.isFinishing());
		shadowOf(reader).receiveResult(opened, shadowOf(notebook).getResultCode(), shadowOf(notebook).getResultIntent());
		ReaderStore.settle();
		ReaderStore.assertChapter("ch1.xhtml", ReaderStore.page(reader));
		assertTrue(sentSince(sent, "gotoHighlightLink('dt" + revoked + "')"));
	}
}
