/*
 * Drives SearchDialog over the book's chapters by playing the page script's part. PageShadow logs
 * every script the page is sent, and asked counts exact repeats of one search call. searchCount
 * answers are fed back through ReaderStore.fromPage. Chapters are searched one at a time, so the
 * test waits for the nth request before giving the nth answer.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import static com.zendanor.client.android.bookstore.reader.PageShadow.scripts;
import static com.zendanor.client.android.bookstore.reader.PageShadow.sentSince;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.LocalStore;
import com.zendanor.client.android.bookstore.reader.PageShadow;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.ReaderStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** Searching the whole book. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class SearchDialogTest {

	@Rule
	public ReaderStore store = new ReaderStore();

	/**
	 * Counts matches over the whole log, not since a mark, so the count for a term rises by one
	 * with each chapter searched.
	 */
	private static int asked(String search) {
		return Collections.frequency(scripts, search);
	}

	@Test
	public void findsTheChaptersWithHitsAndOpensOneWithItsHitsMarked() throws Exception {
		EPUPReader reader = store.open(store.downloaded());
		shadowOf(reader).clickMenuItem(R.id.epub_menu_search);
		SearchDialog search = (SearchDialog) ShadowDialog.getLatestDialog();
		search.searchEditText.setText("consideration");
		search.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		LocalStore.await(() -> asked("search('consideration')") == 1, "the search of chapter 1");
		search.searchEditText.setText("offer");
		search.searchButton.performClick();
		ReaderStore.settle();
		// the page has one answer flag: the new search asks nothing until the one it replaced is answered
		assertEquals(0, asked("search('offer')"));
		// Answering the "consideration" search frees the flag, so the "offer" search starts at
		// chapter 1.
		ReaderStore.fromPage(() -> search.javaScript.searchCount("2"));
		// each chapter, loaded off screen, counts its hits as the page script does
		String[] hits = {"4", "1", "1", "0"};
		for (int chapter = 0; chapter < hits.length; chapter++) {
			int asking = chapter + 1;
			LocalStore.await(() -> asked("search('offer')") == asking, "the search of chapter " + asking);
			String count = hits[chapter];
			ReaderStore.fromPage(() -> search.javaScript.searchCount(count));
		}
		LocalStore.await(() -> search.searchButton.isEnabled(), "the search to end");

		// Answers 4, 1, 1 and 0 leave three rows, since the chapter with no hits is left out. Row
		// 1 is ch2, "Consideration", with "1 hit".
		assertEquals(3, SearchDialog.searchListView.getAdapter().getCount());
		View second = SearchDialog.searchListView.getAdapter().getView(1, null, SearchDialog.searchListView);
		assertEquals("Consideration", ((TextView) second.findViewById(android.R.id.text1)).getText().toString());
		assertEquals("1 hit", ((TextView) second.findViewById(android.R.id.text2)).getText().toString());
		int sent = scripts.size();
		shadowOf(SearchDialog.searchListView).performItemClick(1);
		ReaderStore.settle();
		ReaderStore.assertChapter("ch2.xhtml", ReaderStore.page(reader));
		// Opening the row loads ch2 and sends search1 to mark its hits.
		assertTrue(sentSince(sent, "search1('offer')"));
	}

	@Test
	public void aTermEndingInABackslashReachesThePageScriptWhole() throws Exception {
		EPUPReader reader = store.open(store.downloaded());
		shadowOf(reader).clickMenuItem(R.id.epub_menu_search);
		SearchDialog search = (SearchDialog) ShadowDialog.getLatestDialog();
		// The Java literal is offer's followed by one backslash. The page script must get
		// 'offer\'s\\', with the quote escaped and the backslash doubled, so the quoted argument
		// still closes after the term.
		search.searchEditText.setText("offer's\\");
		search.searchButton.performClick();
		for (int chapter = 1; chapter <= 4; chapter++) {
			int asking = chapter;
			LocalStore.await(() -> asked("search('offer\\'s\\\\')") == asking, "the search of chapter " + asking);
			// Each of the four chapters answers 0; the test only needs the search to finish.
			ReaderStore.fromPage(() -> search.javaScript.searchCount("0"));
		}
		LocalStore.await(() -> search.searchButton.isEnabled(), "the search to end");
	}
}
