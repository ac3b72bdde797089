package com.zendanor.client.android.bookstore.reader.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.commons.view.web.CustomWebView;
import com.zendanor.client.android.bookstore.reader.commons.view.web.JavaScriptInterface;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

/**
 * What the reader does with the text selected on the page: the setting window offers the
 * highlight colours, a note, and removing the highlights in the selection; the note window
 * writes a new note or edits or deletes one.
 */
public class HighlightAndNotesHelper {

	private final EPUPReader reader;
	private AlertDialog settingWindow;

	public HighlightAndNotesHelper(EPUPReader reader) {
		this.reader = reader;
	}

	public void showSettingWindow() {
		final CustomWebView page = reader.mWebViewFragment.mWebview;
		settingWindow = new AlertDialog.Builder(reader).setItems(R.array.epub_highlight_choices, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which < 6) {
					page.selected_highlight_color = which + 1;
					page.makeHilight();
				} else if (which == 6) {
					openNoteWindow(null);
				} else {
					JavaScriptInterface.loadJavascript("Hilite.makeHighlight('','" + page.color_remove + "');", page);
				}
			}
		}).show();
	}

	/** A highlight merged into a note: the setting window closes and the note opens for editing. */
	public void closeSettingWindowandOpenNoteWindow(String pageTag) {
		if (settingWindow != null) {
			settingWindow.dismiss();
		}
		openNoteWindow(pageTag);
	}

	/** A note for the selection; with a note's page tag, that note to edit or delete. */
	private void openNoteWindow(final String pageTag) {
		final CustomWebView page = reader.mWebViewFragment.mWebview;
		final EPUBManager manager = EPUBManager.getInstance();
		final EpubSelectionItem note = pageTag == null ? null : manager.getEpubSelectionItem(Integer.valueOf(pageTag.replace("dt", "")));
		final EditText text = new EditText(reader);
		if (note != null) {
			text.setText(note.getSelectionNotes());
		}
		AlertDialog.Builder window = new AlertDialog.Builder(reader).setTitle(R.string.epub_note).setView(text)
				.setPositiveButton(R.string.epub_save, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (note == null) {
							page.makeNote(text.getText().toString());
							return;
						}
						// as it stands now: a merge may have changed it since the window opened
						EpubSelectionItem saved = manager.getEpubSelectionItem(note.getSelectionId());
						saved.setSelectionNotes(text.getText().toString());
						if (saved.getServerId() != null && saved.getServerId() > 0) {
							saved.setUpdated(false);
						}
						manager.updateEpubSelection(saved);
					}
				});
		if (note != null) {
			window.setNegativeButton(R.string.epub_delete, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					page.removeHighlight(pageTag);
					JavaScriptInterface.loadJavascript("Hilite.removeNote('" + pageTag + "');", page);
				}
			});
		}
		window.show();
	}
}
