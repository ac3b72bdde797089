package com.zendanor.client.android.bookstore.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.baoyz.widget.PullRefreshLayout;
import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bookstore.ServiceClient;

/**
 * The shelf's pull to refresh: syncs the user's bookshelf with the store (which tells the screens
 * to reload), then stops the refresh indicator. A failure is shown as a toast.
 */
public class Sync extends AsyncTask<Void, String, BookstoreException> {

	private final Context context;
	private final ServiceClient client;
	private final PullRefreshLayout refreshLayout;

	public Sync(Context context, ServiceClient client, PullRefreshLayout refreshLayout) {
		this.context = context;
		this.client = client;
		this.refreshLayout = refreshLayout;
	}

	@Override
	protected BookstoreException doInBackground(Void... params) {
		try {
			client.manualBookShelfSync(null);
		} catch (BookstoreException e) {
			return e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(BookstoreException error) {
		refreshLayout.setRefreshing(false);
		if (error != null)
			Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
	}
}
