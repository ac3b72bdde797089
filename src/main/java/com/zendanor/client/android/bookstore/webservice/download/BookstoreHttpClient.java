package com.zendanor.client.android.bookstore.webservice.download;

import android.util.Log;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches files from the store's servers (pre-entitlement files, covers, books).
 */
public class BookstoreHttpClient {

	private static final int TIMEOUT = 30000;

	/** Saves what the URL serves into the file, replacing it; its path, or null when nothing was fetched. */
	public String downloadIpefFile(File file, String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
					return null;
				FileUtils.copyInputStreamToFile(connection.getInputStream(), file);
				return file.getAbsolutePath();
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			Log.e("BookstoreHttpClient", url + ": " + e);
			file.delete();
			return null;
		}
	}
}
