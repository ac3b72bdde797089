package com.zendanor.client.android.bookstore.webservice.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state for the download service.
 */
public class NetworkUtil {

	/** The application's context, for code that has none of its own (the download analytics). */
	public static Context appContext;

	public static boolean checkConnectionFromService(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
