/*
 * Syncs books in the background, choosing the bookshelf or institution-plus-catalog path from the
 * login level setting. Afterwards it broadcasts a UI refresh and opens BookshelfRecyclerActivity.
 * It then starts the client's recursive book download, stops any spinning view and finishes the
 * calling activity if one was given. The three constructors let callers leave out the view and
 * activity, and null ones are skipped before and after the work.
 */
package com.zendanor.client.android.bookstore.asynctask;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.listener.SyncListener;
import com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivity;
import com.lexisnexis.lexread.R;

public class BookShelfSyncAsyncTask extends AsyncTask<Void, String, BookstoreException>  implements SyncListener {
	private Context context;
	private ServiceClient client;
	private View view;
	private Activity activity;

	/**
	 * Without a view or activity, no animation runs and no activity is finished.
	 */
	public BookShelfSyncAsyncTask(Context context, ServiceClient client) {
		this.context = context;
		this.client = client;

	}

    public BookShelfSyncAsyncTask(Context context, ServiceClient client, View view) {
        this.context = context;
        this.client = client;
        this.view = view;
    }

	public BookShelfSyncAsyncTask(Context context, ServiceClient client, View view, Activity activity) {
		this.context = context;
		this.client = client;
		this.view = view;
		this.activity = activity;
	}

	@Override
	public void receivingItems(int count, int total, String text) {

	}

	@Override
	public void sendingItems(int count, int total, String text) {

	}

	@Override
	protected BookstoreException doInBackground(Void... params) {

		try {

			String loginLevel=client.getSetting().get("loginlevel");
			// A null or "1" login level syncs the user's bookshelf; any other value syncs
			// institution books and then the catalog with no listener.
			if(loginLevel==null) client.doSyncMyBookShelf(this);
			else if(loginLevel.equals("1")) client.doSyncMyBookShelf(this);
			else{
				client.doSyncInstitutionBooks(this);
				client.doSyncCatalog(null);
			}


		}  catch (BookstoreException bookstoreException) {
			bookstoreException.printStackTrace();
			// The exception is handed to onPostExecute, which does not branch on it, so the same
			// steps run after a failure.
			return	bookstoreException;
		}
		return null;
	}

	@Override
	protected void onPostExecute(BookstoreException bookstoreException) {
		super.onPostExecute(bookstoreException);

		Intent loHomeIntent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
		String loStrIntentStatus = "syncIntent";
		loHomeIntent.putExtra("SyncIntent", loStrIntentStatus);
		context.sendBroadcast(loHomeIntent);
		// Explicit intent for the bookshelf screen, started after the refresh broadcast has gone
		// out.
		Intent intent=new Intent();
		intent.setClass(context, BookshelfRecyclerActivity.class);
		context.startActivity(intent);
		Log.e("BSsync","activity starts");
		// Needs the client to be a BookstoreClient; a failed cast or any error in the download is
		// caught and printed, and the remaining steps still run.
		try {
			((BookstoreClient)client).recursivebookdownload();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
        if (view != null)
            view.clearAnimation();
		// The caller is finished only after the new screen has been started.
		if (activity != null)
			activity.finish();
	}


	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPreExecute() {
		if (view != null) {
			// Pivots at the view's centre and spins without end, one turn every 3000 ms, until
			// onPostExecute clears it.
			RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f,1,0.5f,1,0.5f);
			rotateAnimation.setRepeatCount(-1);
			rotateAnimation.setInterpolator(new LinearInterpolator());
			rotateAnimation.setDuration(3000L);
			view.startAnimation(rotateAnimation);
		}


		super.onPreExecute();
	}


	/**
	 * Shows a non-cancellable dialog titled with loginLabel, with item as its message and an OK
	 * button that only dismisses it. The context must be able to host a dialog.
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
