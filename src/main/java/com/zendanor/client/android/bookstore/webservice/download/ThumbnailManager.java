package com.zendanor.client.android.bookstore.webservice.download;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The in-memory cache for decoded cover images, sized at start-up to an eighth of the app's
 * memory class.
 */
public class ThumbnailManager {

	private static LruCache<String, Bitmap> cache;

	public static synchronized void setCacheMemory(Context context) {
		if (cache != null)
			return;
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		int kilobytes = (manager == null ? 16 : manager.getMemoryClass()) * 1024 / 8;
		cache = new LruCache<String, Bitmap>(kilobytes) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
	}
}
