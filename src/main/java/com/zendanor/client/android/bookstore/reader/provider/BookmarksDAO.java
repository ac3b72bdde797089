package com.zendanor.client.android.bookstore.reader.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zendanor.bowker.android.db_client.BookmarksHelper;

/**
 * The reader's own bookmark database, bsabookmark.db (table bookmarks: book_id, page_no), which
 * SQLLiteHelper copies into epubSelections on upgrade. Only the deletes the store client makes
 * are here.
 */
public class BookmarksDAO {

	private final SQLiteOpenHelper helper;
	private SQLiteDatabase database;

	public BookmarksDAO(Context context) {
		helper = new BookmarksHelper(context);
	}

	public void open() {
		database = helper.getWritableDatabase();
	}

	/** Every book's bookmarks. */
	public int deleteBookmark() {
		return database.delete("bookmarks", null, null);
	}

	public int deleteBookmark(String bookId) {
		return database.delete("bookmarks", "book_id = ?", new String[] {bookId});
	}

	public void close() {
		helper.close();
	}
}
