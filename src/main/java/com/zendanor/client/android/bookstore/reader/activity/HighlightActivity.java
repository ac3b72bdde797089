package com.zendanor.client.android.bookstore.reader.activity;

/** The notebook opened on its highlights. */
public class HighlightActivity extends NotebookActivity {

	@Override
	protected int getInitialTab() {
		return 1;
	}
}
