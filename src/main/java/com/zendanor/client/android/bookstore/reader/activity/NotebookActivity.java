package com.zendanor.client.android.bookstore.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.zendanor.android.commons.AWSEvents;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.awsanalytics.AppnameReaderAnalytics;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

/**
 * The EPUB notebook of the book in the "bookid" extra: tabs of its bookmarks, highlights and
 * notes, the last two searched by the text field. A picked entry is handed back to the reader
 * ("selectionId") to be opened.
 */
public class NotebookActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher {

	private static AWSEvents awsEvents;

	public AppnameReaderAnalytics analytics;
	private String bookId;
	private int tab = -1;
	private EditText search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.epub_notebook);
		awsEvents = AWSEvents.getInstance(this);
		analytics = new AppnameReaderAnalytics(awsEvents, this);
		bookId = getIntent().getStringExtra("bookid");
		search = (EditText) findViewById(R.id.notebook_search);
		search.addTextChangedListener(this);
		findViewById(R.id.notebook_bookmarks).setOnClickListener(this);
		findViewById(R.id.notebook_highlights).setOnClickListener(this);
		findViewById(R.id.notebook_notes).setOnClickListener(this);
		showTab(getInitialTab());
	}

	/** The tab shown first: 0 bookmarks, 1 highlights, 2 notes. */
	protected int getInitialTab() {
		return 0;
	}

	@Override
	public void onClick(View v) {
		showTab(v.getId() == R.id.notebook_bookmarks ? 0 : v.getId() == R.id.notebook_highlights ? 1 : 2);
	}

	private void showTab(int tab) {
		this.tab = tab;
		NotebookTab fragment = tab == 0 ? new BookmarksFragment() : tab == 1 ? new HighlightsFragment() : new NotesFragment();
		Bundle arguments = new Bundle();
		arguments.putString("bookid", bookId);
		fragment.setArguments(arguments);
		getSupportFragmentManager().beginTransaction().replace(R.id.notebook_container, fragment).commitNow();
		search.setText("");
		search.setVisibility(tab == 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void afterTextChanged(Editable text) {
		if (tab == 1 && text.length() > 0) {
			HighlightsFragment.searchHighlights(text.toString());
		} else if (tab == 2 && text.length() > 0) {
			NotesFragment.searchNotes(text.toString());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void openSelection(EpubSelectionItem item) {
		setResult(RESULT_OK, new Intent().putExtra("selectionId", item.getSelectionId()));
		finish();
	}

	/** Records how many bookmarks, highlights or notes one Delete removed. */
	public static void createAnnotationDeleteStatEvent(String eventName, int count) {
		if (awsEvents == null || awsEvents.getMobileAnalyticsManager() == null) {
			return;
		}
		AnalyticsEvent event = awsEvents.getMobileAnalyticsManager().getEventClient().createEvent(eventName)
				.withAttribute("screenName", "Notebook").withMetric("count", (double) count);
		awsEvents.addCommonAttribute(event, true);
		awsEvents.getMobileAnalyticsManager().getEventClient().recordEvent(event);
	}
}
