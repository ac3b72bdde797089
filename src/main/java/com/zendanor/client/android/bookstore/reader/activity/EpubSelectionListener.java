package com.zendanor.client.android.bookstore.reader.activity;

import com.zendanor.client.android.bookstore.reader.R;

/**
 * The notebook's colour buttons. Each code is the button's id and the tag key under which
 * TabHeaderFooterView keeps the colour the button filters by.
 */
public interface EpubSelectionListener {

	int VIEW_COLOR_CODE1 = R.id.hilight_color1;
	int VIEW_COLOR_CODE2 = R.id.hilight_color2;
	int VIEW_COLOR_CODE3 = R.id.hilight_color3;
	int VIEW_COLOR_CODE4 = R.id.hilight_color4;
	int VIEW_COLOR_CODE5 = R.id.hilight_color5;
	int VIEW_COLOR_CODE6 = R.id.hilight_underline;
	int VIEW_COLOR_CODE7 = R.id.hilight_color_all;
}
