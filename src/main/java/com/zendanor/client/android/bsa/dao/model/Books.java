/*
 * Builds content URIs for the books table; implementing BooksInterface lets it use AUTHORITY and
 * the column names unqualified.
 */
package com.zendanor.client.android.bsa.dao.model;

import android.net.Uri;

public class Books implements BooksInterface{
    public static final String TABLE_NAME = "books";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/books");

    public static Uri getBookTitleUri(String title) {
        return Uri.parse("content://" + AUTHORITY + "/books/bookTitle/" + title);
    }

    public static Uri getBookAuthorUri(String author) {
        return Uri.parse("content://" + AUTHORITY + "/books/author/" + author);
    }

    public static Uri getBookDownLoadStatusUri(int downloadStatus) {
        return Uri.parse("content://" + AUTHORITY + "/books/downloadStatus/" + downloadStatus);
    }

    public static Uri getBookFormatUri(int bookFormat) {
        return Uri.parse("content://" + AUTHORITY + "/books/bookFormat/" + bookFormat);
    }

    /**
     * Addresses one book by id; getLimitUri below has the same shape with a lim segment instead.
     */
    public static Uri getIdUri(String id) {
        return Uri.parse("content://" + AUTHORITY + "/books/bookId/" + id);
    }
    public static Uri getLimitUri(String id) {
        return Uri.parse("content://" + AUTHORITY + "/books/lim/" + id);
    }

}
