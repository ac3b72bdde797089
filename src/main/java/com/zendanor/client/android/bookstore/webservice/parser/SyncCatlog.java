package com.zendanor.client.android.bookstore.webservice.parser;

import com.zendanor.client.android.bsa.dao.model.CatalogItem;

import java.util.List;

/**
 * A page of the store's catalogue: the books changed since the anchor sent, how many there are in
 * all, and the anchor to send next time.
 */
public class SyncCatlog {

	private final String syncAnchor;
	private final int totalCount;
	private final List<CatalogItem> booklist;

	public SyncCatlog(String syncAnchor, int totalCount, List<CatalogItem> booklist) {
		this.syncAnchor = syncAnchor;
		this.totalCount = totalCount;
		this.booklist = booklist;
	}

	public String getSyncAnchor() {
		return syncAnchor;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public List<CatalogItem> getBooklist() {
		return booklist;
	}
}
