package com.zendanor.client.android.bookstore.openID;

import android.content.Context;
import android.net.Uri;

import java.io.InputStream;
import java.util.Properties;

/**
 * The OpenID Connect sign-in's settings, the "openid." keys of assets/deviceconfig.properties:
 * this app's client id, redirect URI and scope, and the provider's authorization, token and
 * user-info endpoints. The response type is the authorization code.
 */
public class AuthConfig {

	public static class InvalidConfigurationException extends Exception {
		InvalidConfigurationException(String message) {
			super(message);
		}
	}

	private static AuthConfig instance;

	private final Context context;
	private final Properties properties = new Properties();

	private AuthConfig(Context context) {
		this.context = context;
	}

	public static synchronized AuthConfig getInstance(Context context) {
		if (instance == null)
			instance = new AuthConfig(context.getApplicationContext());
		return instance;
	}

	/** Reads the settings; fails when one is missing. */
	public void readConfiguration() throws InvalidConfigurationException {
		try (InputStream in = context.getAssets().open("deviceconfig.properties")) {
			properties.load(in);
		} catch (Exception e) {
			throw new InvalidConfigurationException(e.getMessage());
		}
		for (String key : new String[] {"client.id", "redirect.uri", "scope", "authorization.url", "token.url", "userinfo.url"})
			if (get(key).isEmpty())
				throw new InvalidConfigurationException("openid." + key + " is not set");
	}

	private String get(String key) {
		return properties.getProperty("openid." + key, "").trim();
	}

	public String getClientId() {
		return get("client.id");
	}

	public Uri getRedirectUri() {
		return Uri.parse(get("redirect.uri"));
	}

	public String getResponseType() {
		return "code";
	}

	public String getScope() {
		return get("scope");
	}

	Uri getAuthorizationUri() {
		return Uri.parse(get("authorization.url"));
	}

	Uri getTokenUri() {
		return Uri.parse(get("token.url"));
	}

	String getUserInfoUrl() {
		return get("userinfo.url");
	}
}
