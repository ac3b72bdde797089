package com.zendanor.client.android.bookstore.reader.activity;

import android.webkit.WebSettings;

/** The reader of fixed-layout books: each page is laid out at its own size and fitted to the screen. */
public class EPUB3Reader extends EPUPReader {

	@Override
	protected void onStart() {
		super.onStart();
		WebSettings settings = mWebViewFragment.mWebview.getSettings();
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
	}
}
