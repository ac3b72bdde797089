package com.zendanor.client.android.bookstore.paginationAdapters;

import android.view.View;

/**
 * Told of a click on a row of a recycler adapter, with the row's position.
 */
public interface RecyclerOnItemClickListener {

	void onItemClicked(View view, int position);
}
