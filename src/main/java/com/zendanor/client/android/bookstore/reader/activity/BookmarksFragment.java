package com.zendanor.client.android.bookstore.reader.activity;

import android.widget.BaseAdapter;

import com.zendanor.client.android.bookstore.reader.adapter.BookmarksAdapter;

/** The notebook's bookmarks. */
public class BookmarksFragment extends NotebookTab {

	private static TabHeaderFooterView mHeaderFooterView;

	public static TabHeaderFooterView getHeaderFooterView() {
		return mHeaderFooterView;
	}

	@Override
	BaseAdapter createAdapter(TabHeaderFooterView headerFooterView, String bookId) {
		mHeaderFooterView = headerFooterView;
		BookmarksAdapter adapter = new BookmarksAdapter(getActivity(), bookId, ((NotebookActivity) getActivity()).analytics);
		adapter.initializeHeaderFooterView();
		return adapter;
	}

	@Override
	boolean isBookmarkTab() {
		return true;
	}
}
