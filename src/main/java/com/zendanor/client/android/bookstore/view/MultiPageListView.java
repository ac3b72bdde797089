package com.zendanor.client.android.bookstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list that shows one page of books at a time, in rows of cells laid out as RowLayout lays them
 * out. The page's size is known as soon as the list is inflated, before any layout pass.
 */
public class MultiPageListView extends ListView {

	public MultiPageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getPageItemCount() {
		return RowLayout.columns(getContext()) * RowLayout.rows(getContext());
	}

	public int getPageColumnCount() {
		return RowLayout.columns(getContext());
	}

	public int getMaxRowHeight() {
		return getResources().getDisplayMetrics().heightPixels / RowLayout.rows(getContext());
	}
}
