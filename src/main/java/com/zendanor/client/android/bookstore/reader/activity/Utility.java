package com.zendanor.client.android.bookstore.reader.activity;

import android.content.Context;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import java.io.File;

public class Utility {

	/**
	 * The folder a downloaded book is extracted to, <uid>/<id>/ under the books cache (which ends in book/), with
	 * the uid the download used: the cpUid for login levels 2 and 3, else the uId.
	 */
	public static String getExtractedBookPath(ShelfItem item, Context context) {
		ServiceClient client = BookstoreClient.getInstance(context);
		GoogleVersionPreferences preferences = GoogleVersionPreferences.getGoogleAppVersion(context);
		String level = client.getSetting().get("loginlevel");
		String uid = "2".equals(level) || "3".equals(level) ? preferences.getcpUid() : preferences.getuId();
		return client.getBooksCacheDirectory() + File.separatorChar + uid + File.separatorChar + item.getId() + File.separatorChar;
	}
}
