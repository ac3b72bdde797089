/*
 * Serves as a JavaScript bridge named "Preview" for a popup WebView. injectJavascript loads a
 * script that defines show_video, which attaches click handlers to elements of class imp_video. A
 * click passes the class name of the element whose id is the video id plus "_path" to showvdolink,
 * which opens FullScreenVideoAAo with that value as VIDEOPATHSTREAM.
 */
package com.zendanor.client.android.bookstore.reader.commons.view.web;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zendanor.client.android.bookstore.reader.activity.EPUPReader;
import com.zendanor.client.android.bookstore.reader.activity.EpubreaderTable;
import com.zendanor.client.android.bookstore.reader.activity.FullScreenVideoAAo;

public class EnhanceJavaScriptInterface {
	private Context context;
	private final String interfaceName = "Preview";
	private WebView tableWebView;

	public EnhanceJavaScriptInterface(EPUPReader context,
			WebView enhanceWebPopupWebView) {
		this.context = context;
		this.tableWebView = enhanceWebPopupWebView;
	}
	public EnhanceJavaScriptInterface(EpubreaderTable context,
			WebView enhanceWebPopupWebView) {
		this.context = context;
		this.tableWebView = enhanceWebPopupWebView;
	}

	/**
	 * Loading this only defines show_video; it still has to be called by the page before any
	 * handler is attached.
	 */
	String showVideoScript = "javascript:function show_video(){"
			+ "var vdoEle = document.getElementsByClassName('imp_video');"
			+ "videoid='';for(var i = 0, l = vdoEle.length; i < l; i++){"
			+ "videoid = vdoEle[i].id;"
			+ "document.querySelector('#' + videoid).addEventListener('click',"
			+ " function(){var vdosrc = document.getElementById(this.id + '_path').className;"
			+ "Preview.showvdolink(vdosrc);});}}";

	public String getInterfaceName() {
		return interfaceName;
	}

	@JavascriptInterface
	public void injectJavascript() {
		// Bridge methods run off the UI thread, so loadUrl is posted to the view.
		this.tableWebView.post(new Runnable() {
			@Override
			public void run() {
				tableWebView.loadUrl(showVideoScript);
			}
		});
	}

	@JavascriptInterface
	public void showvdolink(String url) {
		Intent fullVdo = new Intent(context, FullScreenVideoAAo.class);
		fullVdo.putExtra("VIDEOPATHSTREAM", url);
		context.startActivity(fullVdo);
	}
}
