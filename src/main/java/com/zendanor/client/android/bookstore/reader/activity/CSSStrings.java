package com.zendanor.client.android.bookstore.reader.activity;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendanor.client.android.bookstore.reader.commons.view.web.JavaScriptInterface;

/** The reader's text size, text alignment and theme colours, as CSS rules pushed into the page. */
public class CSSStrings {

	public static final String SETTINGS = "EpubBookSettings";
	public static final String FONT_SIZE = "Reader_Font_Size";
	public static final String TEXT_ALIGN = "Reader_Text_Align";

	/** Background and text colours of the day, sepia and night themes. */
	private static final String[][] THEMES = {{"#ffffff", "#000000"}, {"#f9f0de", "#9c3907"}, {"#000000", "#ffffff"}};

	private final EPUPReader reader;
	private final SharedPreferences settings;

	public CSSStrings(EPUPReader reader) {
		this.reader = reader;
		settings = reader.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
	}

	private void setCSSRule(String selector, String rule) {
		JavaScriptInterface.loadJavascript("setCSSRule('" + selector + "','" + rule + "')", reader.mWebViewFragment.mWebview);
	}

	public void loadCSSFontRule() {
		setCSSRule("body", "font-size:" + settings.getInt(FONT_SIZE, 100) + "% !important");
	}

	public void loadCSSTextAlignRule() {
		setCSSRule("p", "text-align:" + settings.getString(TEXT_ALIGN, "left") + " !important");
	}

	public void loadthemeCss() {
		String[] colors = THEMES[reader.manager.getTheme(reader)];
		setCSSRule("body", "background-color:" + colors[0] + " !important;color:" + colors[1] + " !important");
	}
}
