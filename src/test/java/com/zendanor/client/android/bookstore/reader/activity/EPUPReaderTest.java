/*
 * Opens the fixture book through ReaderStore and drives the EPUB reader the way a user and its
 * page would. Menu clicks stand for the user, and bridge calls run on their own thread through
 * fromPage stand for the page script. PageShadow records every script the app sends, so most
 * checks note scripts.size() before a step and then use sentSince to look for a script starting
 * with the expected text. settle runs the main looper after each step so page loads and delayed
 * work finish before anything is checked. Saved bookmarks, highlights, notes and enhanced contents
 * are read back from the app's storage and its per-book database.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import static com.zendanor.client.android.bookstore.reader.PageShadow.scripts;
import static com.zendanor.client.android.bookstore.reader.PageShadow.sentSince;
import static com.zendanor.client.android.bookstore.reader.ReaderStore.assertChapter;
import static com.zendanor.client.android.bookstore.reader.ReaderStore.bridge;
import static com.zendanor.client.android.bookstore.reader.ReaderStore.fromPage;
import static com.zendanor.client.android.bookstore.reader.ReaderStore.page;
import static com.zendanor.client.android.bookstore.reader.ReaderStore.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.LocalStore;
import com.zendanor.client.android.bookstore.reader.PageShadow;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.ReaderStore;
import com.zendanor.client.android.bookstore.reader.commons.view.web.CustomWebView;
import com.zendanor.client.android.bookstore.reader.commons.view.web.EnhanceJavaScriptInterface;
import com.zendanor.client.android.bookstore.reader.commons.view.web.JavaScriptInterface;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.provider.SQLLiteHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Reading a downloaded book in the EPUB reader. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class EPUPReaderTest {

	/**
	 * ReaderStore's setup clears the recorded scripts and grants the storage permissions before
	 * each test.
	 */
	@Rule
	public ReaderStore store = new ReaderStore();

	/**
	 * Settling after the click lets the chapter load and the app's delayed steps finish, so the
	 * next check sees their scripts.
	 */
	private static void menu(EPUPReader reader, int item) {
		shadowOf(reader).clickMenuItem(item);
		settle();
	}

	/**
	 * A fresh menu is built and prepared each time, so the check state reflects the reader's
	 * current state at the moment of the call.
	 */
	private static boolean checked(EPUPReader reader, int item) {
		RoboMenu menu = new RoboMenu(reader);
		reader.onCreateOptionsMenu(menu);
		reader.onPrepareOptionsMenu(menu);
		return menu.findItem(item).isChecked();
	}

	/**
	 * Binds the query's single ? to the book id and joins the first three columns of each row with
	 * spaces. A null column becomes the text null, as in "a1 0 null".
	 */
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
		// The book opens at its first chapter in reading order.
		EPUPReader reader = store.open(store.downloaded());
		CustomWebView page = page(reader);
		assertChapter("ch1.xhtml", page);

		menu(reader, R.id.epub_menu_next);
		assertChapter("ch2.xhtml", page);
		assertEquals(store.page("ch2.xhtml"), ReaderStore.chapter(page));
		// the notes are out of the reading order
		menu(reader, R.id.epub_menu_next);
		assertChapter("ch3.xhtml", page);
		// Noting the count makes sentSince look only at scripts sent by the next step.
		int sent = scripts.size();
		menu(reader, R.id.epub_menu_previous);
		assertChapter("ch2.xhtml", page);
		// Going back from ch3 sends gotoLast(), so reading continues at the end of ch2.
		assertTrue(sentSince(sent, "gotoLast()"));

		sent = scripts.size();
		// Builds a link to ch1's revoke anchor from the current chapter's own base URL, so it
		// points into the same book folder.
		String link = ReaderStore.chapterUrl(page).replace("ch2.xhtml", "ch1.xhtml#revoke");
		// A true result means the reader handles the link itself. It then loads ch1 and sends
		// gotoAnchor for the fragment.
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
		// The contents list has four entries, and entry 1 is the one titled Revoking an offer.
		assertEquals(4, entries.getCount());
		TextView entry = (TextView) entries.getView(1, null, contents.getListView()).findViewById(R.id.toc_item_chapter_name);
		assertEquals("Revoking an offer", entry.getText().toString().trim());

		// Moving to ch2 first means choosing entry 1 has to load ch1 again and jump to its anchor.
		menu(reader, R.id.epub_menu_next);
		int sent = scripts.size();
		shadowOf(contents).clickOnItem(1);
		settle();
		assertChapter("ch1.xhtml", page(reader));
		assertTrue(sentSince(sent, "gotoAnchor('#revoke')"));

		// The enhanced contents nest a2 under a1 at level 1. The one image, m1, belongs to a1 and
		// keeps its path and caption.
		assertEquals("[a1 0 null, a2 1 a1]", rows("SELECT navId, level, parentNavId FROM navPoint WHERE bookId = ?").toString());
		assertEquals("[m1 IMG a1]", rows("SELECT mediaId, type, navId FROM mediaPoint WHERE bookId = ?").toString());
		assertEquals("[m1 images/fig.png The offer, signed]", rows("SELECT mediaId, src, caption FROM mediaPath WHERE bookId = ?").toString());
	}

	/** What the paged page reports after laying out a chapter of five pages, at the given page. */
	private static void laidOutInPages(CustomWebView page, String currentPage) {
		// Each call runs on its own thread and then settles, in the order the page reports: first
		// the page count, then the current page, then a request for the chapter's bookmark marks.
		JavaScriptInterface bridge = bridge(page);
		fromPage(() -> bridge.setPageCount("5", "400", "800", "2000"));
		fromPage(() -> bridge.setCurrentpage(currentPage));
		fromPage(() -> bridge.getBookmarkMarkCollection("2000", "400"));
	}

	@Test
	public void bookmarksAPageSeesItMarkedAndRemovesIt() throws Exception {
		EPUPReader reader = store.open(store.downloaded());
		menu(reader, R.id.epub_menu_pages);
		// Switching to pages sends pagination(2), which is then answered by the page's layout
		// report below.
		assertTrue(sentSince(0, "pagination(2)"));
		laidOutInPages(page(reader), "2");
		LocalStore.await(() -> !checked(reader, R.id.epub_menu_bookmark) && reader.bookmarkUtil.isPageBookmarked("Page 0") == false, "the page");

		// Bookmarking stores one mark for chapter ch1 with range 0.4.
		menu(reader, R.id.epub_menu_bookmark);
		List<EpubSelectionItem> marks = store.storage().getAllEpubBookmarks(ReaderStore.BOOK);
		assertEquals(1, marks.size());
		assertEquals("ch1", marks.get(0).getOpfId());
		assertEquals(0.4f, Float.parseFloat(marks.get(0).getSelectionRange()), 0.0001f);

		// the chapter loaded again, at another page and then at the marked one
		menu(reader, R.id.epub_menu_pages);
		// Laid out again at page 3, the mark shows up as Page 2, but the menu item stays unchecked
		// because the current page is a different one.
		laidOutInPages(page(reader), "3");
		LocalStore.await(() -> reader.bookmarkUtil.isPageBookmarked("Page 2"), "the chapter's bookmarks");
		assertFalse(checked(reader, R.id.epub_menu_bookmark));
		menu(reader, R.id.epub_menu_previous);
		assertTrue(checked(reader, R.id.epub_menu_bookmark));

		// Clicking the checked item again removes the bookmark from storage.
		menu(reader, R.id.epub_menu_bookmark);
		assertFalse(checked(reader, R.id.epub_menu_bookmark));
		assertTrue(store.storage().getAllEpubBookmarks(ReaderStore.BOOK).isEmpty());
	}

	/** A choice of the highlight window; returns the class the page is asked to mark the selection with. */
	private static String choose(EPUPReader reader, int choice) {
		// Returns the first quoted argument of the last script sent. For example,
		// Hilite.makeHighlight('x','#78b4f3'); gives x, and removing a highlight gives the empty
		// tag.
		shadowOf(reader).clickMenuItem(R.id.epub_menu_highlight);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		settle();
		String last = scripts.get(scripts.size() - 1);
		return last.substring(last.indexOf("('") + 2, last.indexOf("',"));
	}

	private EpubSelectionItem selection(String pageTag) {
		// Drops the tag's first two characters and parses the rest as the row id, so dt5 gives 5.
		// It returns null once the row has been deleted.
		return store.storage().getEpubSelectionItemfromTable(Integer.valueOf(pageTag.substring(2)));
	}

	private static void saveNote(String text, int button) {
		// The latest dialog's view is taken to be the note's text field. The text is set before
		// the button is clicked so the click sees it.
		AlertDialog window = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(window).getView()).setText(text);
		window.getButton(button).performClick();
		settle();
	}

	@Test
	public void highlightsRecoloursRemovesAndNotesSelectionsThatComeBackWithTheChapter() throws Exception {
		EPUPReader reader = store.open(store.downloaded());
		JavaScriptInterface bridge = bridge(page(reader));
		// Choice 1 asks the page to mark the selection; the page then reports the range and the
		// text, and the highlight is stored with the chapter title.
		String blue = choose(reader, 1);
		assertTrue(sentSince(0, "Hilite.makeHighlight('" + blue + "','#78b4f3');"));
		fromPage(() -> bridge.addHighLightToDatabase("3,28", "offer, once accepted"));
		assertEquals("#78b4f3 3,28 offer, once accepted Offer and Acceptance", describe(selection(blue)));

		// green over the blue one
		String green = choose(reader, 2);
		fromPage(() -> bridge.addHighLightToDatabase("3,28", "offer, once accepted"));
		// The page merges the new highlight over the old one. The old row is deleted, and the new
		// one keeps the same range and text.
		fromPage(() -> bridge.removeMergeHighlights(blue, green));
		assertEquals(null, selection(blue));
		assertEquals("#91ec88 3,28 offer, once accepted Offer and Acceptance", describe(selection(green)));

		// Choice 6 opens the note window. Saving it makes the page create a note whose tag starts
		// with dt.
		choose(reader, 6);
		saveNote("A promise binds", DialogInterface.BUTTON_POSITIVE);
		String made = scripts.get(scripts.size() - 1);
		assertTrue(made, made.startsWith("Hilite.makeNote('dt"));
		String note = made.substring(made.indexOf("('") + 2, made.indexOf("',"));
		fromPage(() -> bridge.addNoteToDatabase("60,70", "be revoked", note));
		assertEquals("A promise binds", selection(note).getSelectionNotes());
		// a highlight over the note becomes the note, which opens to be edited
		String edited = choose(reader, 0);
		fromPage(() -> bridge.addHighLightToDatabase("60,70", "be revoked"));
		// Highlighting over a note turns the highlight into the note: the note window opens again,
		// and the row becomes selection type 2 with the edited text.
		fromPage(() -> bridge.removeMergeHighlights(note, edited));
		assertEquals(null, selection(note));
		saveNote("A promise binds once accepted", DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, (int) selection(edited).getSelectionType());
		assertEquals("A promise binds once accepted", selection(edited).getSelectionNotes());

		int sent = scripts.size();
		// Switching to scroll reloads the chapter. Each stored selection is then reapplied by its
		// range, tag and colour.
		menu(reader, R.id.epub_menu_scroll);
		assertTrue(sentSince(sent, "Hilite.applyHighlightFromXpath('3,28','" + green + "','#91ec88');"));
		assertTrue(sentSince(sent, "Hilite.applyNoteFromXpath('60,70','" + edited + "','#dfbdf9');"));

		// Choice 7 sends an empty tag with the removehighlight class. The page then reports the
		// tag to remove, with no replacement.
		choose(reader, 7);
		assertTrue(sentSince(sent, "Hilite.makeHighlight('','removehighlight');"));
		fromPage(() -> bridge.removeMergeHighlights(green, null));
		assertEquals(null, selection(green));
		String over = choose(reader, 3);
		fromPage(() -> bridge.addHighLightToDatabase("60,70", "be revoked"));
		fromPage(() -> bridge.removeMergeHighlights(edited, over));
		// Closing the note window with the negative button and no text removes the note from the
		// page and from storage.
		saveNote("", DialogInterface.BUTTON_NEGATIVE);
		assertTrue(sentSince(sent, "Hilite.removeNote('" + over + "');"));
		assertTrue(store.storage().getAllEpubNotesAndHighlights(ReaderStore.BOOK).isEmpty());
	}

	private static String describe(EpubSelectionItem item) {
		// Joins colour, range, display text and title with spaces, in the form the highlight test
		// compares against.
		return item.getSelectionColor() + " " + item.getSelectionRange() + " " + item.getSelectionDisplayText() + " " + item.getSelectionDisplayTitle();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void imagesTablesWebLinksAndVideosOpenFullScreen() throws Exception {
		EPUPReader reader = store.open(store.downloaded());
		JavaScriptInterface bridge = bridge(page(reader));
		String content = new File(store.bookFolder(), "OEBPS").getCanonicalPath();

		// The path is relative to the chapter's text folder, so ../images/fig.png resolves to
		// images/fig.png under the book's OEBPS folder.
		fromPage(() -> bridge.showImagesNormal("../images/fig.png"));
		Intent image = shadowOf(store.app).getNextStartedActivity();
		assertEquals("file:///" + content + "/images/fig.png", image.getStringExtra("ImagePath"));
		EpubReaderImageNormal normal = Robolectric.buildActivity(EpubReaderImageNormal.class, image).setup().get();
		assertNotNull(normal.mZoomTopView.getDrawable());

		// The caption's markup is stripped before display; the label is shown as given.
		fromPage(() -> bridge.showImages("images/fig.png", "<b>The offer</b>, signed", "Figure 1"));
		EpubReaderImageEnhanced enhanced = Robolectric.buildActivity(EpubReaderImageEnhanced.class,
				shadowOf(store.app).getNextStartedActivity()).setup().get();
		assertEquals("The offer, signed", enhanced.captionView.getText().toString());
		assertEquals("Figure 1", enhanced.figlabeView.getText().toString());

		fromPage(() -> bridge.showTables("tables/t1.xhtml"));
		EpubreaderTable table = Robolectric.buildActivity(EpubreaderTable.class, shadowOf(store.app).getNextStartedActivity()).setup().get();
		settle();
		// The table activity loads the table as a file URL under the book's content folder and
		// sends show_video() to its page.
		assertEquals("file:///" + content + "/tables/t1.xhtml", shadowOf(table.tableView).getLastLoadedUrl());
		assertTrue(sentSince(0, "show_video()"));
		// the table page's own script asks for its video script, from the page's thread
		int sent = scripts.size();
		EnhanceJavaScriptInterface preview = (EnhanceJavaScriptInterface) shadowOf(table.tableView).getJavascriptInterface("Preview");
		fromPage(() -> preview.injectJavascript());
		assertTrue(sentSince(sent, "function show_video()"));

		fromPage(() -> bridge.showWebview("https://example.org/cases"));
		EpubreaderWebview web = Robolectric.buildActivity(EpubreaderWebview.class, shadowOf(store.app).getNextStartedActivity()).setup().get();
		assertEquals("https://example.org/cases", shadowOf(web.webView).getLastLoadedUrl());

		// The video path is resolved under the book's OEBPS folder on external storage.
		fromPage(() -> bridge.showvdolink("video/clip.mp4"));
		FullScreenVideoAAo video = Robolectric.buildActivity(FullScreenVideoAAo.class, shadowOf(store.app).getNextStartedActivity()).setup().get();
		assertEquals(Uri.fromFile(new File(store.bookFolder(), "OEBPS/video/clip.mp4")).toString(), shadowOf(video.videoView).getVideoURIString());
	}

	@Test
	public void themeTextSizeAndAlignmentReachThePage() throws Exception {
		EPUPReader reader = store.open(store.downloaded());
		int sent = scripts.size();
		// Night mode sends the theme number, the display mode and a body rule with the night
		// colours.
		menu(reader, R.id.epub_menu_night);
		assertTrue(sentSince(sent, "addTheme('2')"));
		assertTrue(sentSince(sent, "display('2')"));
		assertTrue(sentSince(sent, "setCSSRule('body','background-color:#000000 !important;color:#ffffff !important')"));
		sent = scripts.size();
		// One step larger text sends a body font size of 110%.
		menu(reader, R.id.epub_menu_larger);
		assertTrue(sentSince(sent, "setCSSRule('body','font-size:110% !important')"));
		// Justify is shown as checked and sends a paragraph alignment rule.
		menu(reader, R.id.epub_menu_justify);
		assertTrue(checked(reader, R.id.epub_menu_justify));
		assertTrue(sentSince(sent, "setCSSRule('p','text-align:justify !important')"));
		// the book's pages reach no origin but file:// ones
		assertFalse(page(reader).getSettings().getAllowUniversalAccessFromFileURLs());
	}
}
