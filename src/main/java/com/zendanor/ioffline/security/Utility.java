package com.zendanor.ioffline.security;

import android.os.Environment;

/**
 * Where the app keeps its files on shared storage.
 */
public class Utility {

	/** The app's folder on shared storage, holding its downloads and extracted books. */
	public static String getDefaultDownloadPath() {
		return Environment.getExternalStorageDirectory() + "/Android/data/com.lexisnexis.lexread";
	}
}
