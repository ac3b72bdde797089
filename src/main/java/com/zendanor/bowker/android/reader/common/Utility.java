package com.zendanor.bowker.android.reader.common;

import android.app.Activity;
import android.content.Intent;
import android.view.WindowManager;

import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

public class Utility {

	/** Gives the activity's window the reader's brightness. */
	public static void setBrightness(Activity activity, Intent intent) {
		WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
		attributes.screenBrightness = GoogleVersionPreferences.getGoogleAppVersion(activity).getReaderBrightness();
		activity.getWindow().setAttributes(attributes);
	}
}
