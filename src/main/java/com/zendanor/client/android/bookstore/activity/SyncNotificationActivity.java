package com.zendanor.client.android.bookstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.lexisnexis.lexread.R;

/**
 * The menu's full sync: shows the sync screen while the bookshelf and the catalogue are synced
 * with the store, then has the screens reload (refresh.ui with SyncIntent) and closes, back to the
 * screen that opened it. A failure is shown as a toast.
 */
public class SyncNotificationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_notification);
		((TextView) findViewById(R.id.sync_update)).setText(R.string.bookshelfSync_notification_onlogin);
		new FullSync(BookstoreClient.getInstance(this)).execute();
	}

	class FullSync extends AsyncTask<Void, String, BookstoreException> {

		private final ServiceClient client;

		FullSync(ServiceClient client) {
			this.client = client;
		}

		@Override
		protected BookstoreException doInBackground(Void... params) {
			try {
				client.manualBookShelfSync(null);
				client.manualCatalogSync(null);
			} catch (BookstoreException e) {
				return e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(BookstoreException error) {
			if (error != null)
				Toast.makeText(SyncNotificationActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
			sendBroadcast(new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui").putExtra("SyncIntent", "syncIntent"));
			finish();
		}
	}
}
