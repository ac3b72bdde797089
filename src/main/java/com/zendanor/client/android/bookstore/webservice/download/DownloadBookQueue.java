package com.zendanor.client.android.bookstore.webservice.download;

import android.content.Context;
import android.content.Intent;

import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bookstore.webservice.parser.JSONParser;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.platform.api.task.PostRequest;
import com.zendanor.epub.parser.ExtractEpub;
import com.zendanor.ioffline.security.Security;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The first download queue (BookDownloadService1 does this job now): for each queued book it asks
 * the store for the file's URL with the client's request fields, fetches the file into the
 * download folder and, for an EPUB, extracts it into the user's book folder. The status column
 * follows (3 downloading, 2 done, 6 refused, 7 failed, 0 when stopped at logout).
 */
public class DownloadBookQueue implements Runnable {

	public ConcurrentLinkedQueue<String> concurrentQueue = new ConcurrentLinkedQueue<String>();

	private final Context context;
	private final Storage storage;
	private final JSONObject headers;
	private final String downloadUrlEndpoint;
	private final String downloadDirectory;
	private final JSONParser parser;
	private volatile boolean running;
	private volatile boolean stop;
	private volatile boolean logout;

	public DownloadBookQueue(Context context, Storage storage, JSONObject headers, String downloadUrlEndpoint,
			String downloadDirectory, Security security) throws BookstoreException {
		if (headers == null || downloadUrlEndpoint == null || downloadDirectory == null)
			throw new BookstoreException("The download queue needs the request fields, the URL and the folder");
		this.context = context;
		this.storage = storage;
		this.headers = headers;
		this.downloadUrlEndpoint = downloadUrlEndpoint;
		this.downloadDirectory = downloadDirectory;
		this.parser = new JSONParser(context);
	}

	/** Stops after the current book; at logout the unfinished books go back to "not downloaded". */
	public void setStop(boolean stop, boolean logout) {
		this.stop = stop;
		this.logout = logout;
	}

	public boolean isRunning() {
		return running;
	}

	/** The signed-in user, from the client's settings. */
	public void setUserId(Map<String, String> settings) {
		try {
			headers.put("uid", settings.get("AuthSettings"));
		} catch (JSONException e) {
			// a String key and value are always accepted
		}
	}

	public void enqueueItem(CatalogItem item) {
		if (!concurrentQueue.contains(item.getId())) {
			storage.updateDownloadStatus(item.getId(), 5, 0, null);
			concurrentQueue.add(item.getId());
		}
	}

	@Override
	public void run() {
		running = true;
		stop = false;
		for (String bookId; !stop && (bookId = concurrentQueue.peek()) != null; concurrentQueue.remove(bookId))
			download(bookId);
		if (logout)
			for (String bookId; (bookId = concurrentQueue.poll()) != null;)
				storage.updateDownloadStatus(bookId, 0, 0, null);
		running = false;
		context.sendBroadcast(new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui"));
	}

	private void download(String bookId) {
		ShelfItem item = storage.getBookshelfItem(bookId);
		if (item == null)
			return;
		String url;
		try {
			JSONObject request = new JSONObject(headers.toString()).put("bid", bookId);
			url = parser.parseDownloadURL(new PostRequest(downloadUrlEndpoint, request, null).execute().toString(), storage, item);
		} catch (Exception e) {
			url = null;
		}
		if (url == null) {
			storage.updateDownloadStatus(bookId, 6, 0, null);
			return;
		}
		storage.updateDownloadStatus(bookId, 3, 0, null);
		File file = new File(downloadDirectory, item.getFileName());
		boolean done = new BookstoreHttpClient().downloadIpefFile(file, url) != null;
		if (done && (item.isEPUB() || item.isAudioBook())) {
			String uid = headers.optString("uid");
			String path = file.getAbsolutePath();
			try {
				ExtractEpub epub = new ExtractEpub(context.getExternalFilesDir(null) + "/Android/data/com.lexisnexis.lexread/book/" + uid
						+ "/" + bookId + "/", path, context, item);
				if (item.getEncKey() != null)
					epub.readPasswordProtectedEpub(path, item.getEncKey(), false);
				else
					epub.read(path);
			} catch (Exception e) {
				done = false;
			}
		}
		storage.updateDownloadStatus(bookId, done ? 2 : 7, done ? 100 : 0, done ? file.getAbsolutePath() : null);
	}
}
