package com.zendanor.client.android.bookstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

/**
 * One row of a paged grid of books: a horizontal layout whose cells share its width. A page holds
 * as many columns as 160dp cells fit across the screen, and as many rows as 200dp rows fit down it.
 */
public class RowLayout extends LinearLayout {

	static final int CELL_WIDTH_DP = 160;
	static final int ROW_HEIGHT_DP = 200;

	public RowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getColumnCount() {
		return columns(getContext());
	}

	public int getPagesize() {
		return columns(getContext()) * rows(getContext());
	}

	static int columns(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return Math.max(1, (int) (metrics.widthPixels / metrics.density) / CELL_WIDTH_DP);
	}

	static int rows(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return Math.max(1, (int) (metrics.heightPixels / metrics.density) / ROW_HEIGHT_DP);
	}
}
