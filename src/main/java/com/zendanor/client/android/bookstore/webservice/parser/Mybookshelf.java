package com.zendanor.client.android.bookstore.webservice.parser;

import com.zendanor.client.android.bsa.dao.model.ShelfItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a shelf-like list from the store (the user's books, a journal's issues, an issue's
 * articles) and the anchor to send for the next changes.
 */
public class Mybookshelf {

	private String syncAnchor;
	private final List<ShelfItem> booklist = new ArrayList<ShelfItem>();

	public String getSyncAnchor() {
		return syncAnchor;
	}

	public void setSyncAnchor(String syncAnchor) {
		this.syncAnchor = syncAnchor;
	}

	public List<ShelfItem> getBooklist() {
		return booklist;
	}
}
