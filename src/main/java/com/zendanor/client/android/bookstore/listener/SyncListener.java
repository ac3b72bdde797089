package com.zendanor.client.android.bookstore.listener;

/**
 * Told of the progress of a sync with the store.
 */
public interface SyncListener {

	void receivingItems(int count, int total, String text);

	void sendingItems(int count, int total, String text);
}
