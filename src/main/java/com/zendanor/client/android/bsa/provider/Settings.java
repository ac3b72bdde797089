/*
 * Names a per-user key/value settings table and its content URI; getUri appends an id unencoded as
 * a further path segment, e.g. "7" gives CONTENT_URI + "/7".
 */
package com.zendanor.client.android.bsa.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class Settings implements BaseColumns {

	public static final String TABLE_NAME = "settings";

	public static final String _USER_ID = "user_id";
	public static final String _KEY = "key";
	public static final String _VALUE = "value";

	public static final Uri CONTENT_URI = Uri
			.parse("content://com.lexisnexis.lexread.android.bsa/settings");

	public static Uri getUri(String id) {
		return Uri.parse(CONTENT_URI + "/" + id);
	}
}
