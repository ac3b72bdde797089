package com.zendanor.client.android.bookstore.reader.awsanalytics;

import android.app.Activity;
import android.view.View;

import com.zendanor.android.commons.AWSEvents;
import com.zendanor.client.android.bookstore.awsanalytics.AppNameScreenAnalytics;

import java.util.HashMap;

/** The screen analytics as the reader's notebook records its button clicks. */
public class AppnameReaderAnalytics extends AppNameScreenAnalytics {

	public AppnameReaderAnalytics(AWSEvents awsEvents, Activity activity) {
		super(awsEvents, activity);
	}

	/** A click with attributes is recorded with them; one without, with the touch on the view. */
	public void clickEvents(String screenName, String eventName, View view, HashMap<String, String> attributes) {
		if (attributes == null || attributes.isEmpty()) {
			ClickEvents(screenName, eventName, view);
		} else {
			ClickEventWithAttr(screenName, eventName, attributes);
		}
	}
}
