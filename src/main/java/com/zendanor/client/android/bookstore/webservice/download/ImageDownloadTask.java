package com.zendanor.client.android.bookstore.webservice.download;

/**
 * One cover image to fetch: the book, the kind (1 thumbnail, 2 medium image) and its URL.
 */
public class ImageDownloadTask {

	public static final int TYPE_THUMBNAIL = 1;
	public static final int TYPE_MEDIUM = 2;

	private final String bookId;
	private final int imageType;
	private final String url;

	public ImageDownloadTask(String bookId, int imageType, String url) {
		this.bookId = bookId;
		this.imageType = imageType;
		this.url = url;
	}

	public String getBookId() {
		return bookId;
	}

	public int getImageType() {
		return imageType;
	}

	public String getUrl() {
		return url;
	}
}
