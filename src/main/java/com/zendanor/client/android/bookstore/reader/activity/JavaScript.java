package com.zendanor.client.android.bookstore.reader.activity;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zendanor.client.android.bookstore.reader.commons.view.web.JavaScriptInterface;

import java.util.ArrayList;

/**
 * The page bridge of the book search ("AndroidFunction"): the search dialog loads each chapter
 * off screen, defines search(term) in it and waits until the chapter reports its hits.
 */
public class JavaScript extends JavaScriptInterface {

	/** Set once the chapter on the search page has reported its hits. */
	public volatile boolean is_serch_finish = false;

	/** The hits of each chapter searched so far. */
	public ArrayList<Integer> search_count = new ArrayList<Integer>();

	private final WebView webView;

	public JavaScript(WebView view) {
		super(view);
		webView = view;
	}

	/** Defines search(term): it counts the term in the page's text, case aside, and reports the count. */
	public void injectJavascript(String searchTerm) {
		webView.loadUrl("javascript:function search(term){var text=document.body?document.body.textContent.toLowerCase():'';"
				+ "term=term.toLowerCase();var n=0,i=term.length>0?text.indexOf(term):-1;"
				+ "while(i>=0){n++;i=text.indexOf(term,i+term.length);}AndroidFunction.searchCount(''+n);}");
	}

	@Override
	@JavascriptInterface
	public void searchCount(String result) {
		count = Integer.parseInt(result);
		search_count.add(count);
		is_serch_finish = true;
	}
}
