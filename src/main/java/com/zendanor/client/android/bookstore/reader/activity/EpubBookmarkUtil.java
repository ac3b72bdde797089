/*
 * Keeps an in-memory map from page keys such as "Page 3" to the bookmarks of the chapter shown in
 * the reader's web view, and turns the current scroll or page position into position strings.
 * Page-load callbacks start worker threads. A load-start thread fetches the bookmarks through the
 * service client into a shared list. A load-finish thread joins it, then turns each active
 * bookmark's stored fraction into a page key and publishes a fresh map. Reader mode 1 (vertical)
 * works from content height, web view scale and scroll, while modes 2 and 3 work from content
 * width and the current page.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.commons.view.web.BookmarkLoadListener;
import com.zendanor.client.android.bookstore.reader.commons.view.web.CustomWebView;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class EpubBookmarkUtil implements BookmarkLoadListener {

	private static final String PAGE = "Page ";

	/**
	 * Filled by the load-start thread and read by the load-finish thread only after joining it, so
	 * the join makes the fetched list visible to the thread that reads it.
	 */
	private List<EpubSelectionItem> mEpubSelctionList;

	public static final int ON_LOADSTART = 0;

	public static final int ON_LOAD_FINISH = 1;

	/**
	 * Replaced as a whole by each finished load and volatile so querying and editing threads see
	 * the newest map; it stays null until the first load finishes, and add and remove calls do
	 * nothing in memory until then.
	 */
	private volatile HashMap<String, EpubSelectionItem> mEpubBookmarkMap;

	private ServiceClient mController;

	private EpubBookmarkLoadThread mEpubBookmarkLoadThread;

	private EpubBookmarkLoadHandler mEpubBookmarkLoadHandler;

	private Context mContext;

	private CustomWebView mCustomWebview;

	private EPUBManager manager;

	// WebView scale, refreshed on the UI thread
	float scale;

	public EpubBookmarkUtil(Context context) {
		mContext = context;
		manager = EPUBManager.getInstance();
		mCustomWebview = ((EPUPReader) context).mWebViewFragment.mWebview;
		// read here on the UI thread, so the first chapter's bookmarks are not placed at scale 0
		scale = mCustomWebview.getScale();
		mController = BookstoreClient.getInstance(mContext);
	}

	@Override
	public void onStartPageLoad(String bookId, String opdId) {
		Logger.debug(EpubBookmarkUtil.class,
				"onStartPageLoad::" + bookId + "   ::: " + opdId);
		// The interrupted check in run is made only before the fetch begins, so interrupting here
		// stops a thread that has not started fetching; the old reference is dropped either way.
		if (mEpubBookmarkLoadThread != null
				&& mEpubBookmarkLoadThread.isAlive()) {
			mEpubBookmarkLoadThread.interrupt();
			mEpubBookmarkLoadThread = new EpubBookmarkLoadThread(
					EpubBookmarkUtil.ON_LOADSTART, bookId, opdId, 0f, 0f);
		} else {
			mEpubBookmarkLoadThread = new EpubBookmarkLoadThread(
					EpubBookmarkUtil.ON_LOADSTART, bookId, opdId, 0f, 0f);
		}
		mEpubBookmarkLoadThread.start();
	}

	private String getDecimalFormat(Float val) {
		String result = String.format("%.6f", val);
		return result;
	}

	@Override
	public void onLoadPageFinished(String bookId, String opdId,
			float totalcontentheight, float singlecontentheight) {
		Logger.debug(EpubBookmarkUtil.class,
				"onLoadPageFinished::" + bookId + "   ::: " + opdId);
		EpubBookmarkLoadThread pending = null;
		if (mEpubBookmarkLoadThread != null
				&& mEpubBookmarkLoadThread.isAlive()) {
			// A running load-start thread is left to finish its fetch and the finish thread waits
			// for it.
			if (mEpubBookmarkLoadThread.loadType == ON_LOADSTART) {
				pending = mEpubBookmarkLoadThread;
			} else {
				// A finish thread being replaced is interrupted, but the fetch it was waiting for
				// is handed on so the new finish thread still waits for it.
				pending = mEpubBookmarkLoadThread.pending;
				mEpubBookmarkLoadThread.interrupt();
			}
			mEpubBookmarkLoadThread = new EpubBookmarkLoadThread(
					EpubBookmarkUtil.ON_LOAD_FINISH, bookId, opdId,
					totalcontentheight, singlecontentheight);
		} else {
			mEpubBookmarkLoadThread = new EpubBookmarkLoadThread(
					EpubBookmarkUtil.ON_LOAD_FINISH, bookId, opdId,
					totalcontentheight, singlecontentheight);
		}
		// pending stays null when no thread was running, so the finish thread goes straight to
		// building the map from whatever list the last fetch left.
		mEpubBookmarkLoadThread.pending = pending;
		mEpubBookmarkLoadThread.start();
	}

	private class EpubBookmarkLoadThread extends Thread {
		private int loadType = -1;
		private EpubBookmarkLoadThread pending;
		private String bookId;
		private float toatlContentLength;
		private float singleContentLength;
		private String opfId;

		EpubBookmarkLoadThread(int type, String opfId, String bookId,
				float toatlcontentheight, float singlecontentheight) {
			loadType = type;
			this.opfId = opfId;
			this.bookId = bookId;
			this.toatlContentLength = toatlcontentheight;
			this.singleContentLength = singlecontentheight;
		}

		@Override
		public void run() {
			switch (loadType) {
			case ON_LOADSTART:
				if (isInterrupted()) {
					return;
				}
				getAllBookmarks(bookId, opfId);
				break;
			case ON_LOAD_FINISH:
				// An interrupt during the join ends this thread without touching the map, which is
				// how a newer finish callback cancels an older one.
				if (pending != null) {
					try {
						pending.join();
					} catch (InterruptedException e) {
						return;
					}
				}
				if (isInterrupted()) {
					return;
				}
				onFinishLoading(bookId, opfId, toatlContentLength,
						singleContentLength);
				break;
			}
			super.run();
		}
	}

	private void getAllBookmarks(String bookId, String opfid) {
		mEpubSelctionList = mController.getAllBookMarksForEpub(bookId, opfid);
	}

	private void onFinishLoading(String bookId, String opdId,
			float totalcontentheight, float singlecontentheight) {
		Logger.debug(
				EpubBookmarkUtil.class,
				"onFinishLoading:: total content length and single content length"
						+ bookId + " ::" + opdId + "::" + totalcontentheight
						+ "::" + singlecontentheight);
		// The map is built locally and assigned only at the end, so other threads never see a
		// half-filled map.
		HashMap<String, EpubSelectionItem> map = new HashMap<String, EpubSelectionItem>();
		float singleContentHeight = singlecontentheight;
		float totalContentHeight = totalcontentheight;
		if (mEpubSelctionList != null) {
			for (EpubSelectionItem selectionItem : mEpubSelctionList) {
				// Only bookmarks with a positive status and a matching opf id get a key, so rows
				// soft-deleted with status 0 by removeBookmark are skipped.
				if (selectionItem.getStatus() > 0
						&& selectionItem.getOpfId().equals(opdId)) {
					final String pageKey = getPageKeyforBookmark(selectionItem,
							totalContentHeight, singleContentHeight);
					// When two bookmarks round to the same page key, the first one in list order
					// is kept.
					if (!map.containsKey(pageKey)) {
						map.put(pageKey, selectionItem);
					}
				}
			}
		}
		mEpubBookmarkMap = map;

	}

	private void invalidateOptionMenu(Context context) {
	}

	public boolean isPageBookmarked(int currentPage) {
		return checkBookMark(currentPage);
	}

	private boolean checkBookMark(int currentPage) {
		if (manager.getReaderMode() == 2) {
			manager.getWebviewWidth();
		} else if (manager.getReaderMode() == 1) {
			manager.getWebviewHeight();
		}
		return false;

	}

	/**
	 * Matches keys in the "Page N" form built by the page-key methods or in whatever form
	 * addNewBookmark was given; position strings from getBookMarkPercent are in a different form.
	 */
	public boolean isPageBookmarked(String pageKey) {
		boolean isPageBookmarked = false;
		if (mEpubBookmarkMap != null && mEpubBookmarkMap.containsKey(pageKey)) {
			isPageBookmarked = true;
		}
		return isPageBookmarked;
	}

	/**
	 * Returns "fraction@page" with the fraction to six decimals, or null for a reader mode other
	 * than 1, 2 or 3.
	 */
	public String getBookMarkPercent() {
		String tempkey = null;
		if (manager.getReaderMode() == 1) {
			int viewHeight = mCustomWebview.getHeight();
			((EPUPReader) mContext).runOnUiThread(new Runnable() {

				public void run() {
					scale = mCustomWebview.getScale();

				}
			});
			// runOnUiThread runs the scale refresh at once when called on the UI thread; from
			// another thread it is queued, and this product uses the scale stored earlier.
			float scaledContentHeight = scale
					* mCustomWebview.getContentHeight();
			System.out.println("getScrollY" + mCustomWebview.getScrollY());
			float webViewTopPosiiton = mCustomWebview.getScrollY();
			// Example: view height 800 and scrollY 1600 give round(2400 / 800) = 3; with scale 1.5
			// and content height 4000 the fraction is 1600 / 6000, so the key is "0.266667@3".
			int pageNo = (Math
					.round((webViewTopPosiiton + viewHeight) / (float) viewHeight));
			tempkey = getDecimalFormat(webViewTopPosiiton / scaledContentHeight)
					+ "@" + pageNo;

		} else if (manager.getReaderMode() == 2
				|| manager.getReaderMode() == 3) {
			float contentWidth = manager.getWebviewContentWidth();
			int currentpage = manager.getCurrentpage();
			int pageCount = manager.getChapterPageCount();
			float webViewWidth = manager.getWebviewWidth();
			// With no pages or a zero width the fraction is reported as 0; otherwise page 2 at
			// width 400 over content width 2000 gives 800 / 2000, so "0.400000@2".
			if (pageCount == 0 || webViewWidth == 0) {
				tempkey = getDecimalFormat(0f) + "@" + currentpage;
			} else {
				tempkey = getDecimalFormat(
						(currentpage * webViewWidth) / contentWidth) + "@"
						+ currentpage;
			}

		}
		return tempkey;
	}

	@Override
	public void addNewBookmark(final String key, EpubSelectionItem item) {
		// A key added before the first load finishes is not recorded, because the map is still
		// null.
		if (mEpubBookmarkMap != null) {
			mEpubBookmarkMap.put(key, item);
		}

	}

	@Override
	public void removeBookmark(String pageKey, EpubSelectionItem tempItem) {
		if (mEpubBookmarkMap == null) {
			return;
		}
		// The in-memory entry goes first, then the bookmark is re-read by selection id so the
		// stored row, not the cached item, is updated or deleted.
		EpubSelectionItem epubSelectionItem = mEpubBookmarkMap.get(pageKey);
		mEpubBookmarkMap.remove(pageKey);
		if (epubSelectionItem != null) {

			epubSelectionItem = mController
					.getEpubSelectionItemfromTable(epubSelectionItem
							.getSelectionId());
		}
		if (epubSelectionItem == null) {
			return;
		}
		// A bookmark with a positive server id is kept with status 0 and its updated flag cleared
		// instead of being deleted; status 0 also keeps it out of later page maps.
		if (epubSelectionItem.getServerId() != null && epubSelectionItem.getServerId() > 0) {
			Logger.debug(EpubBookmarkUtil.class,
					"Bookmark is removed from DB server id greater than zero");
			epubSelectionItem.setUpdated(false);
			epubSelectionItem.setStatus(0);
			mController.updateEpubSelection(epubSelectionItem);
		} else {
			Logger.debug(EpubBookmarkUtil.class,
					"Bookmark is removed from DB");
			mController.deleteEpubSelection(epubSelectionItem.getSelectionId());
		}
	}

	@Override
	public void removeBookmark(EpubSelectionItem selectionItem) {
		String pageKey = null;
		// The key is recomputed from the live web view size, so it matches only while the layout
		// is as it was when the map was built; any mode other than 1 uses the horizontal formula,
		// and only the in-memory entry is removed.
		if (manager.getReaderMode() == 1) {
			pageKey = getBookmarkPageForVerticalMode(selectionItem,
					mCustomWebview.getContentHeight(),
					mCustomWebview.getHeight());
		} else {
			pageKey = getBookmarkPageForHorizontalMode(selectionItem,
					manager.getWebviewContentWidth(), manager.getWebviewWidth());
		}

		if (pageKey != null && mEpubBookmarkMap != null) {
			EpubSelectionItem epubSelectionItem = mEpubBookmarkMap
					.get(pageKey);
			if (epubSelectionItem != null) {
				mEpubBookmarkMap.remove(pageKey);
			}
		}

	}

	/**
	 * Gives the same position fraction as getBookMarkPercent without the page suffix; in vertical
	 * mode the float keeps its default string form rather than six decimals, and other modes
	 * return null.
	 */
	public String lastProgressPercent() {
		String indexvalue = null;
		String tempkey = null;
		if (manager.getReaderMode() == 1) {
			((EPUPReader) mContext).runOnUiThread(new Runnable() {

				public void run() {
					scale = mCustomWebview.getScale();

				}
			});
			float scaledContentHeight = scale
					* mCustomWebview.getContentHeight();
			mCustomWebview.getHeight();
			float webViewTopPosiiton = mCustomWebview.getScrollY();
			tempkey = webViewTopPosiiton / scaledContentHeight + "";
			indexvalue = tempkey;
		} else if (manager.getReaderMode() == 2
				|| manager.getReaderMode() == 3) {

			int currentpage = manager.getCurrentpage();
			int pageCount = manager.getChapterPageCount();
			float webViewWidth = manager.getWebviewWidth();
			float contentWidth = manager.getWebviewContentWidth();
			if (pageCount == 0 || webViewWidth == 0) {
				tempkey = getDecimalFormat(0f) + "";
			} else {
				tempkey = getDecimalFormat((currentpage * webViewWidth)
						/ contentWidth)
						+ "";
			}
			indexvalue = tempkey;
		}
		return indexvalue;
	}

	private class EpubBookmarkLoadHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}

	/**
	 * Returns null for modes other than 1, 2 and 3; HashMap accepts a null key, so all such
	 * bookmarks collapse into one entry.
	 */
	private String getPageKeyforBookmark(EpubSelectionItem selectionItem,
			float totalContentHeight, float singleContentHeight) {
		String result = null;
		int viewMode = manager.getReaderMode();
		if (viewMode == 1) {
			result = getBookmarkPageForVerticalMode(selectionItem,
					totalContentHeight, singleContentHeight);
		} else if (viewMode == 2
				|| viewMode == 3) {
			result = getBookmarkPageForHorizontalMode(selectionItem,
					totalContentHeight, singleContentHeight);
		}
		return result;
	}

	private String getBookmarkPageForHorizontalMode(
			EpubSelectionItem selectionItem, float totalContentWidth,
			float singleContentWidth) {
		float fromRange;
		try {
			fromRange = Float.parseFloat(selectionItem.getSelectionRange());
		} catch (NumberFormatException e) {
			e.printStackTrace();
			fromRange = 0;
		}
		// Example: stored fraction 0.4, content width 2000 and page width 400 give round(800 /
		// 400) = 2, so "Page 2"; an unparsable range counts as 0.
		int currentPage = Math
				.round((fromRange * totalContentWidth) / singleContentWidth);
		return PAGE + currentPage;
	}

	private String getBookmarkPageForVerticalMode(
			EpubSelectionItem selectionItem, float totalContentHeight,
			float singleContentHeight) {
		// Blocks until the UI thread reads the scale; on the UI thread itself runOnUiThread runs
		// the read inline, so the latch is already released. On interrupt the flag is restored and
		// the last stored scale is used.
		final CountDownLatch scaleRead = new CountDownLatch(1);
		((EPUPReader) mContext).runOnUiThread(new Runnable() {

			public void run() {
				scale = mCustomWebview.getScale();
				scaleRead.countDown();
			}
		});
		try {
			scaleRead.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		float scaledContentHeight = scale * totalContentHeight;

		float fromRange;
		try {

			fromRange = Float.parseFloat(selectionItem.getSelectionRange());
		} catch (NumberFormatException e) {
			e.printStackTrace();
			fromRange = 0;
		}
		// Page numbers start at 1: fraction 0.25, scale 1.5, total 4000 and page height 800 give
		// (1500 + 800) / 800 = 2.875, which rounds to "Page 3".
		int currentPage = Math
				.round((fromRange * scaledContentHeight + singleContentHeight)
						/ singleContentHeight);
		return PAGE + currentPage;
	}

}
