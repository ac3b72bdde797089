package com.zendanor.client.android.bookstore.webservice.download;

import android.content.Context;
import android.content.Intent;

import com.zendanor.client.android.bsa.dao.Storage;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Fetches queued cover images into the app's images folder and stores their file URIs on the
 * book (thumbnail or medium image), then asks the screens to refresh. A run empties the queue and
 * stops; items queued while it runs are fetched by it.
 */
public class DownloadImageQueue implements Runnable {

	private final Context context;
	private final Storage storage;
	private final ConcurrentLinkedQueue<ImageDownloadTask> queue = new ConcurrentLinkedQueue<ImageDownloadTask>();
	private volatile boolean running;

	public DownloadImageQueue(Context context, Storage storage) {
		this.context = context;
		this.storage = storage;
	}

	public void enqueueItem(ImageDownloadTask task) {
		queue.add(task);
	}

	/** True while no run is fetching: a new run must be started for what is queued. */
	public boolean isStopped() {
		return !running;
	}

	@Override
	public void run() {
		do {
			running = true;
			for (ImageDownloadTask task; (task = queue.poll()) != null;)
				fetch(task);
			running = false;
		} while (!queue.isEmpty());
	}

	private void fetch(ImageDownloadTask task) {
		String folder = context.getExternalFilesDir(null) + "/Android/data/com.lexisnexis.lexread/images/";
		File file = new File(folder, task.getBookId().replace("/", "") + "_" + task.getImageType());
		if (new BookstoreHttpClient().downloadIpefFile(file, task.getUrl()) == null)
			return;
		String uri = "file://" + file.getAbsolutePath();
		if (task.getImageType() == ImageDownloadTask.TYPE_THUMBNAIL)
			storage.updateThumbImage(task.getBookId(), uri);
		else
			storage.updateMediumImage(task.getBookId(), uri);
		context.sendBroadcast(new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui"));
	}
}
