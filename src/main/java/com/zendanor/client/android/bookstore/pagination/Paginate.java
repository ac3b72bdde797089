package com.zendanor.client.android.bookstore.pagination;

/**
 * Endless paging of a list: the list's scroll listener asks the callbacks whether it may load
 * more and, near the end, tells them to.
 */
public abstract class Paginate {

	public interface Callbacks {

		/** Loads the next page. */
		void onLoadMore();

		/** True while a page is being loaded. */
		boolean isLoading();

		/** True once every page has been loaded. */
		boolean hasLoadedAllItems();
	}
}
