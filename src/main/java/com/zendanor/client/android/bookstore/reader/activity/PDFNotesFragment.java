/*
 * Inflates tab_hilitelist, wraps it in a TabHeaderFooterView and fills its list from a
 * PDFNotesAdapter for the book. Both are kept in static fields, so the static searchNotes and
 * getHeaderFooterView act on the most recently created view, and searchNotes needs onCreateView to
 * have run first. A tap moves the page only when a viewer instance exists and edit mode is off.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.pdftron.pdfnet.viewer.ViewerActivity;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.adapter.PDFNotesAdapter;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

/**
 * Lists one book's notes (its id in the "bookid" argument). Tapping a note moves the open viewer to
 * its page and closes the notebook, except in edit mode, where notes are picked by their checkboxes.
 */
public class PDFNotesFragment extends Fragment {

	private static PDFNotesAdapter notesAdapter;
	private static TabHeaderFooterView mHeaderFooterView;

	public static TabHeaderFooterView getHeaderFooterView() {
		return mHeaderFooterView;
	}

	public static void searchNotes(String term) {
		notesAdapter.searchNotes(term);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tab_hilitelist, container, false);
		mHeaderFooterView = new TabHeaderFooterView(view);
		ListView list = (ListView) view.findViewById(R.id.hlist);
		notesAdapter = new PDFNotesAdapter(getActivity(), getArguments().getString("bookid"));
		notesAdapter.initializeHeaderFooterView();
		list.setAdapter(notesAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				EpubSelectionItem item = (EpubSelectionItem) parent.getAdapter().getItem(position);
				if (ViewerActivity.getInstance() != null && !mHeaderFooterView.isEditMode) {
					int num;
					try {
						// A page display number that is not a plain integer, such as "iv" or
						// "12a", makes the tap do nothing: no page change, no event, and the
						// notebook stays open.
						num = Integer.parseInt(item.getPageDisplayNo());
					} catch (NumberFormatException e) {
						return;
					}
					ViewerActivity.getInstance().setCurrentPage(num);
					PDFNotebookActivity.NoteBookActivityEvents("noteListItemClick", "notes", item.getSelectionDisplayText());
					getActivity().finish();
				}
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		// Shows the colour filter buttons on every resume, since this is not the bookmarks tab.
		mHeaderFooterView.BookmarkCheck(false);
		super.onResume();
	}
}
