/*
 * A plain holder of one image-shelf row. It has only setters, and each one stores its argument as
 * given, with no checks or conversions.
 */
package com.zendanor.epub.vo;

/**
 * One image of a book's image shelf, a row of the imageshelf table.
 */
public class ImageShelfVO {

	private String bookId;
	private String chapterId;
	private String description;
	private String downloadedDate;
	/**
	 * An int, matching ImageShelfHandler, which writes 0 for a newly inserted row.
	 */
	private int downloadStatus;
	private String imageId;
	private String imageUri;
	/**
	 * An int, matching ImageShelfHandler, where a missing mediaType attribute becomes 1.
	 */
	private int mediaType;
	private String path;
	private String title;

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDownloadedDate(String downloadedDate) {
		this.downloadedDate = downloadedDate;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public void setImageUri(String imageUri) {
		this.imageUri = imageUri;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
