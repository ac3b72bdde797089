/*
 * Builds its screen in code. An optional caption sits above a WebView that takes the remaining
 * height and loads "TablePath". After each page finishes loading, the bridge script is injected
 * and then show_video() is called.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.reader.commons.view.web.EnhanceJavaScriptInterface;
import com.zendanor.client.android.bookstore.reader.commons.view.web.JavaScriptInterface;

/**
 * A page of the book on its own, zoomable: a table ("TablePath", with its "TableCaption") or a
 * quiz. Its videos open full screen through the "Preview" bridge.
 */
public class EpubreaderTable extends Activity {

	WebView tableView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// The caption is read as HTML. When the extra is absent, no caption view is added.
		String caption = getIntent().getStringExtra("TableCaption");
		if (caption != null) {
			TextView captionView = new TextView(this);
			captionView.setText(Html.fromHtml(caption));
			layout.addView(captionView);
		}
		tableView = new WebView(this);
		tableView.getSettings().setJavaScriptEnabled(true);
		tableView.getSettings().setAllowFileAccess(true);
		// Pinch zoom is turned on while the on-screen zoom buttons stay hidden.
		tableView.getSettings().setBuiltInZoomControls(true);
		tableView.getSettings().setDisplayZoomControls(false);
		final EnhanceJavaScriptInterface preview = new EnhanceJavaScriptInterface(this, tableView);
		// The bridge is registered under its own interface name before loadUrl, so the first page
		// can already reach it.
		tableView.addJavascriptInterface(preview, preview.getInterfaceName());
		tableView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// The bridge script goes in before show_video() runs, and both run again for every
				// page this WebView finishes.
				preview.injectJavascript();
				JavaScriptInterface.loadJavascript("show_video()", view);
			}
		});
		// A height of 0 with weight 1 lets the WebView fill whatever space the caption leaves.
		layout.addView(tableView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);
		tableView.loadUrl(getIntent().getStringExtra("TablePath"));
	}
}
