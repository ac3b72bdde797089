/*
 * Lazily creates one shared instance, bound to the application context. That instance creates the
 * AppAuth service on first use and keeps it for later callers.
 */
package com.zendanor.client.android.bookstore.openID;

import android.content.Context;

import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;

/**
 * The OpenID Connect sign-in's AppAuth service and the provider's endpoints from AuthConfig.
 */
public class AuthStateManager {

	private static AuthStateManager instance;

	private final Context context;
	private AuthorizationService authService;

	private AuthStateManager(Context context) {
		this.context = context;
	}

	public static synchronized AuthStateManager getInstance(Context context) {
		if (instance == null)
			instance = new AuthStateManager(context.getApplicationContext());
		return instance;
	}

	/**
	 * Synchronized so that callers on different threads cannot each create a service; they all get
	 * the first one.
	 */
	public synchronized AuthorizationService getAuthService() {
		if (authService == null)
			authService = new AuthorizationService(context);
		return authService;
	}

	public AuthorizationServiceConfiguration getAuthConfig() {
		AuthConfig config = AuthConfig.getInstance(context);
		// AuthConfig.readConfiguration must have loaded the settings first. The endpoints are read
		// again on each call rather than kept.
		return new AuthorizationServiceConfiguration(config.getAuthorizationUri(), config.getTokenUri());
	}
}
