/*
 * A WebViewClient for an EPUB reader's CustomWebView that prepares each chapter page after it
 * loads and routes link taps. onPageStarted shows a non-cancelable dialog. onPageFinished injects
 * scripts and CSS, then picks one path from reader mode 1 or modes 2/3 and from flags on the view
 * (search, bookmark, previous, anchor, highlight, content link, page navigation). That path
 * positions the page, often after a short Handler delay, then dismisses the dialog and reapplies
 * highlights through a background HighLightTask. shouldOverrideUrlLoading sends web and mail links
 * to other apps and turns any other link into a spine lookup and an in-place chapter load, setting
 * the anchor flag that the next onPageFinished acts on.
 */
package com.zendanor.client.android.bookstore.reader.commons.view.web;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.app.ActivityCompat;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.zendanor.android.commons.AWSEvents;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.activity.CSSStrings;
import com.zendanor.client.android.bookstore.reader.activity.EPUPReader;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bookstore.reader.commons.view.TransparentDialog;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.epub.vo.Itemref;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Security;

import java.util.List;

public class CustomWebViewClient extends WebViewClient {
	private static boolean firstTimeLoading;
	private CustomWebView customWebView;
	private CSSStrings mCssStrings;
	/**
	 * Static, so it is shared by every instance; set false when a HighLightTask starts and true
	 * when it finishes or is cancelled.
	 */
	private static boolean isHighlightFinished;
	/**
	 * The most recent highlight task; callHighlightTask replaces it on every call and
	 * cancelHighlightTaskOnBack cancels it.
	 */
	public HighLightTask mHighlightTask;
	private Context context;
	/**
	 * Set in onPageFinished when the finished URL's last segment has a '#' and no other link flag
	 * explains it; the same call's branch chain then consumes and clears it.
	 */
	boolean isContentLinkClicked = false;
	/**
	 * The search and bookmark branches leave it untouched, so they keep the false value
	 * onPageStarted gave it.
	 */
	boolean isPostLoadPending = false;
	private Security mSecurity;
	private GoogleVersionPreferences mGooglePreferences;
	/**
	 * Shown at every page start; whichever onPageFinished branch runs, immediately or from a
	 * delayed handler, dismisses it.
	 */
	private ProgressDialog dialog2;

	/**
	 * The context is cast to EPUPReader throughout this class, so it must be that activity.
	 */
	public CustomWebViewClient(Context ctx, Security security) {
		context = ctx;
		mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(ctx);
		dialog2 = new TransparentDialog(context);
		this.mSecurity = security;
	}

	/**
	 * This method will call on load url completely in webview
	 */
	@Override
	public void onPageFinished(WebView view, String url) {

		// Kept in a field so delayed handlers and the highlight task act on the view that most
		// recently finished loading.
		customWebView = (CustomWebView) view;
		final EPUBManager mEpubManager = EPUBManager.getInstance();
		// Scripts and CSS are injected only when no post-load step is pending. Anchor and
		// highlight link loads set this flag to true, so the same page finishing again after its
		// jump skips re-injection. Each new page resets it when it starts.
		if (!isPostLoadPending) {
			customWebView.getJavaScriptInterface().injectJavascript();
			// Casts the context, so a non-EPUPReader context throws ClassCastException here.
			mCssStrings = new CSSStrings((EPUPReader) context);
			loadJavaScript(
					"addJavascript('"
							+ mEpubManager.getTheme(context) + "')",
					customWebView);
			loadJavaScript("applyClassName()", customWebView);
			loadJavaScript("addTheme('"
					+ mEpubManager.getTheme(context)
					+ "')", customWebView);
			mCssStrings.loadCSSFontRule();
			mCssStrings.loadCSSTextAlignRule();
			mCssStrings.loadthemeCss();
			loadJavaScript("display('"
					+ mEpubManager.getTheme(context) + "')",
					customWebView);
			loadJavaScript("addbuttonListener()", customWebView);
			loadJavaScript("addImageListener()", customWebView);
			loadJavaScript("addtableEvents()", customWebView);
			loadJavaScript("addImageListener()", customWebView);
			loadJavaScript("add_table()", customWebView);
			loadJavaScript("addAnchorClick()", customWebView);
			loadJavaScript("addbuttonListener()", customWebView);
			loadJavaScript("show_video_1()", customWebView);
		}
		// Mode 1 positions content by pixel scrolling and direct script calls; modes 2 and 3 below
		// first call pagination with the mode number.
		if (mEpubManager.getReaderMode() == 1) {

			if (!customWebView.isanchorLink && !customWebView.isHighlightLink
					&& !customWebView.isSearch) {
				// Takes the text after the last '/', e.g. ".../ch01.xhtml#sec2" gives
				// "ch01.xhtml#sec2"; with no '/' the whole URL is used.
				String filename = url.substring(url.lastIndexOf('/') + 1);
				if (filename.contains("#")) {
					Logger.debug(CustomWebViewClient.class,
							"Content link is " + filename);
					isContentLinkClicked = true;
				}
			}
			// Branches are tried in order search, bookmark, previous, anchor, highlight, content
			// link, plain load; only the first true one runs.
			if (customWebView.isSearch) {
				loadJavaScript("search1('" + escapeJavaScriptString(customWebView.search_word)
						+ "')", customWebView);
				customWebView.isSearch = false;
				dialog2.dismiss();
				ActivityCompat.invalidateOptionsMenu(mEpubManager.getActivity());
			} else if (customWebView.isbookmark) {

				customWebView.isbookmark = false;
				// The body runs 600 ms later, so content height and scale are read then, not when
				// the page finished.
				customWebView.postDelayed(new Runnable() {
					@Override
					public void run() {
						((EPUPReader) context).onLoadPageFinished(
								mEpubManager.getOpfId(), mEpubManager
										.getShelfItem().getId(),
								customWebView.getContentHeight(),
								customWebView.getHeight());
						// Rendered height in pixels, e.g. content height 2000 at scale 1.5 gives
						// 3000.
						float pageHeight = customWebView.getContentHeight()
								* customWebView.getScale();
						// A value containing "IPCPGMAPPER_", "dt" or "highlight" is a marker
						// handed to scrollToParagraph; any other value is read as a fraction of
						// the page height.
						if (customWebView.percentage != null
								&& !customWebView.percentage.equals("")) {
							if (customWebView.percentage
									.contains("IPCPGMAPPER_")
									|| customWebView.percentage
											.contains("dt")
									|| customWebView.percentage
											.contains("highlight")) {

								loadJavaScript("scrollToParagraph('"
										+ escapeJavaScriptString(customWebView.percentage)
										+ "',"
										+ mEpubManager
												.getReaderMode()
										+ ")",
										customWebView);
							} else {
								// A non-numeric value falls back to 0, which scrolls to the top.
								float scrollPercentage = 0;
								try {
									scrollPercentage = Float
											.parseFloat(customWebView.percentage);
								} catch (NumberFormatException e) {
									scrollPercentage = 0;
								}
								float webviewtoseek = pageHeight
										* (scrollPercentage);
								// E.g. pageHeight 3000 and percentage "0.25" give 750, so the view
								// scrolls to y=750.
								int webviewheight = Math.round(webviewtoseek);

								customWebView.scrollTo(0, webviewheight);
							}
						}
						// Highlights are reapplied after positioning, then the view is made
						// visible.
						callHighlightTask();
						customWebView.setVisibility(View.VISIBLE);
						dialog2.dismiss();

					}
				}, 600);
			} else if (customWebView.isprevious) {
				customWebView.isprevious = false;
				// Runs at once; the highlight reload and activity callback follow 500 ms later.
				loadJavaScript("gotoLast()", customWebView);

				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						callHighlightTask();
						((EPUPReader) context).onLoadPageFinished(
								mEpubManager.getOpfId(), mEpubManager
										.getShelfItem().getId(),
								customWebView.getContentHeight(),
								customWebView.getHeight());
						dialog2.dismiss();
					}
				};
				handler.sendEmptyMessageDelayed(0, 500);
				isPostLoadPending = false;
			}

			else if (customWebView.isanchorLink) {
				customWebView.isanchorLink = false;
				// anchortag keeps its leading '#', e.g. "#sec2", as cut in
				// shouldOverrideUrlLoading.
				loadJavaScript("gotoAnchor('"
						+ escapeJavaScriptString(customWebView.anchortag) + "')", customWebView);

				dialog2.dismiss();
				Handler handler = new Handler() {
					public void handleMessage(Message msg) {

						((EPUPReader) context).onLoadPageFinished(
								mEpubManager.getOpfId(), mEpubManager
										.getShelfItem().getId(),
								customWebView.getContentHeight(),
								customWebView.getHeight());

						callHighlightTask();
						dialog2.dismiss();

					}
				};
				handler.sendEmptyMessageDelayed(0, 500);

				isPostLoadPending = true;
			}

			else if (customWebView.isHighlightLink) {

				// The highlight flag is not cleared here; HighLightTask.onPostExecute jumps to
				// highlighttag and then clears it.
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						callHighlightTask();
						((EPUPReader) context).onLoadPageFinished(
								mEpubManager.getOpfId(), mEpubManager
										.getShelfItem().getId(),
								customWebView.getContentHeight(),
								customWebView.getHeight());
						dialog2.dismiss();
					}
				};
				handler.sendEmptyMessageDelayed(0, 700);

				isPostLoadPending = true;

			} else if (isContentLinkClicked) {
				// Only reveals the view; the jump itself comes from the '#' in the loaded URL.
				isContentLinkClicked = false;
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						dialog2.dismiss();
						customWebView.setVisibility(View.VISIBLE);
					}
				};
				handler.sendEmptyMessageDelayed(0, 500);

				isPostLoadPending = false;
			}

			else {

				customWebView.isprevious = false;
				dialog2.dismiss();
				ActivityCompat.invalidateOptionsMenu(mEpubManager.getActivity());
				// "#dt" marks a virtual page and any other '#' an anchor page, e.g.
				// "ch02.xhtml#dt5" versus "ch02.xhtml#intro"; only a URL with no '#' that is not
				// "about:blank" schedules the highlight reload and callback.
				boolean isVirtualPage = url.contains("#dt") ? true : false;
				boolean isAnchorPage = false;
				if (url.contains("#") && !isVirtualPage) {
					isAnchorPage = true;
				}

				if (!isVirtualPage && !isAnchorPage) {
					if (!url.equals("about:blank")) {
						Handler handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {

								dialog2.dismiss();
									callHighlightTask();
								((EPUPReader) context).onLoadPageFinished(
										mEpubManager.getOpfId(), mEpubManager
												.getShelfItem().getId(),
										customWebView.getContentHeight(),
										customWebView.getHeight());
								ActivityCompat.invalidateOptionsMenu(mEpubManager.getActivity());
							}
						};
						handler.sendEmptyMessageDelayed(0, 500);
					}

				}
				isPostLoadPending = false;
				// Returning here skips the 1000 ms callback below, the final system-UI handler and
				// the super call.
				return;
			}
			// Reached by every mode 1 branch except the plain load, so branches with their own
			// handler report to the activity a second time here.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					((EPUPReader) context).onLoadPageFinished(
							mEpubManager.getOpfId(), mEpubManager
									.getShelfItem().getId(),
							customWebView.getContentHeight(),
							customWebView.getHeight());
					ActivityCompat.invalidateOptionsMenu(mEpubManager.getActivity());
				}
			};
			handler.sendEmptyMessageDelayed(0, 1000);
		} else if ((mEpubManager.getReaderMode() == 2 || mEpubManager
				.getReaderMode() == 3)) {
			// Unlike mode 1, a pending search does not stop '#' detection here.
			if (!customWebView.isanchorLink && !customWebView.isHighlightLink) {
				String filename = url.substring(url.lastIndexOf('/') + 1);
				Logger.debug(CustomWebViewClient.class,
						"Content link is " + filename);
				if (filename.contains("#")) {
					isContentLinkClicked = true;
				}
			}

			if (customWebView.isSearch) {
				loadJavaScript(
						"pagination(" + mEpubManager.getReaderMode() + ")",
						customWebView);
				loadJavaScript("getScrollwidth()", customWebView);
				loadJavaScript("search1('" + escapeJavaScriptString(customWebView.search_word)
						+ "')", customWebView);
				customWebView.isSearch = false;
				dialog2.dismiss();
				ActivityCompat.invalidateOptionsMenu(mEpubManager.getActivity());
			} else if (customWebView.isbookmark) {
				customWebView.isbookmark = false;
				// Only used for the log line; the handler reads the field again when it runs.
				final String percentage = customWebView.percentage;
				Logger.debug(CustomWebViewClient.class, "Bookmark option is ::"
						+ percentage);

				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						loadJavaScript("pagination("
								+ mEpubManager.getReaderMode() + ")",
								customWebView);
						if (customWebView.percentage != null
								&& !customWebView.percentage.equals("")) {
							if (customWebView.percentage
									.contains("IPCPGMAPPER_")
									|| customWebView.percentage
											.contains("dt")
									|| customWebView.percentage
											.contains("highlight")) {

								loadJavaScript("scrollToParagraph('"
										+ escapeJavaScriptString(customWebView.percentage)
										+ "',"
										+ mEpubManager
												.getReaderMode()
										+ ")",
										customWebView);
							} else {
								// Non-marker values go to the page as text instead of being parsed
								// into a pixel offset.
								loadJavaScript("getBookmarkPoint('"
										+ escapeJavaScriptString(customWebView.percentage) + "')",
										customWebView);

							}

						}
						callHighlightTask();
						dialog2.dismiss();

					}
				};

				handler.sendEmptyMessageDelayed(0, 500);

			} else if (customWebView.isprevious) {
				customWebView.isprevious = false;

				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						loadJavaScript("pagination("
								+ mEpubManager.getReaderMode() + ")",
								customWebView);
						// Passes "backward" where every other branch here calls getScrollwidth
						// with no argument.
						loadJavaScript("getScrollwidth('" + "backward" + "')",

						customWebView);
						callHighlightTask();
						dialog2.dismiss();
					}
				};
				handler.sendEmptyMessageDelayed(0, 500);
				isPostLoadPending = false;
			}

			else if (customWebView.isanchorLink) {
				customWebView.isanchorLink = false;
				loadJavaScript("pagination(" + mEpubManager.getReaderMode()
						+ ")", customWebView);
				loadJavaScript("getScrollwidth()", customWebView);
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// In paged modes the anchor jump waits 500 ms after pagination, while mode
						// 1 jumps at once.
						loadJavaScript("gotoAnchor('"
								+ escapeJavaScriptString(customWebView.anchortag) + "')",
								customWebView);
						dialog2.dismiss();
						callHighlightTask();
					}
				};
				handler.sendEmptyMessageDelayed(0, 500);

				isPostLoadPending = true;
			}

			else if (customWebView.isHighlightLink) {

				loadJavaScript(
						"pagination(" + mEpubManager.getReaderMode() + ")",
						customWebView);
				loadJavaScript("getScrollwidth()", customWebView);

				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						callHighlightTask();
						dialog2.dismiss();
					}
				};
				handler.sendEmptyMessageDelayed(0, 700);
				isPostLoadPending = true;

			} else if (isContentLinkClicked) {
				isContentLinkClicked = false;
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// Passes the manager's current page number to the page script.
						loadJavaScript("getAnchorPoint("
								+ mEpubManager.getCurrentpage() + ")",
								customWebView);
						customWebView.setVisibility(View.VISIBLE);
						dialog2.dismiss();
						ActivityCompat.invalidateOptionsMenu(mEpubManager.getActivity());
					}
				};

				handler.sendEmptyMessageDelayed(0, 600);
				isPostLoadPending = false;
			} else {
				// A page jump: the target index is stored as the current page and sent with the
				// view's measured width, e.g. page 3 on a 1080-pixel view gives
				// "scrollTo(3,1080)".
				if (customWebView.pagenavigation) {
					customWebView.pagenavigation = false;
					Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							loadJavaScript("pagination("
									+ mEpubManager.getReaderMode() + ")",
									customWebView);
							loadJavaScript("getScrollwidth()", customWebView);
							mEpubManager
									.setCurrentpage(customWebView.pagetonavigate);
							loadJavaScript("scrollTo("
									+ customWebView.pagetonavigate
									+ ","
									+ ((customWebView.getMeasuredWidth()))
									+ ")", customWebView);
							dialog2.dismiss();
							callHighlightTask();
							customWebView.setVisibility(View.VISIBLE);

						}
					};
					handler.sendEmptyMessageDelayed(0, 500);
				} else {

					Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							loadJavaScript("pagination("
									+ mEpubManager.getReaderMode() + ")",
									customWebView);
							loadJavaScript("getScrollwidth()", customWebView);
							// A plain chapter load starts at page 0.
							mEpubManager.setCurrentpage(0);
							dialog2.dismiss();
							callHighlightTask();
						}
					};

					handler.sendEmptyMessageDelayed(0, 500);
					isPostLoadPending = false;
					// Returns early, skipping the final system-UI handler and the super call.
					return;
				}
				isPostLoadPending = false;
			}
		}
		// Reached by every branch but the two early returns, and by any reader mode other than 1,
		// 2 or 3.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ActivityCompat.invalidateOptionsMenu(((EPUPReader) context));
				((EPUPReader) context).hideSystemUI();
			}
		};
		handler.sendEmptyMessageDelayed(0, 1000);

		super.onPageFinished(view, url);
	}

	/**
	 * This method will call in start of loading url in webview
	 */
	@Override
	public void onPageStarted(WebView webview, String url, Bitmap favicon) {
		Logger.debug(CustomWebViewClient.class, "OnPageStarted:: for url--->"
				+ url);
		customWebView = (CustomWebView) webview;
		// Not cancelable, so the user cannot close it before onPageFinished does.
		dialog2.setCancelable(false);
		dialog2.show();
		customWebView.ontouch = false;
		// A new page has none of the scripts, whatever link the last one followed.
		isPostLoadPending = false;
		super.onPageStarted(webview, url, favicon);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String getUrl) {
		String url = getUrl;
		customWebView = (CustomWebView) view;
		// Web links, including text starting with "www", open in another app via ACTION_VIEW; a
		// stats event is recorded only when enabled.
		if (url.startsWith("http://") || url.startsWith("https://")
				|| url.startsWith("www")) {
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
					Uri.parse(url));
			context.startActivity(intent);
			if (mGooglePreferences.getStatsEnable()) {
				createStatsEventForLink("externalLinkClick", url);
			}
		} else if (url.startsWith("mailto:")) {
			// Only the recipient is passed on; the subject is sent empty.
			MailTo mt = MailTo.parse(url);
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_EMAIL, new String[] { mt.getTo() });
			i.putExtra(Intent.EXTRA_SUBJECT, "");
			context.startActivity(i);
		} else {
			Log.i("CustomWebViewClient",
					"Inside shouldOverrideUrlLoading last else URL::" + url);
			String htmlData = "";
			EPUBManager mEpubManager = EPUBManager.getInstance();
			String opfId = null;
			// Keeps the last path segment and splits at the last '#', e.g. "ch03.xhtml#fn2" gives
			// url "ch03.xhtml" and anchortag "#fn2".
			url = url.substring(url.lastIndexOf('/') + 1);
			if (url.contains("#")) {
				int pos = url.lastIndexOf("#");
				customWebView.isanchorLink = true;
				customWebView.anchortag = url.substring(pos);
				url = url.substring(0, pos);

			} else {
				// Cleared so an earlier anchor does not carry into this load.
				customWebView.isanchorLink = false;
			}

			mEpubManager.getEPub();
			int isLinear = 0;

			((EPUPReader) context).mSpineItem = mEpubManager
					.getSpineforAnchorLink(url);
			Itemref tocItem = ((EPUPReader) context).mSpineItem;
			// A link that matches no spine item is consumed with nothing loaded.
			if (tocItem == null) {
				return true;
			}
			// A spine item counts as linear when the attribute is absent or "yes"; for any other
			// value nothing is loaded.
			if (tocItem.getLinear() == null
					|| tocItem.getLinear().equals("yes")) {
				isLinear = 1;
			}
			if (tocItem != null && isLinear == 1) {
				String Linear = tocItem.getLinear();
				Logger.debug(CustomWebViewClient.class,
						"spine  linear for  for anchor tag is " + Linear);

				// Manager state is switched before loading, so onPageFinished and the highlight
				// lookup by opf id see the new chapter.
				mEpubManager.setChapterindex(tocItem.getIndex());
				opfId = tocItem.getIdref();
				mEpubManager.setOpfId(opfId);
				final String contentUrlToLoad = mEpubManager
						.getCompleteChapterUrl(tocItem);
				mEpubManager.setTocItem(tocItem);
				Logger.debug(CustomWebViewClient.class,
						"spine  url for anchor tag is " + contentUrlToLoad);
				String folderPath = contentUrlToLoad.substring(0, contentUrlToLoad.lastIndexOf('/'));
				mEpubManager.getShelfItem();
				String bookId = ReaderActivity.bookId;
				// Book ids without '_' get a per-book key from preferences, decrypted through
				// mSecurity; other ids use the manager's key and IV strings.
				if (!bookId.contains("_")) {
					GoogleVersionPreferences googlePreferences = GoogleVersionPreferences
							.getGoogleAppVersion(context);
					String key = googlePreferences
							.getUniqueBookIdentifier(bookId);
					key = mSecurity.decryptUserId(key);
					htmlData = DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(contentUrlToLoad, context, key);
					Log.d("AWS","internalLinkClick 1");
				}else {
					Log.d("AWS","internalLinkClick 2");
					htmlData = mEpubManager.decryptEpubBookPage(
							contentUrlToLoad, mEpubManager.getKeyString(),
							mEpubManager.getIvString());
				}
					// The chapter URL is the base, so relative links and resources resolve against
					// its folder; this load triggers onPageStarted and onPageFinished again.
					view.loadDataWithBaseURL(contentUrlToLoad,
							htmlData,
									"application/xhtml+xml",
									"utf-8", "");
				if (mGooglePreferences.getStatsEnable()) {
					createStatsEventForLink("internalLinkClick", contentUrlToLoad);
				}
			}

		}
		return true;

	}

	/**
	 * doInBackground fetches and sends the stored highlights; onPostExecute then handles any
	 * pending highlight link and reveals the view.
	 */
	private class HighLightTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			isHighlightFinished = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// A task cancelled before starting does nothing, yet onCancelled still marks
			// highlighting finished.
			if (isCancelled()) {
				return null;
			}
			loadAndApplyHighlightAndNoteTask(this);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The jump waits until the highlights exist; the flag is cleared whether or not it was
			// set.
			if (customWebView.isHighlightLink) {
				loadJavaScript("gotoHighlightLink('"
						+ escapeJavaScriptString(customWebView.highlighttag) + "')", customWebView);
			}
			customWebView.isHighlightLink = false;
			isHighlightFinished = true;
			Handler mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					customWebView.setVisibility(View.VISIBLE);
					}
				};
				// The argument is the message code, not a delay, so the view is shown as soon as
				// the message is handled.
				mHandler.sendEmptyMessage(1000);
		}

		@Override
		protected void onCancelled() {
			// Marks highlighting finished even when the task is cancelled.
			isHighlightFinished = true;
			super.onCancelled();
		}
	}

	/**
	 * This method will call to load data in Webview
	 * 
	 * @param data
	 *            : javascript string data that need to be load
	 * @param view
	 *            : webview to load Javascript data
	 */
	private static void loadJavaScript(String data, final WebView view) {
		JavaScriptInterface.loadJavascript(data, view);
	}

	public static String escapeJavaScriptString(String value) {
		if (value == null) {
			return null;
		}
		// Room for 16 extra characters, so a few escapes cause no resize.
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '<': sb.append("\\u003C"); break;
			case '>': sb.append("\\u003E"); break;
			case '%': sb.append("\\u0025"); break;
			// U+2028 and U+2029 end a line in JavaScript source, so they are written as escapes.
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Always ends with a new task started: one is created when none exists or the last has
	 * finished, and a running or pending one is cancelled first; execute() queues on AsyncTask's
	 * serial executor.
	 */
	private void callHighlightTask() {
		Logger.debug(CustomWebViewClient.class, "Call Highlight Task");
		if (mHighlightTask == null) {
			mHighlightTask = new HighLightTask();
			mHighlightTask.execute();
		} else if (mHighlightTask != null
				&& mHighlightTask.getStatus() == AsyncTask.Status.FINISHED) {
			mHighlightTask = new HighLightTask();
			mHighlightTask.execute();
		} else if (mHighlightTask != null) {
			mHighlightTask.cancel(true);
			mHighlightTask = new HighLightTask();
			mHighlightTask.execute();
		}
	}

	/**
	 * this method will call in back key pressed to cancel the highlight thread
	 */
	public void cancelHighlightTaskOnBack() {
		if (mHighlightTask != null) {
			// Cancels with interruption; the task checks isCancelled before each note or highlight
			// it sends.
			mHighlightTask.cancel(true);
		}
	}

	/**
	 * This method will load all Highlight and Annotation.
	 * 
	 * @param task
	 *            : running highlight task, checked for cancellation
	 */
	public void loadAndApplyHighlightAndNoteTask(HighLightTask task) {
		try {
			if (task.isCancelled()) {
				return;
			}
			EPUBManager manager = EPUBManager.getInstance();
			// Looks up by shelf item id and the current opf id, so it returns the selections of
			// the chapter just loaded.
			List<EpubSelectionItem> selectionItemList = manager.getAllHighLight(
					manager.getShelfItem().getId(), manager.getOpfId());
			if (selectionItemList != null && selectionItemList.size() > 0) {
				for (int i = 0; i < selectionItemList.size(); i++) {
					EpubSelectionItem selectionItem = selectionItemList.get(i);

					String xpathLocation = selectionItem.getSelectionRange();
					String color = selectionItem.getSelectionColor();
					String restorePointId = selectionItem.getPageTag();
					String action = null;
					// Type 2 becomes a note and type 1 a highlight; other types and any item whose
					// status is not 1 are skipped.
					if (selectionItem.getSelectionType() == 2) {
						if (task.isCancelled()) {
							return;
						}
						if (selectionItem.getStatus() == 1) {
							// E.g. range "/p[2]", tag "h7" and color "c1" give
							// Hilite.applyNoteFromXpath('/p[2]','h7','c1');.
							action = "Hilite.applyNoteFromXpath('"
									+ escapeJavaScriptString(xpathLocation) + "','"
									+ escapeJavaScriptString(restorePointId)
									+ "','" + escapeJavaScriptString(color) + "');";
						} else {
							continue;
						}
					} else if (selectionItem.getSelectionType() == 1) {
						if (task.isCancelled()) {
							return;
						} else {
							Logger.debug(getClass(), restorePointId
									+ " Highlight color" + color);
							if (selectionItem.getStatus() == 1) {
								action = "Hilite.applyHighlightFromXpath('"
										+ escapeJavaScriptString(xpathLocation) + "','"
										+ escapeJavaScriptString(restorePointId)
										+ "','" + escapeJavaScriptString(color) + "');";
							} else {
								continue;
							}
						}
					} else {
						continue;
					}
					// One script call per item, in list order.
					loadJavaScript(action, customWebView);
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Records an analytics event only when a mobile analytics manager exists.
	 */
	public void createStatsEventForLink(String eventName, String url) {
		AWSEvents awsEvents = AWSEvents.getInstance(context);
		if (awsEvents.getMobileAnalyticsManager() != null) {
			url = url.replace("//", "/");
			Log.d("AWS", eventName + "   URL:" + url);
			if (eventName.equals("internalLinkClick")) {
				// Internal links are cut to start at the analytics base folder, so the recorded
				// path leaves out the device's storage prefix.
				int baseFolderStartIndex = url.indexOf(awsEvents.getBaseFolder());
				url = url.substring(baseFolderStartIndex);
			}

			AnalyticsEvent event = awsEvents.getMobileAnalyticsManager().getEventClient()
					.createEvent(eventName)
					.withAttribute("linkURL", url)

					.withAttribute("screenName", "Reader");
			((EPUPReader) context).awsEvents.addCommonAttribute(event, true);
			awsEvents.getMobileAnalyticsManager().getEventClient().recordEvent(event);
			Log.d("AWS", eventName + "   URL:" + url);

		}
	}

}
