package com.zendanor.client.android.bookstore.webservice.download;

import com.zendanor.client.android.bsa.dao.model.ShelfItem;

/**
 * Told by BookDownloadService1 how a book's download goes (status codes as in the download_status
 * column).
 */
public interface BookFileDownloadListner {

	void onBookDownloadStart(int status, long progress, String bookId);

	void onBookDownloadFinished(int status, int reason, String bookId);

	void onBookDownloadError(String bookId, String error);

	void onProgressupdate(int status, long progress, String bookId);

	void fileSpaceNotAvailbale(int status, ShelfItem item);
}
