package com.zendanor.client.android.bookstore.openID;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.activity.BookshelfsyncProgress;
import com.zendanor.client.platform.api.task.GetRequest;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.TokenResponse;

import java.util.Collections;

/**
 * Where the OpenID Connect sign-in comes back (BaseActivity.loadOpenIDAuth's completion intent):
 * the authorization code is exchanged for tokens (with the PKCE verifier of the request), the
 * provider's user info is fetched with the access token, and the store signs that user in
 * (BookstoreClient.makeOpenIDAuthRequest); then the shelf sync screen opens. A failure is shown
 * as a toast.
 */
public class OpenIDAuthActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AuthorizationResponse response = AuthorizationResponse.fromIntent(getIntent());
		if (response == null) {
			AuthorizationException error = AuthorizationException.fromIntent(getIntent());
			fail(error != null ? error.getMessage() : null);
			return;
		}
		AuthStateManager.getInstance(this).getAuthService().performTokenRequest(response.createTokenExchangeRequest(),
				new AuthorizationService.TokenResponseCallback() {
					@Override
					public void onTokenRequestCompleted(TokenResponse token, AuthorizationException error) {
						if (token == null)
							fail(error != null ? error.getMessage() : null);
						else
							new SignIn(token.accessToken).execute();
					}
				});
	}

	private void fail(String message) {
		if (message != null)
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		finish();
	}

	class SignIn extends AsyncTask<Void, Void, String> {

		private final String accessToken;

		SignIn(String accessToken) {
			this.accessToken = accessToken;
		}

		/** Null when signed in, else why not. */
		@Override
		protected String doInBackground(Void... params) {
			try {
				String userInfo = new GetRequest(AuthConfig.getInstance(OpenIDAuthActivity.this).getUserInfoUrl(), null,
						Collections.singletonMap("Authorization", "Bearer " + accessToken)).execute().toString();
				BookstoreClient.getInstance(OpenIDAuthActivity.this).makeOpenIDAuthRequest(userInfo);
				return null;
			} catch (Exception e) {
				return String.valueOf(e.getMessage());
			}
		}

		@Override
		protected void onPostExecute(String failure) {
			if (failure == null) {
				startActivity(new Intent(OpenIDAuthActivity.this, BookshelfsyncProgress.class));
				finish();
			} else {
				fail(failure);
			}
		}
	}
}
