/*
 * Runs a sync on a background thread while a supplied view spins. A hint of 1 runs a manual
 * catalog sync. Any other hint reads the login level setting: null or "1" syncs the user's
 * bookshelf, and any other value syncs institution books and then the catalog. When the work ends,
 * a refresh broadcast is sent and the spin stops, whatever the outcome.
 */
package com.zendanor.client.android.bookstore.asynctask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.listener.SyncListener;

public class BackgroundSync extends AsyncTask<Void, String, BookstoreException> implements SyncListener{
	private Context context;
	private ServiceClient client;
	private View view;
	private Activity activity;
	private int hint;

	public BackgroundSync(Context context, ServiceClient client, View view, Activity activity,int hint) {
		this.context = context;
		this.client = client;
		this.view = view;
		this.activity = activity;
		this.hint=hint;
	}

	/**
	 * The listener callbacks are empty, so progress the client reports to this task is dropped.
	 */
	@Override
	public void receivingItems(int count, int total, String text) {

	}

	@Override
	public void sendingItems(int count, int total, String text) {

	}

	@Override
	protected BookstoreException doInBackground(Void... params) {
		int hint1=hint;
		try {
			if(hint1==1){
				client.manualCatalogSync(null);
			}else{
				String loginLevel=client.getSetting().get("loginlevel");
				// The null test comes first so the equals call below never runs on a null level.
				if(loginLevel==null) client.doSyncMyBookShelf(this);
				else if(loginLevel.equals("1")) client.doSyncMyBookShelf(this);
				else{
					client.doSyncInstitutionBooks(this);
					client.doSyncCatalog(null);
				}
			}
		} catch (BookstoreException bookstoreException) {
			// The exception is only printed; the method still falls through to return null.
			bookstoreException.printStackTrace();
		}
		// The result is always null, so onPostExecute gets no signal of failure.
		return null;
	}

	@Override
	protected void onPostExecute(BookstoreException bookstoreException) {
		super.onPostExecute(bookstoreException);

		// Broadcast with the extra "SyncIntent" set to "syncIntent" so receivers can tell this
		// refresh came from a sync.
		Intent loHomeIntent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
		String loStrIntentStatus = "syncIntent";
		loHomeIntent.putExtra("SyncIntent", loStrIntentStatus);
		context.sendBroadcast(loHomeIntent);

		if (view != null)
			view.clearAnimation();

	}


	@Override
	protected void onPreExecute() {
		if (view != null) {
			// Type 1 means relative to the view itself, so the pivot is its centre. A repeat count
			// of -1 spins until clearAnimation, at 3000 ms per full turn.
			RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f, 1,0.5f, 1, 0.5f);
			rotateAnimation.setRepeatCount(-1);
			rotateAnimation.setInterpolator(new LinearInterpolator());
			rotateAnimation.setDuration(3000L);
			view.startAnimation(rotateAnimation);
		}
		super.onPreExecute();
	}

}
