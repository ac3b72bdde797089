package com.zendanor.client.android.bookstore.zendanorSSO;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.activity.ConsentPageActivity;
import com.zendanor.client.platform.api.task.PostRequest;
import com.lexisnexis.lexread.R;

import org.json.JSONObject;

/**
 * Institutional sign-in (SSO). The sign-in service is asked who the user is (its user lookup,
 * webcall/getippuserid at the store's server.url); the user it names goes on to the terms screen
 * (ConsentPageActivity) with its id as subId. Without an "institutionId" extra this is the
 * institution's sign-in (login level 2), which passes on the institution id the answer names; with
 * one, a member's sign-in within that institution (level 3). A refusal shows the service's message.
 */
public class SSOLoginActivity extends AppCompatActivity {

	private String institutionId;
	private EditText username;
	private TextView errorLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sso_login);
		institutionId = getIntent().getStringExtra("institutionId");
		username = (EditText) findViewById(R.id.sso_username);
		errorLabel = (TextView) findViewById(R.id.sso_error_label);
		findViewById(R.id.sso_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = username.getText().toString().trim();
				if (name.isEmpty()) {
					showError(getString(R.string.store_login_error_text));
				} else {
					new Lookup(name).execute();
				}
			}
		});
	}

	private void showError(String message) {
		errorLabel.setText(message);
		errorLabel.setVisibility(View.VISIBLE);
	}

	class Lookup extends AsyncTask<Void, Void, JSONObject> {

		private final String name;
		private String failure;

		Lookup(String name) {
			this.name = name;
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				String host = BookstoreClient.getInstance(SSOLoginActivity.this).getHost();
				JSONObject request = new JSONObject().put("username", name);
				return new JSONObject(new PostRequest(host + "/webcall/getippuserid", request, null).execute().toString());
			} catch (Exception e) {
				failure = e.getMessage();
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject answer) {
			if (answer == null || !answer.optString("e").isEmpty() || answer.optString("uId").isEmpty()) {
				showError(answer == null ? failure : answer.optString("message", answer.optString("e")));
				return;
			}
			Intent consent = new Intent(SSOLoginActivity.this, ConsentPageActivity.class);
			consent.putExtra("subId", answer.optString("uId"));
			consent.putExtra("loginLevel", institutionId == null ? "2" : "3");
			consent.putExtra("institutionId", institutionId == null ? answer.optString("institutionId", null) : institutionId);
			consent.putExtra("userName", name);
			startActivity(consent);
			finish();
		}
	}
}
