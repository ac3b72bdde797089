package com.zendanor.client.android.bookstore.reader.commons.view.web;

import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

/**
 * What the reader tells its bookmark keeper: a chapter starts or ends loading (with the chapter's
 * opf id first, then the book id), and a page's bookmark is added or removed.
 */
public interface BookmarkLoadListener {

	void onStartPageLoad(String opfId, String bookId);

	void onLoadPageFinished(String opfId, String bookId, float totalContentSize, float pageSize);

	void addNewBookmark(String pageKey, EpubSelectionItem item);

	void removeBookmark(String pageKey, EpubSelectionItem item);

	void removeBookmark(EpubSelectionItem item);
}
