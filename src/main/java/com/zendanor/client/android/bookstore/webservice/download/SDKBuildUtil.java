package com.zendanor.client.android.bookstore.webservice.download;

import android.os.Build;

/**
 * Which platform features the device has.
 */
public class SDKBuildUtil {

	public static boolean hasKitkat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}
}
