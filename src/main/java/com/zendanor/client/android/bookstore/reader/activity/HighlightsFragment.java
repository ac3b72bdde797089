/*
 * Keeps the most recently created highlights adapter and header/footer view in static fields. This
 * lets NotebookActivity search the tab without holding the fragment. searchHighlights relies on
 * createAdapter having already run.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.widget.BaseAdapter;

import com.zendanor.client.android.bookstore.reader.adapter.HighlightAdapter;

/** The notebook's highlights. */
public class HighlightsFragment extends NotebookTab {

	private static TabHeaderFooterView mHeaderFooterView;
	private static HighlightAdapter highlightAdapter;

	public static TabHeaderFooterView getHeaderFooterView() {
		return mHeaderFooterView;
	}

	public static void searchHighlights(String term) {
		highlightAdapter.searchHighlights(term);
	}

	@Override
	BaseAdapter createAdapter(TabHeaderFooterView headerFooterView, String bookId) {
		mHeaderFooterView = headerFooterView;
		highlightAdapter = new HighlightAdapter(getActivity(), bookId, ((NotebookActivity) getActivity()).analytics);
		// The header/footer is set up right after the adapter is built, before the list receives
		// it.
		highlightAdapter.initializeHeaderFooterView();
		return highlightAdapter;
	}

	@Override
	boolean isBookmarkTab() {
		return false;
	}
}
