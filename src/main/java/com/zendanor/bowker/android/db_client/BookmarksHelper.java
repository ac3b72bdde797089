/*
 * Opens the bookmark database through SQLiteOpenHelper, which runs onCreate only when the database
 * file is first made.
 */
package com.zendanor.bowker.android.db_client;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The reader's own bookmark database, bsabookmark.db: table bookmarks (book_id, page_no). */
public class BookmarksHelper extends SQLiteOpenHelper {

	public BookmarksHelper(Context context) {
		super(context, "bsabookmark.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS means that running this against an existing table changes nothing.
		db.execSQL("CREATE TABLE IF NOT EXISTS bookmarks (book_id TEXT, page_no TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
