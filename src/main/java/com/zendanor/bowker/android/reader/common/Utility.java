/*
 * Two small static helpers: one applies the brightness stored in the reader's preferences to an
 * activity's window, the other checks that a set of runtime permissions is granted.
 */
package com.zendanor.bowker.android.reader.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

public class Utility {

	/** Gives the activity's window the reader's brightness. */
	public static void setBrightness(Activity activity, Intent intent) {
		WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
		// The brightness is taken from the stored preferences. screenBrightness uses 0 to 1, and a
		// negative value leaves the system setting in effect.
		attributes.screenBrightness = GoogleVersionPreferences.getGoogleAppVersion(activity).getReaderBrightness();
		activity.getWindow().setAttributes(attributes);
	}

	/** True when every one of the permissions is granted. */
	public static boolean hasPermissions(Context context, String... permissions) {
		// Stops at the first permission that is missing. An empty argument list returns true.
		for (String permission : permissions)
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
				return false;
		return true;
	}
}
