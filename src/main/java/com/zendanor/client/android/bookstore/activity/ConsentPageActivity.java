/*
 * Shows the terms consent screen and, on acceptance, performs an institutional login with details
 * handed over by the launching intent. onCreate copies subId, loginLevel, institutionId,
 * institutionalName and userName from the intent extras into fields, renders the consent HTML with
 * tappable links and wires the accept button. The button calls institutionalLogin on the shared
 * BookstoreClient, opens BookshelfsyncProgress and finishes this screen.
 */
package com.zendanor.client.android.bookstore.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.lexisnexis.lexread.R;

public class ConsentPageActivity extends AppCompatActivity {
	
	private final Context mContext = this;
	public ServiceClient                        client;
	private String subId;
	private String loginLevel;
	private String institutionId;
	private String institutionalName;
	private String userName;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consent_page);
		client = BookstoreClient.getInstance(mContext);
			
			Intent intent = getIntent();
			// Extras missing from the intent stay null and are passed to the login as null.
			if(intent !=null)
			{
				subId = intent.getStringExtra("subId");
				loginLevel  = intent.getStringExtra("loginLevel");
				institutionId  =  intent.getStringExtra("institutionId");
				institutionalName =  intent.getStringExtra("institutionalName");
				userName =  intent.getStringExtra("userName");
			}

        TextView txtView = (TextView)findViewById(R.id.tv_consent_msg);
        txtView.setClickable(true);
        // LinkMovementMethod makes the anchors in the HTML respond to taps; without it the links
        // render but do nothing.
        txtView.setMovementMethod(LinkMovementMethod.getInstance());
        String text = null;
        // Html.fromHtml(String, int) exists from API 24, and older versions use the one-argument
        // form with the same markup; FROM_HTML_MODE_COMPACT separates block elements by a single
        // line break.
        if (Build.VERSION.SDK_INT >= 24) {
            text ="Use of this service is subject to <a href='https://www.reader.example/staticcms/termsofuse'>"
                    +"Terms & Conditions</a> and <a href='https://www.publisher.example/global/privacy/privacy-policy.page'>" +
                    "Privacy Policy</a>."+"</p><br><br><p>" +
                    " Please review this information before proceeding. You must accept the terms and conditions to use the service."+ "</p>";

            txtView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
        } else {
            text ="Use of this service is subject to <a href='https://www.reader.example/staticcms/termsofuse'>"
                    +"Terms & Conditions</a> and <a href='https://www.publisher.example/global/privacy/privacy-policy.page'>" +
                    "Privacy Policy</a>."+"</p><br><br><p>" +
                    " Please review this information before proceeding. You must accept the terms and conditions to use the service."+ "</p>";

            txtView.setText(Html.fromHtml(text));
        }
		
		Button btnAccept = (Button)findViewById(R.id.btn_accept);
		btnAccept.setOnClickListener(new View.OnClickListener() {
			
					@Override
			public void onClick(View v) {
				((BookstoreClient)client).institutionalLogin(subId, loginLevel, institutionId, userName, institutionalName);
            	Intent intent = new Intent();
                intent.setClass(ConsentPageActivity.this, BookshelfsyncProgress.class);
                startActivity(intent);
				// Finishing removes the consent screen, so going back from the sync screen does
				// not return here.
				finish();						
			}
		});
		
		
	}	
}
