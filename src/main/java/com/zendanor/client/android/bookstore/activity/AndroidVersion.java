package com.zendanor.client.android.bookstore.activity;

import android.os.Build;

/**
 * The platform's API level, which the screens compare with 11 (Honeycomb, where the action bar's
 * search view replaced the search dialog).
 */
public class AndroidVersion {

	public static int getVersion() {
		return Build.VERSION.SDK_INT;
	}
}
