package com.zendanor.ioffline.sdk.eservice.net;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Named SharedPreferences files of the SDK: "urlpersist" keeps the entitlement server's URLs
 * ("url_verify", "url_upgrade"), "uuid" keeps the installation's "UUID".
 */
public class PersistentStorage {

	private final Context context;

	private PersistentStorage(Context context) {
		this.context = context;
	}

	public static PersistentStorage newInstance(Context context) {
		return new PersistentStorage(context);
	}

	public SharedPreferences createPreference(String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getPersistValue(SharedPreferences preferences, String key) {
		return preferences.getString(key, null);
	}

	/** Stores the URLs of the given entitlement end point. */
	public void insertURLPersist(String entitlementEndPoint, SharedPreferences.Editor editor) {
		editor.putString("url_verify", entitlementEndPoint.concat("/api/1.0/device/verify").trim());
		editor.putString("url_upgrade", entitlementEndPoint.concat("/api/1.0/device/upgrade").trim());
		editor.commit();
	}
}
