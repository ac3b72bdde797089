/*
 * Shows a sync notice with a white-tinted indeterminate spinner and at once starts
 * BookShelfSyncAsyncTask, handing it this activity, the shared BookstoreClient and the sync view.
 */
package com.zendanor.client.android.bookstore.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.asynctask.BookShelfSyncAsyncTask;
import com.lexisnexis.lexread.R;

public class BookshelfsyncProgress extends Activity{


	private Context mContext = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_notification);
		View syncView = findViewById(R.id.store_home_sync);
		((TextView)(findViewById(R.id.sync_update))).setText(R.string.bookshelfSync_notification_onlogin);
		((ProgressBar)(findViewById(R.id.sync_progress))).getIndeterminateDrawable().setColorFilter(mContext.getResources().getColor(com.pdftron.pdf.tools.R.color.white), PorterDuff.Mode.SRC_IN);
		new BookShelfSyncAsyncTask(this, BookstoreClient.getInstance(this), syncView, this).execute();
	}
}
