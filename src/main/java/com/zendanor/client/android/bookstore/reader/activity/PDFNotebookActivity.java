package com.zendanor.client.android.bookstore.reader.activity;

import androidx.fragment.app.Fragment;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The PDF notebook of the book in the "bookid" extra: its bookmarks, highlights and notes. A picked
 * entry moves the open viewer to its page and closes the notebook.
 */
public class PDFNotebookActivity extends NotebookActivity {

	@Override
	protected Fragment createTab(int tab) {
		return tab == 0 ? new PDFBookmarksFragment() : tab == 1 ? new PDFHighlightsFragment() : new PDFNotesFragment();
	}

	@Override
	protected void search(int tab, String term) {
		if (tab == 1) {
			PDFHighlightsFragment.searchHighlights(term);
		} else if (tab == 2) {
			PDFNotesFragment.searchNotes(term);
		}
	}

	/** Records a use of the notebook, with one attribute. */
	public static void NoteBookActivityEvents(String eventName, String key, String value) {
		if (awsEvents == null || awsEvents.getMobileAnalyticsManager() == null) {
			return;
		}
		AnalyticsEvent event = awsEvents.getMobileAnalyticsManager().getEventClient().createEvent(eventName)
				.withAttribute("screenName", "Notebook").withAttribute(key, value);
		awsEvents.addCommonAttribute(event, true);
		awsEvents.getMobileAnalyticsManager().getEventClient().recordEvent(event);
	}

	/** Epoch milliseconds as dd-MM-yy; today for anything else. */
	public static String changeTimeStampToDate(String timeStamp) {
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yy");
		try {
			return format.format(new Date(Long.parseLong(timeStamp)));
		} catch (NumberFormatException e) {
			return format.format(new Date());
		}
	}
}
