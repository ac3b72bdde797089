/*
 * Runs in AsyncTask order: onPreExecute shows the progress dialog on the UI thread, doInBackground
 * creates the account and saves the credentials off it, and onPostExecute closes the dialog and
 * either opens the sync screen or shows the error. The only state the three steps share is the
 * dialog and the constructor's fields.
 */
package com.zendanor.client.android.bookstore.asynctask;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.activity.BaseActivity;
import com.zendanor.client.android.bookstore.activity.BookshelfsyncProgress;
import com.lexisnexis.lexread.R;

/**
 * Creates a store account, which also signs the new user in, then goes on as a sign-in does: the
 * account is kept and the shelf sync screen opens. A refusal is shown with the server's message,
 * and the register dialog (2) opens again.
 */
public class NewAccount extends AsyncTask<Void, String, BookstoreException> {

	private final Context context;
	private final ServiceClient client;
	private final String username;
	private final String password;
	private final BaseActivity base;
	/**
	 * Set in onPreExecute and dismissed in onPostExecute, which both run on the UI thread, so it
	 * is never null when onPostExecute dismisses it.
	 */
	private ProgressDialog progressDialog;

	public NewAccount(Context context, ServiceClient client, String username, String password, BaseActivity base) {
		this.context = context;
		this.client = client;
		this.username = username;
		this.password = password;
		this.base = base;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.txt_signing_in));
	}

	@Override
	protected BookstoreException doInBackground(Void... params) {
		try {
			client.createNewAccount(username, password);
			// Reached only when createNewAccount did not throw, so a refused account leaves any
			// stored credentials as they were; mode 0 is Context.MODE_PRIVATE.
			SharedPreferences.Editor editor = context.getSharedPreferences("account", 0).edit();
			editor.putString("UserName", username);
			// The password is stored as BaseActivity.passwordHash with a null second argument, not
			// as typed.
			editor.putString("Password", BaseActivity.passwordHash(password, null));
			editor.apply();
		} catch (BookstoreException e) {
			return e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(BookstoreException error) {
		progressDialog.dismiss();
		// Sent before the outcome is checked, so the screens reload after a failure as well as
		// after a success.
		context.sendBroadcast(new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui"));
		if (error == null) {
			context.startActivity(new Intent(context, BookshelfsyncProgress.class));
			return;
		}
		new AlertDialog.Builder(context).setTitle(R.string.error_alertbox_heading).setMessage(error.getMessage()).setCancelable(false)
				.setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						// Runs only after the user taps OK, so the register dialog reopens once
						// the error has been read.
						base.showDialog(2);
					}
				}).show();
	}
}
