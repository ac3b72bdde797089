package com.zendanor.client.android.bookstore.webservice.institutionflow;

import android.content.Context;

import com.zendanor.client.android.bookstore.webservice.download.BookstoreHttpClient;
import com.zendanor.ioffline.sdk.eservice.webservices.BackgroundProcess;

import java.io.File;

/**
 * The institution download: the entitlement server's answer for a book (JSONParser.
 * parseCPDownloadURL) names the book's pre-entitlement (IPEF) file, which is fetched and handed to
 * BackgroundProcess, whose entitlement server verifies the app before any download URL is given.
 * Returns what stops the download: the entitlement server's error code ("ES_1006",
 * "END_PORTEL_MISMATCH") or "Url_Not_Proper".
 */
public class InstitutionalPreEntitlement {

	private final Context context;

	public InstitutionalPreEntitlement(Context context) {
		this.context = context;
	}

	/** Called directly, on the download thread. */
	public String doInBackground(String ebindJsonUrl) {
		if (ebindJsonUrl == null)
			return "Url_Not_Proper";
		if (!ebindJsonUrl.startsWith("http"))
			return ebindJsonUrl;
		File ipef = new File(context.getCacheDir(), "entitlement.ipef");
		String path = new BookstoreHttpClient().downloadIpefFile(ipef, ebindJsonUrl);
		return path == null ? "Url_Not_Proper" : new BackgroundProcess(context).doInBackground(path);
	}
}
