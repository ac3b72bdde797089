package com.zendanor.client.android.bookstore.openID;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the OpenID Connect sign-in's PKCE code verifier (preferences "openid", key
 * "codeVerifier") until the code is exchanged.
 */
public class SharedPreferencesRepository {

	private final SharedPreferences preferences;

	public SharedPreferencesRepository(Context context) {
		preferences = context.getSharedPreferences("openid", Context.MODE_PRIVATE);
	}

	public void saveCodeVerifier(String codeVerifier) {
		preferences.edit().putString("codeVerifier", codeVerifier).apply();
	}
}
