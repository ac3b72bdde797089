/*
 * Runs a catalog sync on a background thread with this task as the sync listener and returns any
 * BookstoreException from it. Afterwards it broadcasts a UI refresh, stops the spinning view and
 * finishes the calling activity when each was given. Both constructors need a context and client;
 * only the second takes an activity.
 */
package com.zendanor.client.android.bookstore.asynctask;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.listener.SyncListener;
import com.lexisnexis.lexread.R;

public class CatalogSyncAsyncTask extends AsyncTask<Void, String, BookstoreException>  implements SyncListener {
	private Context context;
	private ServiceClient client;
	private View view;
	private Activity activity;

	/**
	 * Leaves activity null, so onPostExecute finishes nothing.
	 */
	public CatalogSyncAsyncTask(Context context, ServiceClient client, View view) {
		this.context = context;
		this.client = client;
		this.view = view;

	}

	public CatalogSyncAsyncTask(Context context, ServiceClient client, View view, Activity activity) {
		this.context = context;
		this.client = client;
		this.view = view;
		this.activity = activity;
	}

	/**
	 * Empty, so item counts the client reports during the sync are ignored.
	 */
	@Override
	public void receivingItems(int count, int total, String text) {

	}

	@Override
	public void sendingItems(int count, int total, String text) {

	}

	@Override
	protected BookstoreException doInBackground(Void... params) {

		try {
			// Passing this lets the client report progress through the listener methods above.
			client.doSyncCatalog(this);

		}  catch (BookstoreException bs) {
			bs.printStackTrace();
			// Returned to onPostExecute, which runs the same steps whether or not this is null.
			return	bs;
		}
		return null;
	}

	@Override
	protected void onPostExecute(BookstoreException bookstoreException) {
		super.onPostExecute(bookstoreException);

		// Sent after every run, success or failure, with the extra "SyncIntent" set to
		// "syncIntent".
		Intent loHomeIntent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
		String loStrIntentStatus = "syncIntent";
		loHomeIntent.putExtra("SyncIntent", loStrIntentStatus);
		context.sendBroadcast(loHomeIntent);

		if (view != null)
			view.clearAnimation();
		if (activity != null)
			activity.finish();
	}


	/**
	 * Only calls super; nothing in this class publishes progress.
	 */
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPreExecute() {
		if (view != null) {
			// Pivot at the view's centre, endless repeat, 3000 ms per turn, until onPostExecute
			// clears it.
			RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f,1,0.5f,1,0.5f);
			rotateAnimation.setRepeatCount(-1);
			rotateAnimation.setInterpolator(new LinearInterpolator());
			rotateAnimation.setDuration(3000L);
			view.startAnimation(rotateAnimation);
		}


		super.onPreExecute();
	}


	/**
	 * Builds and shows a non-cancellable dialog titled loginLabel, with item as the message and an
	 * OK button that dismisses it.
	 */
	public void showAlertMessage(String item,String loginLabel) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		alertDialogBuilder.setTitle(loginLabel);
		alertDialogBuilder.setMessage(item).setCancelable(false).setPositiveButton(R.string.txt_ok,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							dialog.dismiss();
						}
					});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();

	}


}
