package com.zendanor.client.android.bookstore.webservice.download;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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
				File folder = file.getParentFile();
				if (folder != null)
					folder.mkdirs();
				try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) != -1;)
						out.write(buffer, 0, n);
				}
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
