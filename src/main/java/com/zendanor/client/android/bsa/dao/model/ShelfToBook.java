/*
 * Names the shelf-to-book link table and builds content URIs on it, one per shelf and one per
 * shelf and book pair.
 */
package com.zendanor.client.android.bsa.dao.model;

import android.net.Uri;

public class ShelfToBook {
	public static final String TABLE_NAME = "shelfToBook";
	public static final String SHELF_ID = "shelf_Id";
	public static final String BOOK_ID = "book_Id";
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.lexisnexis.lexread.android.bsa/shelfToBook");

	public static Uri getShelfIdUri(Integer id) {
		return Uri.parse(ShelfToBook.CONTENT_URI + "/" + id);
	}

	/**
	 * Writes both keys as labelled path segments, e.g. shelf 3 and book "b7" give CONTENT_URI +
	 * "/shelf_Id/3/book_Id/b7"; bookId is not encoded.
	 */
	public static Uri getShelfToBookIdUri(int shelfId, String bookId) {
		return Uri
				.parse(ShelfToBook.CONTENT_URI + "/" + SHELF_ID + "/"
						+ shelfId + "/" + BOOK_ID + "/" + bookId);
	}
}
