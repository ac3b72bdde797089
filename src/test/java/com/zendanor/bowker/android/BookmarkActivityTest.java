/*
 * Robolectric test of the bookmark list activity. Bookmarks for two books are inserted straight
 * into the bookmark database, and the activity opened for one book must list only that book's. It
 * must open a bookmark on click and, in edit mode, let a row's delete button remove it.
 */
package com.zendanor.bowker.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lexisnexis.lexread.R;
import com.zendanor.bowker.android.db_client.BookmarksHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The PDF bookmark list of a book, from the reader's bookmark database. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkActivityTest {

	/**
	 * Inserts a raw row; page numbers are stored as strings, and page 0 is shown as the cover.
	 */
	private static void bookmark(SQLiteDatabase db, String bookId, String page) {
		ContentValues values = new ContentValues();
		values.put("book_id", bookId);
		values.put("page_no", page);
		db.insert("bookmarks", null, values);
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void listsTheBooksBookmarkedPagesAndDeletesOneInEditMode() {
		SQLiteDatabase db = new BookmarksHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		bookmark(db, "p1", "3");
		bookmark(db, "p1", "0");
		bookmark(db, "p2", "5");
		BookmarkActivity bookmarks = Robolectric.buildActivity(BookmarkActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BookmarkActivity.class).putExtra("bookid", "p1")).setup().get();
		ListView list = bookmarks.mList;
		// Two of the three rows belong to p1; the page-0 row comes first although it was inserted
		// second, and its label ends in a space.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Page Cover ", ((TextView) row(list, 0).findViewById(R.id.bookmark_text)).getText().toString());
		// Delete buttons stay hidden outside edit mode.
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.bookmark_delete).getVisibility());

		// populateItems lays the rows out so the click reaches an item; the click must set the
		// static bookmark flag.
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(1);
		assertTrue(BookmarkActivity.bookmarkFlag);

		Button edit = (Button) bookmarks.findViewById(R.id.edit_bookmarks);
		// Edit mode turns the button into done and shows the delete buttons; deleting page 3
		// leaves one row.
		edit.performClick();
		assertEquals(bookmarks.getString(R.string.btn_txt_done), edit.getText().toString());
		View page3 = row(list, 1);
		assertEquals("Page 3", ((TextView) page3.findViewById(R.id.bookmark_text)).getText().toString());
		page3.findViewById(R.id.bookmark_delete).performClick();
		assertEquals(1, list.getAdapter().getCount());
	}
}
