package com.zendanor.client.android.bsa.dao.model;

/**
 * One shelf-to-book link, a row of ShelfToBook (shelf_Id, book_Id).
 */
public class ShelfToBookMapping {
}
