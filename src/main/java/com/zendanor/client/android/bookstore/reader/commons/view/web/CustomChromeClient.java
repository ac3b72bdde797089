package com.zendanor.client.android.bookstore.reader.commons.view.web;

import android.content.Context;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

/** Logs the page's console, where the reader's scripts report their errors. */
public class CustomChromeClient extends WebChromeClient {

	public CustomChromeClient(Context context) {
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage message) {
		Log.d("javascript", message.message() + " (" + message.sourceId() + ":" + message.lineNumber() + ")");
		return true;
	}
}
