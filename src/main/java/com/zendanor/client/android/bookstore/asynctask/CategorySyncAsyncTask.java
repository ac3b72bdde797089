/*
 * Runs a category sync on a background thread with this task as the listener and hands any
 * BookstoreException to onPostExecute. That method sends the UI refresh broadcast, stops the
 * spinning view and finishes the activity if one was passed. The view and activity may be null;
 * each null one is skipped.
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

public class CategorySyncAsyncTask extends
		AsyncTask<Void, String, BookstoreException> implements SyncListener {
	private Context context;
	private ServiceClient client;
	private View view;
	private Activity activity;

	/**
	 * No activity is stored, so nothing is finished once the sync ends.
	 */
	public CategorySyncAsyncTask(Context context,
			ServiceClient client, View view) {
		this.context = context;
		this.client = client;
		this.view = view;

	}

	public CategorySyncAsyncTask(Context context,
			ServiceClient client, View view,
			Activity activity) {
		this.context = context;
		this.client = client;
		this.view = view;
		this.activity = activity;
	}

	/**
	 * Empty, so counts sent by the client during the category sync are dropped.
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
			// The client drives the sync and may call back into this task through the two listener
			// methods.
			client.doSyncCategories(this);

		} catch (BookstoreException bookstoreException) {
			bookstoreException.printStackTrace();
			// Returned so onPostExecute receives it, though the steps there run the same either
			// way.
			return bookstoreException;
		}
		return null;
	}

	@Override
	protected void onPostExecute(BookstoreException bookstoreException) {
		super.onPostExecute(bookstoreException);

		// Broadcast after each run with "SyncIntent" = "syncIntent", even when the sync failed.
		Intent loHomeIntent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
		String loStrIntentStatus = "syncIntent";
		loHomeIntent.putExtra("SyncIntent", loStrIntentStatus);
		context.sendBroadcast(loHomeIntent);

		// Stops the endless rotation begun in onPreExecute.
		if (view != null)
			view.clearAnimation();
		if (activity != null)
			activity.finish();
	}

	/**
	 * Only calls super; no progress is published in this class.
	 */
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPreExecute() {
		if (view != null) {
			// Rotates a full turn about the view's centre, repeating without end at 3000 ms per
			// turn.
			RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f,
					1, 0.5f, 1, 0.5f);
			rotateAnimation.setRepeatCount(-1);
			rotateAnimation.setInterpolator(new LinearInterpolator());
			rotateAnimation.setDuration(3000L);
			view.startAnimation(rotateAnimation);
		}

		super.onPreExecute();
	}

	/**
	 * Shows a non-cancellable dialog titled loginLabel, with item as the message and an OK button
	 * that only dismisses it.
	 */
	public void showAlertMessage(String item, String loginLabel) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		alertDialogBuilder.setTitle(loginLabel);
		alertDialogBuilder.setMessage(item).setCancelable(false)
				.setPositiveButton(R.string.txt_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();

	}

}
