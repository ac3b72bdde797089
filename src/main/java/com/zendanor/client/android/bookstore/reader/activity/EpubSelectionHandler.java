package com.zendanor.client.android.bookstore.reader.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.BaseAdapter;

import com.zendanor.client.android.bookstore.reader.adapter.BookmarksAdapter;
import com.zendanor.client.android.bookstore.reader.adapter.HighlightAdapter;
import com.zendanor.client.android.bookstore.reader.adapter.NotesAdapter;

/**
 * Hands an EpubSelectionThread's result to its notebook list on the UI thread: the message is the
 * thread's request code, which says whether the plain, colour or search list is ready.
 */
public class EpubSelectionHandler extends Handler {

	private final BaseAdapter adapter;

	public EpubSelectionHandler(BaseAdapter adapter, Context context) {
		super(Looper.getMainLooper());
		this.adapter = adapter;
	}

	@Override
	public void handleMessage(Message msg) {
		boolean color = EpubSelectionThread.isColorRequest(msg.what);
		boolean search = msg.what == 9 || msg.what == 10 || msg.what == 17 || msg.what == 18;
		if (adapter instanceof BookmarksAdapter) {
			if (search) {
				((BookmarksAdapter) adapter).refreshBookmarksSearchList();
			} else {
				((BookmarksAdapter) adapter).refreshBookmarkList();
			}
		} else if (adapter instanceof HighlightAdapter) {
			if (color) {
				((HighlightAdapter) adapter).refreshHighlightColorList();
			} else if (search) {
				((HighlightAdapter) adapter).refreshHighlightSearchList();
			} else {
				((HighlightAdapter) adapter).refreshHighlightList();
			}
		} else if (adapter instanceof NotesAdapter) {
			if (color) {
				((NotesAdapter) adapter).refershNoteColorList();
			} else if (search) {
				((NotesAdapter) adapter).refreshNotesSearchList();
			} else {
				((NotesAdapter) adapter).refreshNoteList();
			}
		}
	}
}
