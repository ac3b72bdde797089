package com.zendanor.client.android.bookstore.reader.activity;

import static com.zendanor.client.android.bookstore.reader.PageShadow.scripts;
import static com.zendanor.client.android.bookstore.reader.PageShadow.sentSince;
import static com.zendanor.client.android.bookstore.reader.ReaderStore.assertChapter;
import static com.zendanor.client.android.bookstore.reader.ReaderStore.bridge;
import static com.zendanor.client.android.bookstore.reader.ReaderStore.page;
import static com.zendanor.client.android.bookstore.reader.ReaderStore.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.LocalStore;
import com.zendanor.client.android.bookstore.reader.PageShadow;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.ReaderStore;
import com.zendanor.client.android.bookstore.reader.commons.view.web.CustomWebView;
import com.zendanor.client.android.bookstore.reader.commons.view.web.JavaScriptInterface;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.provider.SQLLiteHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Reading a downloaded book in the EPUB reader. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class EPUPReaderTest {

	@Rule
	public ReaderStore store = new ReaderStore();

	private static void menu(EPUPReader reader, int item) {
		shadowOf(reader).clickMenuItem(item);
		settle();
	}

	private static boolean checked(EPUPReader reader, int item) {
		RoboMenu menu = new RoboMenu(reader);
		reader.onCreateOptionsMenu(menu);
		reader.onPrepareOptionsMenu(menu);
		return menu.findItem(item).isChecked();
	}

	private List<String> rows(String sql) {
		List<String> rows = new ArrayList<String>();
		Cursor cursor = new SQLLiteHelper(store.app, ReaderStore.BOOK).getReadableDatabase().rawQuery(sql, new String[] {ReaderStore.BOOK});
		while (cursor.moveToNext()) {
			rows.add(cursor.getString(0) + " " + cursor.getString(1) + " " + cursor.getString(2));
		}
		cursor.close();
		return rows;
	}

	@Test
	public void pagesThroughTheChaptersAndFollowsALink() throws Exception {
		EPUPReader reader = store.open(store.downloaded());
		CustomWebView page = page(reader);
		assertChapter("ch1.xhtml", page);

		menu(reader, R.id.epub_menu_next);
		assertChapter("ch2.xhtml", page);
		assertEquals(store.page("ch2.xhtml"), ReaderStore.chapter(page));
		// the notes are out of the reading order
		menu(reader, R.id.epub_menu_next);
		assertChapter("ch3.xhtml", page);
		int sent = scripts.size();
		menu(reader, R.id.epub_menu_previous);
		assertChapter("ch2.xhtml", page);
		assertTrue(sentSince(sent, "gotoLast()"));

		sent = scripts.size();
		String link = ReaderStore.chapterUrl(page).replace("ch2.xhtml", "ch1.xhtml#revoke");
		assertTrue(page.webViewClient.shouldOverrideUrlLoading(page, link));
		settle();
		assertChapter("ch1.xhtml", page);
		assertEquals(store.page("ch1.xhtml"), ReaderStore.chapter(page));
		assertTrue(sentSince(sent, "gotoAnchor('#revoke')"));
		// the chapter after a jump gets the reader's scripts again
		sent = scripts.size();
		menu(reader, R.id.epub_menu_next);
		assertTrue(sentSince(sent, "addJavascript('0')"));
	}

	@Test
	public void theContentsOpenAnEntryAndTheEnhancedContentsAreInTheDatabase() throws Exception {
		EPUPReader reader = store.open(store.downloaded());
		shadowOf(reader).clickMenuItem(R.id.epub_menu_contents);
		AlertDialog contents = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter entries = contents.getListView().getAdapter();
		assertEquals(4, entries.getCount());
		TextView entry = (TextView) entries.getView(1, null, contents.getListView()).findViewById(R.id.toc_item_chapter_name);
		assertEquals("Revoking an offer", entry.getText().toString().trim());

		menu(reader, R.id.epub_menu_next);
		int sent = scripts.size();
		shadowOf(contents).clickOnItem(1);
		settle();
		assertChapter("ch1.xhtml", page(reader));
		assertTrue(sentSince(sent, "gotoAnchor('#revoke')"));

		assertEquals("[a1 0 null, a2 1 a1]", rows("SELECT navId, level, parentNavId FROM navPoint WHERE bookId = ?").toString());
		assertEquals("[m1 IMG a1]", rows("SELECT mediaId, type, navId FROM mediaPoint WHERE bookId = ?").toString());
		assertEquals("[m1 images/fig.png The offer, signed]", rows("SELECT mediaId, src, caption FROM mediaPath WHERE bookId = ?").toString());
	}

	/** What the paged page reports after laying out a chapter of five pages, at the given page. */
	private static void laidOutInPages(CustomWebView page, String currentPage) {
		JavaScriptInterface bridge = bridge(page);
		bridge.setPageCount("5", "400", "800", "2000");
		bridge.setCurrentpage(currentPage);
		bridge.getBookmarkMarkCollection("2000", "400");
	}

	@Test
	public void bookmarksAPageSeesItMarkedAndRemovesIt() throws Exception {
		EPUPReader reader = store.open(store.downloaded());
		menu(reader, R.id.epub_menu_pages);
		assertTrue(sentSince(0, "pagination(2)"));
		laidOutInPages(page(reader), "2");
		LocalStore.await(() -> !checked(reader, R.id.epub_menu_bookmark) && reader.bookmarkUtil.isPageBookmarked("Page 0") == false, "the page");

		menu(reader, R.id.epub_menu_bookmark);
		List<EpubSelectionItem> marks = store.storage().getAllEpubBookmarks(ReaderStore.BOOK);
		assertEquals(1, marks.size());
		assertEquals("ch1", marks.get(0).getOpfId());
		assertEquals(0.4f, Float.parseFloat(marks.get(0).getSelectionRange()), 0.0001f);

		// the chapter loaded again, at another page and then at the marked one
		menu(reader, R.id.epub_menu_pages);
		laidOutInPages(page(reader), "3");
		LocalStore.await(() -> reader.bookmarkUtil.isPageBookmarked("Page 2"), "the chapter's bookmarks");
		assertFalse(checked(reader, R.id.epub_menu_bookmark));
		menu(reader, R.id.epub_menu_previous);
		assertTrue(checked(reader, R.id.epub_menu_bookmark));

		menu(reader, R.id.epub_menu_bookmark);
		assertFalse(checked(reader, R.id.epub_menu_bookmark));
		assertTrue(store.storage().getAllEpubBookmarks(ReaderStore.BOOK).isEmpty());
	}

	@Test
	public void themeTextSizeAndAlignmentReachThePage() throws Exception {
		EPUPReader reader = store.open(store.downloaded());
		int sent = scripts.size();
		menu(reader, R.id.epub_menu_night);
		assertTrue(sentSince(sent, "addTheme('2')"));
		assertTrue(sentSince(sent, "display('2')"));
		assertTrue(sentSince(sent, "setCSSRule('body','background-color:#000000 !important;color:#ffffff !important')"));
		sent = scripts.size();
		menu(reader, R.id.epub_menu_larger);
		assertTrue(sentSince(sent, "setCSSRule('body','font-size:110% !important')"));
		menu(reader, R.id.epub_menu_justify);
		assertTrue(checked(reader, R.id.epub_menu_justify));
		assertTrue(sentSince(sent, "setCSSRule('p','text-align:justify !important')"));
	}
}
