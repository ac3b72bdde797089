package com.zendanor.client.android.bookstore.reader;

import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A WebView that runs no script, as Robolectric's: it keeps every script the app sends to a page
 * and, like a WebView, tells its client when a page it loads has started and finished, and
 * refuses calls from threads other than the UI thread.
 */
@Implements(WebView.class)
public class PageShadow extends ShadowWebView {

	public static final List<String> scripts = new CopyOnWriteArrayList<String>();

	private static void onUiThread() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new IllegalStateException("A WebView method was called on thread '" + Thread.currentThread().getName() + "'");
		}
	}

	@Implementation
	protected void loadUrl(String url) {
		onUiThread();
		if (url.startsWith("javascript:")) {
			scripts.add(url.substring("javascript:".length()));
		} else {
			performSuccessfulPageLoadClientCallbacks();
			super.loadUrl(url);
		}
	}

	@Implementation
	protected void evaluateJavascript(String script, ValueCallback<String> callback) {
		onUiThread();
		scripts.add(script);
	}

	@Implementation
	protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		onUiThread();
		performSuccessfulPageLoadClientCallbacks();
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}

	/** Whether a script sent since the given count starts with the text. */
	public static boolean sentSince(int from, String start) {
		for (String script : scripts.subList(from, scripts.size())) {
			if (script.startsWith(start)) {
				return true;
			}
		}
		return false;
	}
}
