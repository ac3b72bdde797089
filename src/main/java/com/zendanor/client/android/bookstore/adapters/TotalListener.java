package com.zendanor.client.android.bookstore.adapters;

/**
 * Told by CategoryAdapter when the number of selected filters changes and when a group row's
 * expand arrow is tapped.
 */
public interface TotalListener {

	void onTotalChanged(int total);

	void expandGroupEvent(int groupPosition, boolean isExpanded);
}
