/*
 * Supplies the notes tab: createAdapter builds a NotesAdapter for the book, using the host
 * NotebookActivity's analytics. It stores the adapter and the tab controls in static fields, so
 * static callers such as searchNotes act on the latest tab.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.widget.BaseAdapter;

import com.zendanor.client.android.bookstore.reader.adapter.NotesAdapter;

/** The notebook's notes. */
public class NotesFragment extends NotebookTab {

	private static TabHeaderFooterView mHeaderFooterView;
	private static NotesAdapter notesAdapter;

	public static TabHeaderFooterView getHeaderFooterView() {
		return mHeaderFooterView;
	}

	public static void searchNotes(String term) {
		// Throws NullPointerException if called before createAdapter has run.
		notesAdapter.searchNotes(term);
	}

	@Override
	BaseAdapter createAdapter(TabHeaderFooterView headerFooterView, String bookId) {
		mHeaderFooterView = headerFooterView;
		notesAdapter = new NotesAdapter(getActivity(), bookId, ((NotebookActivity) getActivity()).analytics);
		notesAdapter.initializeHeaderFooterView();
		return notesAdapter;
	}

	@Override
	boolean isBookmarkTab() {
		return false;
	}
}
