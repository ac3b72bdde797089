/*
 * Each notebook tab inflates the same list layout and wraps it in a TabHeaderFooterView. It then
 * takes its adapter from the subclass and sends row taps to NotebookActivity.openSelection.
 * onResume tells the header each time whether this tab is the bookmarks tab.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

/** A tab of the EPUB notebook: the book's list (its id in the "bookid" argument) with its controls. */
public abstract class NotebookTab extends Fragment {

	private TabHeaderFooterView headerFooterView;

	/** The tab's adapter, made once the tab's controls exist. */
	abstract BaseAdapter createAdapter(TabHeaderFooterView headerFooterView, String bookId);

	abstract boolean isBookmarkTab();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tab_hilitelist, container, false);
		headerFooterView = new TabHeaderFooterView(view);
		ListView list = (ListView) view.findViewById(R.id.hlist);
		// The "bookid" argument must already be set, which NotebookActivity.showTab does before
		// committing. The header view exists first because createAdapter receives it.
		list.setAdapter(createAdapter(headerFooterView, getArguments().getString("bookid")));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				// In edit mode a tap does not open anything. Otherwise the adapter's getItem must
				// return an EpubSelectionItem, since the result is cast to that type.
				if (!headerFooterView.isEditMode) {
					((NotebookActivity) getActivity()).openSelection((EpubSelectionItem) parent.getAdapter().getItem(position));
				}
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume, not only when the view is created.
		headerFooterView.BookmarkCheck(isBookmarkTab());
	}
}
