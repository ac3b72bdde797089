/*
 * Sets up the WebView that shows book pages in the reader and stores the reader's notes and
 * highlights as EpubSelectionItem records through EPUBManager. init turns on JavaScript and file
 * access, installs the chrome and web view clients, and adds a JavaScriptInterface bridge.
 * makeHilight and makeNote first insert an empty record to reserve an id, then run a Hilite script
 * that marks the selection with the CSS class "dt" plus that id. The update methods then fill in
 * that same record, found through newHighlightSelectionId or newNoteSelectionId, using the shared
 * highlight_class, highlight_color and noteData fields. Adds and deletes also record Mobile
 * Analytics events.
 */
package com.zendanor.client.android.bookstore.reader.commons.view.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.zendanor.android.commons.AWSEvents;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.activity.EPUPReader;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.epub.vo.TOCItem;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.util.Date;

/**
 * Registers itself as its own long-click listener in init.
 */
public class CustomWebView extends WebView implements View.OnLongClickListener {
	public CustomWebViewClient webViewClient;
	private WebSettings webview_setting;
	protected Context context;
	private boolean overScrollTop;
	private boolean overScrollBottom;
	private boolean overScrollLeft;
	private boolean overScrollRight;
	/**
	 * Field initializers run after the WebView constructor, so getContext() is already set here,
	 * and before init() runs.
	 */
	public AWSEvents awsEvents = AWSEvents.getInstance(getContext());
	/**
	 * Set in init and handed to the CustomWebViewClient.
	 */
	Security security;
	public ServiceClient client;

	public boolean isloaded = false;

	public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// All three constructors call init, so a view built in code or inflated from XML gets the
		// same settings.
		init();

	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomWebView(Context context) {
		super(context);
		init();
	}

	@SuppressLint({ "NewApi" })
	private void init() {

		// createAnalyticsHighlightNoteEvents casts this context to EPUPReader, so analytics
		// expects the view to be hosted by that activity.
		context = getContext();
		client = BookstoreClient.getInstance(context);
		security = SecurityProvider.getSecurityModule(context, 0);
		/* Init WebSettings using a given CustomWebView */
		webview_setting = this.getSettings();
		webview_setting.setJavaScriptEnabled(true);
		webview_setting.setJavaScriptCanOpenWindowsAutomatically(true);
		/* Enable File access for WebView */
		webview_setting.setAllowFileAccess(true);

		webview_setting.setDefaultFixedFontSize(24);

		// The TEXT_AUTOSIZING layout algorithm exists only from KitKat on.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			webview_setting
					.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
		}

		webview_setting.setSupportZoom(false);

		webview_setting.setAllowFileAccess(true);

		// Since API level 16(Jellybean), file:// URIs can make XMLHttpRequests
		// to other file:// URI's. The reader's setCSSRule and pagination need it to add rules to
		// the page's file:// style sheets; universal access, which would let a book's page read
		// any origin, stays off.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			webview_setting.setAllowFileAccessFromFileURLs(true);
			webview_setting.setAllowUniversalAccessFromFileURLs(false);
		}

		this.setWebChromeClient(new CustomChromeClient(getContext()));
		webViewClient = new CustomWebViewClient(getContext(), security);
		this.setWebViewClient(webViewClient);
		javaScriptInterface = new JavaScriptInterface(this, context);
		// Page scripts reach the bridge under the name returned by getInterfaceName.
		addJavascriptInterface(javaScriptInterface,
				javaScriptInterface.getInterfaceName());
		setOnLongClickListener(this);
	}

	public boolean ontouch = false;
	public float y1;
	public float y2;

	/**
	 * onLongClick and flingScroll call this with equal old and new positions to re-report the
	 * current scroll offset.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

	/**
	 * Stays -1 until the first makeHilight; the update and delete paths look records up by this
	 * id.
	 */
	private int newHighlightSelectionId = -1;
	private int newNoteSelectionId = -1;
    public String anchortag;
    public String highlight_class;
    public String highlight_color;
    public String highlighttag;

	private JavaScriptInterface javaScriptInterface;
	public boolean isSearch = false;
	public boolean isprevious = false;
	public boolean isbookmark = false;
	public String percentage = "";

    public String search_word;
	public boolean isanchorLink = false;

	public boolean isHighlightLink = false;
	public boolean isSecondHighlightLink = false;

	public boolean pagenavigation = false;
	public int pagetonavigate = 0;

	public String noteData = "";

	/**
	 * selected_highlight_color values 1 to 5 select these codes and 6 selects color_underline in
	 * makeNote and makeHilight.
	 */
	public String color_code1 = "#dfbdf9";
	public String color_code2 = "#78b4f3";
	public String color_code3 = "#91ec88";
	public String color_code4 = "#ffff55";
	public String color_code5 = "#ff5b3b";
	public String color_underline = "underline";
	public String color_remove = "removehighlight";
	public int selected_highlight_color = 1;
	public boolean rangyload = false;

	public boolean islongtouch = false;
	@Override
	public boolean onLongClick(View v) {

		this.onScrollChanged(getScrollX(), getScrollY(), getScrollX(), getScrollY());

		// Returning false leaves the long press unconsumed, so WebView's own long-press handling
		// still runs.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any exception from WebView's touch handling is swallowed, and the event is reported as
		// handled.
		try {
			// process the scrolling
			return super.onTouchEvent(event);

		} catch (Exception ex) {
			return true;
		}
	}

	@Override
	public void createContextMenu(ContextMenu menu) {
		super.createContextMenu(menu);

		return;
	}

    /**
     * Wraps the script in an immediately invoked function so its variables stay local to it; for
     * example "a=1" is loaded as "javascript:(function() { a=1})()".
     */
    public void injectJavaScript(String script) {
    	loadUrl("javascript:" + "(function() { " + script + "})()");
    }

    /**
     * Fills the record reserved by makeNote with the selection data. The title falls back to the
     * OPF id when there is no current TOC item. A null or empty displayText deletes the record and
     * removes the note mark from the page, for example Hilite.removeNote('dt42') for id 42.
     */
    public void updateNoteFromJavaScript(String selectionRange, String displayText, String pagetag)
    {
		Logger.debug(CustomWebView.class, "updateNoteFromJavaScript::"+displayText+"::"+selectionRange);
        EPUBManager manager = EPUBManager.getInstance();
        EpubSelectionItem item = manager.getEpubSelectionItem(this.newNoteSelectionId);
        item.setSelectionType(2);
        item.setBookId(manager.getShelfItem().getId());
        item.setOpfId(manager.getOpfId());
        item.setSelectionRange(selectionRange);
        item.setSelectionType(2);
        item.setSelectionDisplayText(displayText);
        item.setOpfId(manager.getOpfId());
        TOCItem item1 = manager.getTocItem();
        item.setSelectionDisplayTitle( item1 != null ? item1.getTitle() : manager.getOpfId());
        item.setSelectionNotes(this.noteData);
        item.setPageTag(pagetag);
        item.setSelectionColor( this.highlight_color );
        item.setServerId(0);
        item.setStatus(1);
        //add/update only if updated note text is not empty
        if(displayText != null && !displayText.equals("")){

            manager.updateEpubSelection(item);

        }else{
            //delete selection or highlighted item
            manager.deleteEpubSlectionItem(this.newNoteSelectionId);
            JavaScriptInterface.loadJavascript("Hilite.removeNote('"
                    + "dt" + this.newNoteSelectionId + "');", this);

        }

    }

	/**
	 * Builds a new type-2 record, with the creation time stored as a string of milliseconds, and
	 * returns the id that addEpubSelection assigns. makeNote passes nulls, so range, text and page
	 * tag stay empty until updateNoteFromJavaScript.
	 */
	public int insertNote(String selecteRange, String note, String pageTag)
	{
		EPUBManager manager = EPUBManager.getInstance();

		EpubSelectionItem item = new EpubSelectionItem();
		item.setBookId(manager.getShelfItem().getId());
		item.setOpfId(manager.getOpfId());
		item.setSelectionRange(selecteRange);
		item.setSelectionType(2);
		item.setSelectionDisplayText(note);
		item.setSelectionCreationDate(todaysDateString());
		item.setSelectionNotes(noteData);
		item.setPageTag(pageTag);
		item.setSelectionColor(highlight_color);
		item.setServerId(0);
		item.setStatus(1);
		item.setUpdated(false);

		return manager.addEpubSelection(item);
	}


	/**
	 * insertNote runs before noteData and highlight_color are set here, so the reserved record
	 * holds their earlier values until updateNoteFromJavaScript rewrites them. The id becomes the
	 * page class, for example 17 gives "dt17".
	 */
	public void makeNote(final String note)
	{
			newNoteSelectionId = insertNote( null,null,null);
			this.highlight_class = "dt" + newNoteSelectionId;
			this.noteData = note;

			String loadJs="";

					// A value outside 1 to 6 leaves loadJs empty and highlight_color unchanged.
					switch (selected_highlight_color) {
						case 1:
							this.highlight_color = color_code1;
							loadJs = "Hilite.makeNote('" + this.highlight_class + "','"
									+ this.color_code1 + "');";
							break;
						case 2:
							this.highlight_color = color_code2;
							loadJs = "Hilite.makeNote('" + this.highlight_class + "','"
									+ this.color_code2 + "');";
							break;
						case 3:
							this.highlight_color = color_code3;
							loadJs = "Hilite.makeNote('" + this.highlight_class + "','"
									+ this.color_code3 + "');";
							break;
						case 4:
							this.highlight_color = color_code4;
							loadJs = "Hilite.makeNote('" + this.highlight_class + "','"
									+ this.color_code4 + "');";
							break;
						case 5:
							this.highlight_color = color_code5;
							loadJs = "Hilite.makeNote('" + this.highlight_class + "','"
									+ this.color_code5 + "');";
							break;
						case 6:
							this.highlight_color = color_underline;
							loadJs = "Hilite.makeNote('" + this.highlight_class + "','"
									+ this.color_underline + "');";
							break;
					}

					JavaScriptInterface.loadJavascript(loadJs, this);
					// The analytics event carries the note text passed in.
					createAnalyticsHighlightNoteEvents("noteAdd", "notes",
							note);


		return;

	}

    /**
     * Type-1 counterpart of insertNote. The page tag is whatever highlight_class holds when this
     * runs, which in makeHilight is still the previous class, so updateHighlightFromJavascript
     * writes it again.
     */
    public int insertHighlight(String selecteRange, String displaytext) {

        EPUBManager manager = EPUBManager.getInstance();

        EpubSelectionItem item = new EpubSelectionItem();
        item.setSelectionType(1);
        item.setBookId(manager.getShelfItem().getId());
        item.setOpfId(manager.getOpfId());
        item.setSelectionRange(selecteRange);
        item.setSelectionDisplayText(displaytext);
        item.setSelectionColor(this.highlight_color);
        item.setSelectionCreationDate(todaysDateString());
        item.setPageTag(this.highlight_class);
        item.setServerId(0);
        item.setStatus(1);
        Log.d("HIGH", "insertHighlight highlightitem = "
                + item.toString());

        return manager.addEpubSelection(item);
    }

	/**
	 * Completes the record reserved by makeHilight. The title comes from the current TOC item,
	 * then from the TOC entry for the OPF id, and finally from the OPF id itself. Any exception,
	 * such as a missing record, is printed and swallowed.
	 */
	public void updateHighlightFromJavascript(String selectionRange,
			String displayText) {
		EPUBManager manager = EPUBManager.getInstance();
		EpubSelectionItem item = manager
				.getEpubSelectionItem(this.newHighlightSelectionId);
		try {

			item.setSelectionColor(this.highlight_color);
			item.setPageTag(this.highlight_class);
			item.setSelectionRange(selectionRange);
			item.setSelectionType(1);
			item.setSelectionDisplayText(displayText);

			item.setOpfId(manager.getOpfId());
			String title;

			TOCItem item1 = manager.getTocItem();
			if (item1 == null) {
				item1 = manager.getTocForOPFID(manager.getOpfId());
				if (item1 == null) {
					title = manager.getOpfId();
				} else {
					title = item1.getTitle();
				}
			} else {
				title = item1.getTitle();
			}

			item.setSelectionDisplayTitle(title);

			// Records with a positive server id are marked as not updated.
			if (item.getServerId() != null && item.getServerId() > 0)
				item.setUpdated(false);

			// Only a non-empty text saves the record and sends the highlightAdd event; otherwise
			// the reserved record is deleted.
			if (displayText != null && !displayText.equals("")) {

				manager.updateEpubSelection(item);

				createAnalyticsHighlightNoteEvents("highlightAdd", "highlights",
						displayText);

			} else {

				// delete selection or highlighted item
				manager.deleteEpubSlectionItem(this.newHighlightSelectionId);

			}

		} catch (Exception r) {
			r.printStackTrace();
		}

	}

	/**
	 * Takes the numeric id from a page class by removing every "dt", for example "dt42" gives 42.
	 * If the rest is not a number, idd stays null and is still passed to the lookup. Only the
	 * color changes, taken from the current highlight_color.
	 */
	public void updateHighlight(String string, String displaytext) {

		String new_string = string.replace("dt", "");
		Integer idd = null;
		try {
			idd = Integer.parseInt(new_string);
		} catch (NumberFormatException e) {

		}
		EPUBManager manager = EPUBManager.getInstance();
		EpubSelectionItem item = manager.getEpubSelectionItem(idd);

		try {

			item.setSelectionColor(this.highlight_color);
			if (item.getServerId() != null && item.getServerId() > 0)
				item.setUpdated(false);

			manager.updateEpubSelection(item);

		} catch (Exception r) {
			r.printStackTrace();
		}

	}

	/**
	 * Records with a positive server id are kept with status 0 and saved. All others are deleted
	 * locally. A null name, or one that is not "dt" plus digits, looks up a null id. In both
	 * branches an analytics event is sent first: type 1 reports the display text and type 2
	 * reports the note text.
	 */
	public void removeHighlight(String name) {
		EPUBManager manager = EPUBManager.getInstance();
		Integer idd = null;
		if (name != null) {
			String new_string = name.replace("dt", "");

			try {
				idd = Integer.parseInt(new_string);
			} catch (NumberFormatException e) {
			}
		}
		EpubSelectionItem item = manager.getEpubSelectionItem(idd);
		if (item != null) {
			if (item.getServerId() != null && item.getServerId() > 0) {

				item.setUpdated(false);

				item.setStatus(0);
				if (item.getSelectionType() == 1) {
					createAnalyticsHighlightNoteEvents("highlightDelete",
							"highlights", item.getSelectionDisplayText());
					Log.d("aws",
							"highlightDelete "
									+ item.getSelectionDisplayText());

				}

				else if (item.getSelectionType() == 2) {
					createAnalyticsHighlightNoteEvents("noteDelete", "notes",
							item.getSelectionNotes());
					Log.d("aws", "noteDelete " + item.getSelectionNotes());

				}

				manager.updateEpubSelection(item);

			} else {
				if (item.getSelectionType() == 1) {
					createAnalyticsHighlightNoteEvents("highlightDelete",
							"highlights", item.getSelectionDisplayText());
					Log.d("aws",
							"highlightDelete "
									+ item.getSelectionDisplayText());

				}

				else if (item.getSelectionType() == 2) {
					createAnalyticsHighlightNoteEvents("noteDelete", "notes",
							item.getSelectionNotes());
					Log.d("aws", "noteDelete " + item.getSelectionNotes());

				}

				manager.deleteEpubSlectionItem(idd);
			}

		}
	}

	/**
	 * Mirrors makeNote but calls Hilite.makeHighlight and records no analytics here. The add event
	 * is sent by updateHighlightFromJavascript once the text is known.
	 */
	public void makeHilight() {

        newHighlightSelectionId = insertHighlight(null, null);
        highlight_class = "dt" + newHighlightSelectionId;
        String loadJs = "";

        switch (selected_highlight_color) {
            case 1:
                this.highlight_color = color_code1;
                loadJs = "Hilite.makeHighlight('" + highlight_class + "','"
                        + color_code1 + "');";
                break;
            case 2:
                this.highlight_color = color_code2;
                loadJs = "Hilite.makeHighlight('" + highlight_class + "','"
                        + color_code2 + "');";
                break;
            case 3:
                this.highlight_color = color_code3;
                loadJs = "Hilite.makeHighlight('" + highlight_class + "','"
                        + color_code3 + "');";
                break;
            case 4:
                this.highlight_color = color_code4;
                loadJs = "Hilite.makeHighlight('" + highlight_class + "','"
                        + color_code4 + "');";
                break;
            case 5:
                this.highlight_color = color_code5;
                loadJs = "Hilite.makeHighlight('" + highlight_class + "','"
                        + color_code5 + "');";
                break;
            case 6:
                this.highlight_color = color_underline;
                loadJs = "Hilite.makeHighlight('" + highlight_class + "','"
                        + color_underline + "');";
                break;
        }

        JavaScriptInterface.loadJavascript(loadJs, this);
    }

	/*
	 * Method to generate aws analytics events
	 */
	public void createAnalyticsHighlightNoteEvents(String name, String attr,
			String attrValue) {
		Log.d("AWS", "OriginalcontentUrl:" + attrValue);

		// Nothing is recorded when no analytics manager exists or there is no current TOC item.
		if (awsEvents.getMobileAnalyticsManager() == null) {
			return;
		}


		TOCItem tocItem = EPUBManager.getInstance().getTocItem();
		if (tocItem == null) {
			return;
		}
		String url = tocItem.getCompleteHref();
		Log.d("contentUrl","OriginalcontentUrl:"+url);
		String urlFragment = null;
		// fragment
		if (url.contains("#")) {
			urlFragment = "#" + url.split("#")[1];
			url = url.split("#")[0];
		}

		AnalyticsEvent event = this.awsEvents.getMobileAnalyticsManager()
				.getEventClient().createEvent(name)
				.withAttribute("screenName", "Reader")
				.withAttribute(attr, attrValue)
				.withAttribute("contentSectionName", EPUBManager
						.getInstance().getTocItem().getTitle());

		// contentUrl is always added; contentUrlFragment is added only when the href had a "#".
		event.addAttribute("contentUrl",
				url);
		String log = "contentUrl:" + url;
		if (urlFragment != null) {
			event.addAttribute("contentUrlFragment",
					urlFragment);
			log += "contentUrlFragment:" + urlFragment;
		}
		Log.d("contentUrl", log);

		// add common attributes

		((EPUPReader) context).awsEvents.addGestureAttributes(event, "null");
		((EPUPReader) context).awsEvents.addDisplayAttributes(event, context);
		((EPUPReader) context).awsEvents.addCommonAttribute(event, true);

		this.awsEvents.getMobileAnalyticsManager().getEventClient()
				.recordEvent(event);

		Log.d("CHECK",
				name + "<<<<>>>>" + attr + ":" + attrValue + "   url:"
						+ EPUBManager.getInstance().getTocItem()
								.getCompleteHref() + "secName:"
						+ EPUBManager.getInstance().getTocItem().getTitle());

	}

	@Override
	public void flingScroll(int vx, int vy) {
		Logger.debug(CustomWebView.class, "flingScroll is called");
		super.flingScroll(vx, vy);

		// Re-reports the unchanged scroll position after the fling starts.
		this.onScrollChanged(getScrollX(), getScrollY(), getScrollX(),
				getScrollY());
	}

	public boolean isOverScrollTop() {
		return overScrollTop;
	}

	public boolean isOverScrollBottom() {
		return overScrollBottom;
	}

	public boolean isOverScrollLeft() {
		return overScrollLeft;
	}

	public boolean isOverScrollRight() {
		return overScrollRight;
	}

	public JavaScriptInterface getJavaScriptInterface() {
		return javaScriptInterface;
	}

  /**
   * Milliseconds since the epoch as a decimal string, used as the creation date in both insert
   * methods.
   */
  private String todaysDateString() {
      Date today = new Date();
      return String.valueOf(today.getTime());
  }
}
