package com.zendanor.client.android.bookstore.reader.activity;

import android.content.Context;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads a book's bookmarks, highlights or notes for a notebook tab off the UI thread, filtered by
 * colour or by a search text, or first removes the ones the user selected, and hands the request
 * code to the handler when done. Codes, EPUB then PDF: highlights 0 and 15 load, 2 colour, 9 and
 * 17 search, 3 and 19 remove; notes 6 and 16 load, 8 colour, 10 and 18 search, 12 and 20 remove;
 * bookmarks 5 and 21 load, 13 and 22 remove. Only selections in force (status 1) are listed.
 */
public class EpubSelectionThread extends Thread {

	private static String currentColorCode;

	private final Context context;
	private final EpubSelectionHandler handler;
	private final int requestCode;
	private final String bookId;
	private String colorTag;
	private String searchText;
	private List<EpubSelectionItem> removeList;
	private List<EpubSelectionItem> epubSlectionList;
	private List<EpubSelectionItem> epubSlectionSearchList;
	private List<EpubSelectionItem> epubSlectionColorList;

	public EpubSelectionThread(Context context, EpubSelectionHandler handler, int requestCode, String bookId) {
		this.context = context;
		this.handler = handler;
		this.requestCode = requestCode;
		this.bookId = bookId;
	}

	/** The colour the last filter asked for; null for all colours. */
	public static String getCurrentColorCode() {
		return currentColorCode;
	}

	static int getSelectionType(int requestCode) {
		switch (requestCode) {
		case 5: case 13: case 21: case 22:
			return EpubSelectionItem.SELECTION_TYPE_BOOKMARK;
		case 6: case 8: case 10: case 12: case 16: case 18: case 20:
			return EpubSelectionItem.SELECTION_TYPE_NOTE;
		default:
			return EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT;
		}
	}

	static boolean isColorRequest(int requestCode) {
		return requestCode == 2 || requestCode == 8;
	}

	public void filterEpubSlectionItems(String colorTag) {
		this.colorTag = colorTag;
		currentColorCode = colorTag == null || colorTag.length() == 0 ? null : colorTag;
		start();
	}

	/** A search, or for the notes' colour request the colour to list. */
	public void searchEpubSlectionItem(int selectionType, String text) {
		searchText = text;
		start();
	}

	/** Removes the selected items of the list, then lists what is left. */
	public void removeEpubSelection(List<EpubSelectionItem> list, int selectionType) {
		removeList = new ArrayList<EpubSelectionItem>();
		if (list != null) {
			for (EpubSelectionItem item : list) {
				if (item.getSelected()) {
					removeList.add(item);
				}
			}
		}
		start();
	}

	@Override
	public void run() {
		ServiceClient client = BookstoreClient.getInstance(context);
		if (removeList != null) {
			// A selection the server knows stays until the next sync tells the server; others go now.
			for (EpubSelectionItem item : removeList) {
				if (item.getServerId() != null && item.getServerId() > 0) {
					item.setStatus(0);
					item.setUpdated(false);
					client.updateEpubSelection(item);
				} else {
					client.deleteEpubSelection(item.getSelectionId());
				}
			}
		}
		List<EpubSelectionItem> items = new ArrayList<EpubSelectionItem>();
		for (EpubSelectionItem item : client.getAllEpubSelectionsForBook(bookId, getSelectionType(requestCode))) {
			if (Integer.valueOf(1).equals(item.getStatus())) {
				items.add(item);
			}
		}
		if (isColorRequest(requestCode)) {
			String color = colorTag != null ? colorTag : searchText;
			epubSlectionColorList = new ArrayList<EpubSelectionItem>();
			for (EpubSelectionItem item : items) {
				if (color == null || color.length() == 0 || color.equalsIgnoreCase(item.getSelectionColor())) {
					epubSlectionColorList.add(item);
				}
			}
		} else if (searchText != null) {
			String text = searchText.toLowerCase(Locale.getDefault());
			epubSlectionSearchList = new ArrayList<EpubSelectionItem>();
			for (EpubSelectionItem item : items) {
				String found = item.getSelectionDisplayText() + " " + item.getSelectionNotes() + " " + item.getSelectionDisplayTitle();
				if (found.toLowerCase(Locale.getDefault()).contains(text)) {
					epubSlectionSearchList.add(item);
				}
			}
		} else {
			epubSlectionList = items;
		}
		handler.sendEmptyMessage(requestCode);
	}

	public List<EpubSelectionItem> getEpubSlectionList() {
		return epubSlectionList;
	}

	public List<EpubSelectionItem> getEpubSlectionSearchList() {
		return epubSlectionSearchList;
	}

	public List<EpubSelectionItem> getEpubSlectionColorList() {
		return epubSlectionColorList;
	}
}
