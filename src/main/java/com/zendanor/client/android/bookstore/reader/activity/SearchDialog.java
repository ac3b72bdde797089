/*
 * Shows a full-screen search dialog over the EPUB reader. It finds a term in every chapter of the
 * book's spine and lists the chapters that contain it, with their hit counts. A search started
 * from the button or the keyboard's search key runs a SearchTask. For each spine item, the task
 * decrypts the chapter, loads it into an offscreen web view, runs a script search and busy-waits
 * on flags set by the page-load callback and the script bridge. Each new search cancels the
 * running task, and the new task waits until that one has finished, because both share the web
 * view, the flags and the static result list. Results are posted to the list on the UI thread and
 * handed to EPUBManager, so a later dialog shows them again; tapping one opens that chapter in the
 * reader.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.zendanor.android.commons.AWSEvents;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.adapter.SearchAdapter;
import com.zendanor.client.android.bookstore.reader.adapter.SearchData;
import com.zendanor.client.android.bookstore.reader.adapter.TOCAdapter;
import com.zendanor.client.android.bookstore.reader.epub.nav.data.BaseItem;
import com.zendanor.client.android.bookstore.reader.commons.view.web.CustomWebViewClient;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.epub.vo.Itemref;
import com.zendanor.epub.vo.TOCItem;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SearchDialog extends Dialog implements
		AdapterView.OnItemClickListener,
		android.view.View.OnClickListener,
		TextView.OnEditorActionListener, TextWatcher{
	
	private static final String TAG = SearchDialog.class.getSimpleName();
	
	
	/**
	 * Static, like searchResultText and searchResults: each new dialog's setView reassigns them,
	 * so every instance uses the latest dialog's views and list.
	 */
	static ListView searchListView;
	EPUPReader reader;
	TOCAdapter tocAdapter;
	
	EditText searchEditText;
	TextView searchStatusView;
	 Button searchButton;
	ProgressBar searchProgressBar;
	WebView searchWebView;
	JavaScript javaScript;
    List<Itemref> spineItems;
    
    Security security;
	EPUBManager epubManager;
	/**
	 * Only onClick updates it; onPostExecute reports it as the keyword of the searchResult event.
	 */
	String lastSearchTerm="";
	/**
	 * The term handed to the search script and used when opening a result; onPageFinished also
	 * passes it to injectJavascript.
	 */
	String searchTerm=" ";
	/**
	 * Written on the UI thread by onPageFinished and polled from the task's background thread,
	 * hence volatile; the task resets it after each chapter.
	 */
	volatile boolean pageLoaded = false;
	static TextView searchResultText;
    TextView searchHeaderView;
    /**
     * Number of chapters with at least one hit in the current run; zero at the end shows the
     * no-result text.
     */
    private int chapterCounts = 0;
    /**
     * True from starting a task until its doInBackground completes its loop or the current task is
     * cancelled; both search triggers use it to decide whether to cancel first.
     */
    private boolean searchTaskRunning = false;
	private SearchTask searchTask;
	private Toast toast = null;
	/**
	 * Cleared by the task and by the triggers, appended to on the UI thread by updateListView, and
	 * stored in EPUBManager when a run completes.
	 */
	static ArrayList<SearchData> searchResults;
	AWSEvents analyticsEvents;
	
    /**
     * Searches each spine chapter in turn on a background thread, driving the offscreen web view
     * through the UI thread and waiting on its flags between steps.
     */
    private class SearchTask extends AsyncTask<Void, Void, Void> {
		 private final ProgressDialog dialog = new ProgressDialog(getContext());
		 private int mProgressStatus = 0;
		 // The task this one replaces. Both use the same web view, flags and results.
		 private final SearchTask previous = searchTask;
		/**
		 * Runs on the UI thread before doInBackground: empties counts and results, shows the
		 * searching status and spinner, and with (null, false) hides the no-result text.
		 */
		@Override
		protected void onPreExecute() {
			Log.i(TAG, "onPreExecute");
			javaScript.search_count.clear();
			searchResults.clear();
			chapterCounts = 0;
			searchStatusView.setText(reader.getResources().getString(R.string.searching_string));
			searchStatusView.setVisibility(View.VISIBLE);
			searchProgressBar.setVisibility(View.VISIBLE);
			updateListView(null, false);
		}

		/**
		 * Not called for a cancelled task, since AsyncTask calls onCancelled instead. So the
		 * button and field disabled in onClick come back only when the last started task
		 * completes.
		 */
		@Override
		protected void onPostExecute(Void voids) {
			Log.i(TAG, "onPostExecute");
			searchButton.setEnabled(true);
	 		searchButton.setAlpha(1.0f);
			setEditText(true);
			searchStatusView.setText(reader.getResources().getString(R.string.search_completed));
			searchStatusView.setVisibility(View.INVISIBLE);
			searchProgressBar.setVisibility(View.INVISIBLE);
			
			
			// Records a searchResult event only when the analytics manager is available; the
			// metric is the number of chapters listed, not the number of hits.
			if (analyticsEvents.getMobileAnalyticsManager() != null){
    			
				AnalyticsEvent searchEvent = analyticsEvents.getMobileAnalyticsManager()
						.getEventClient().createEvent("searchResult").
						withAttribute("screenName", "Reader").
						withAttribute("searchKeyword", lastSearchTerm).
						withMetric("totalSearchResults", (double) (searchResults!=null?(searchResults.size()):0));
				
				analyticsEvents.addCommonAttribute(searchEvent, true);
    			analyticsEvents.getMobileAnalyticsManager().getEventClient().recordEvent(searchEvent);
    			
    			Log.d("AWS", "searchResult word:" +lastSearchTerm +" noOf" +
    					(searchResults!=null?(searchResults.size()):0));
    		}
		}

		/**
		 * Returns null in every case; results leave only through updateListView and
		 * epubManager.setSearchData.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			try{
			
			Log.i(TAG, "doInBackground");
			// A cancelled task still waits for its chapter's page. This one starts once it has stopped.
			while (previous != null && previous.getStatus() != Status.FINISHED) {
				Logger.isDebugLevel();
			}
			// Cleared again after the wait. The previous task's updateListView posts run on the UI
			// thread before it is marked FINISHED, so they may have added entries after
			// onPreExecute's clear.
			javaScript.search_count.clear();
			searchResults.clear();
			chapterCounts = 0;
			
			   if(Logger.isDebugLevel()){
	        	 Logger.debug(EPUPReader.class, "Inside doInBackground SearchDialog.");
	         }

			// An exception for one chapter is caught below and logged, and the loop moves on to
			// the next chapter.
			for (Itemref ref : spineItems) {
				try{
				String fileUrl = epubManager.getCompleteChapterUrl(ref);
				// The chapter's folder becomes the base URL so relative links in the page resolve
				// against it, e.g. a/b/ch1.xhtml gives a/b.
				final String chapterDir = fileUrl.substring(0, fileUrl.lastIndexOf("/"));
				
								GoogleVersionPreferences googleAppVersion= GoogleVersionPreferences.getGoogleAppVersion(reader);
								ShelfItem shelfItem = reader.shelfItem;
								final String data;
								// As the reader's pages: an id with "_" is decrypted with the
								// reader's key and IV strings. Any other book uses a per-user key
								// derived from the book's unique identifier.
								if(shelfItem.getId().contains("_")){
								 
										 data = decryptEpubBookPage(fileUrl,reader.key_string,reader.iv_string);
								 
									reader.runOnUiThread(
											new Runnable() {
												@Override
												public void run() {
													searchWebView.loadDataWithBaseURL(
															chapterDir,
															data, "application/xhtml+xml",
															"utf-8", "");
												}
											});
								}else{
									// The stored unique identifier for ReaderActivity.bookId is
									// decrypted by the security module into the user id that
									// DecryptionTool needs.
									String userId = security.decryptUserId(googleAppVersion.getUniqueBookIdentifier(ReaderActivity.bookId));
									
									 data = DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(fileUrl, reader, userId);
										 
									 	 reader.runOnUiThread(
											new Runnable() {
												@Override
												public void run() {
													searchWebView.loadDataWithBaseURL(
															chapterDir,
															data, "application/xhtml+xml",
															"utf-8", "");
												}
											});
								}
	               
							// Busy-wait until the web view has finished loading the chapter
							while (!pageLoaded) {
								Logger.isDebugLevel();
							}
							// Reset before the search call, so the next chapter's load must raise
							// it again.
							pageLoaded = false;
							   			
							// Posted only after the page has loaded, so the search runs on this
							// chapter. The \' escaping added by the triggers is undone first, e.g.
							// O\'Neil goes back to O'Neil, and the term is then escaped for a
							// JavaScript string literal.
							reader.runOnUiThread(new Runnable() {

								public void run() {
									Log.i(TAG,"SearchClick : javascript search function called inside thread...");
									JavaScript
											.loadJavascript("search('"+ CustomWebViewClient.escapeJavaScriptString(searchTerm.replace("\\'", "'")) + "')",searchWebView);
								}
							});

							// Busy-wait until the javascript search has reported its result
							while (!javaScript.is_serch_finish) {
								Logger.isDebugLevel();
							}
							// Reset so the next chapter waits for its own result.
							javaScript.is_serch_finish = false;
						
							// A cancelled task returns here without recording this chapter's hits;
							// onCancelled then runs instead of onPostExecute.
							if(isCancelled()){
								return null;
							}
							
							// Chapters with a TOC entry are named from it; others fall back to the
							// nav BaseItem's value and name.
							if (ref != null) {
								TOCItem item = epubManager
										.getTocItemFromSpineItem(ref);					
								Log.i(TAG, "xxxxxxxxxxxxxxxx a = "+javaScript.count+"item = "+item);
								if (item != null) {
									Log.i(TAG, "xxxxxxxxxxxxxxxx d");
									// Only chapters with hits are listed; count is set to -1 once
									// used.
									if (javaScript.count > 0 ) {
										Log.i(TAG, "xxxxxxxxxxxxxxxx e");
										SearchData searchData = new SearchData();
										searchData.setChapterId(item.getId());
										searchData.setChapterName(item.getTitle());
										searchData.setRef(ref);

										searchData.setCount(javaScript.count);
										javaScript.count = -1;
										updateListView(searchData, false);
										chapterCounts++;
									}
								} else {
									BaseItem basic = epubManager.getBaseItemFromSpineItem(ref);
									try{
									if (javaScript.count > 0 ) {
										Log.i(TAG, "xxxxxxxxxxxxxxxx e");
										SearchData searchData = new SearchData();
										searchData.setChapterId(basic.getValue());
										searchData.setChapterName(basic.getName());
										searchData.setRef(ref);

										searchData.setCount(javaScript.count);
										javaScript.count = -1;
										updateListView(searchData, false);
										chapterCounts++;
									}
									}catch(Exception e){
										e.printStackTrace();
									}
								}
							}
				}catch(Exception e){
					Log.i(TAG, "SEARCH TASK = "+e);
				}
			}
	
			
			// No chapter had a hit, so the no-result text is shown instead of the list.
			if(chapterCounts==0)
				updateListView(null, true);
			epubManager.setSearchData(searchResults);
			// Reached only when the loop completes; a cancelled run leaves the flag to
			// onCancelled.
			searchTaskRunning = false;
			}catch(Exception e){
				Log.i(TAG, "SEARCH TASK = "+e);
			}
			return null;
		}
		/**
		 * Clears the running flag only if no newer task has replaced this one. The triggers assign
		 * the new task in the same UI-thread call that cancels this one, so by now searchTask is
		 * the new task and its flag stays set.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (searchTask == this)
				searchTaskRunning = false;
		}
	}

	/**
	 * Makes the window background transparent, gets the security module used for book ids, builds
	 * the views and takes the analytics instance.
	 */
	public SearchDialog(EPUPReader r) {
		super(r, R.style.epub_toc_dialog);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		this.reader = r;
		security = SecurityProvider.getSecurityModule(reader, 0);
		setView();
		analyticsEvents = AWSEvents.getInstance(this.reader);
	}
    /**
     * Copies input to output in 4096-byte chunks until end of stream, and closes both streams even
     * when a read or write fails.
     */
    private static void doCopy(final InputStream input, final OutputStream output) throws IOException { 	
        try { 
            byte[] buffer = new byte[4096];
            int n = 0;
            while ((n = input.read(buffer)) != -1) {
                output.write(buffer, 0, n);
            }
        } finally {
            input.close();
            output.close();
        }
}

	
	/**
	 * Pins the activity to its current portrait or landscape orientation; any other orientation
	 * value leaves the requested orientation unchanged.
	 */
	@SuppressWarnings("deprecation")
	private void mLockScreenRotation() {
		// Stop the screen orientation changing during an event
		// lock the screen
		switch (this.reader.getResources().getConfiguration().orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			this.reader
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			this.reader
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		}
	}

	/**
	 * The search web view is added to the layout with no size; it is used only offscreen.
	 * onPageFinished sets the pageLoaded flag that the task waits on.
	 */
	private void setView() {
		setContentView(LayoutInflater.from(this.reader).inflate(
				R.layout.epub_reader_search, null));
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		getWindow().setGravity(Gravity.TOP);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		BookstoreClient
				.getInstance(this.reader);
		epubManager = EPUBManager.getInstance();
		Typeface bold = Typeface.createFromAsset(getContext()
				.getAssets(), "fonts/roboto_bold.ttf");
		RelativeLayout progress_bar_layout = (RelativeLayout) findViewById(R.id.progress_view);
      
		searchListView = (ListView) findViewById(R.id.search_list);
		searchResultText = (TextView) findViewById(R.id.search_result);
		searchResultText.setTypeface(bold);
        searchHeaderView = (TextView) findViewById(R.id.search_header);
        searchHeaderView.setTypeface(bold);

		// The spine order from EPUBManager fixes the order in which chapters are searched and
		// listed.
		spineItems = epubManager.getSpineList();

		searchListView.setOnItemClickListener(this);
		searchEditText = (EditText)findViewById(R.id.search_edit);
		searchEditText.setOnEditorActionListener(this);
        searchEditText.addTextChangedListener(this);
		searchStatusView =  (TextView)findViewById(R.id.search_result_status);
		searchStatusView.setTypeface(bold);
		searchProgressBar = (ProgressBar) findViewById(R.id.search_progresss);
	     searchButton = (Button)findViewById(R.id.search_button);
	     searchButton.setOnClickListener(this);

		(searchWebView = new WebView(getContext())).getSettings()
				.setJavaScriptEnabled(true);
		javaScript = new JavaScript(searchWebView);
		// Exposes javaScript to page scripts under the name AndroidFunction.
		searchWebView.addJavascriptInterface(javaScript,
				"AndroidFunction");
		// Out of sight in the progress view, but in the window: scripts posted to it run.
		progress_bar_layout.addView(searchWebView, 0, 0);
		searchWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// injectJavascript runs before pageLoaded is raised, so it is called before the
				// task posts its search call.
				javaScript.injectJavascript(searchTerm);
				pageLoaded = true;
			}
		});
	    // Results left in EPUBManager by an earlier search are shown again; null means none yet
	    // and starts an empty list.
	    searchResults = epubManager.getSearchData();
		if(searchResults!=null){
		showSearchListData(searchResults);
		}else{
			searchResults = new ArrayList<SearchData>();
		}
	}
    /**
     * true makes the field editable and opaque; false disables it, dims it to 0.3 alpha and stops
     * it taking focus.
     */
    public void setEditText(boolean flag){
      if(flag){
	    	searchEditText.setEnabled(true);
	    	searchEditText.setAlpha(1.0f);
	    	searchEditText.setFocusable(true);
	    	searchEditText.setFocusableInTouchMode(true);
	     }else{
	    	searchEditText.setEnabled(false);
	    	searchEditText.setAlpha(0.3f);
	    	searchEditText.setFocusable(false);
	    	searchEditText.setFocusableInTouchMode(false);
	     }

	}

	public void setSelectionToc(int position) {

		View currentChapterView = (View) tocAdapter.getItem(position);
		currentChapterView.setBackgroundColor(R.color.theme_color);

	}
	/**
	 * Handles only the keyboard's search action and returns false for others, so default handling
	 * goes on. Unlike onClick, it neither strips surrounding quotes, updates lastSearchTerm nor
	 * disables the button.
	 */
	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		
	    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		InputMethodManager imm = (InputMethodManager)view.getContext()
	    	      .getSystemService(Context.INPUT_METHOD_SERVICE);
	   	imm.hideSoftInputFromWindow(view.getWindowToken(), 0);	
		 searchTerm  = searchEditText.getText().toString().trim();
		
		 if(searchTerm!=null && !searchTerm.equals("")){
		       // Each ' becomes \' here; the task turns it back before escaping the term for the
		       // script.
		       searchTerm = searchTerm.replace("'", "\\'");
		        
		       // Both branches end with one new task started. A running task is cancelled and flag
		       // starts the new one below; otherwise cancel is called on any old task, a no-op
		       // once it has finished, and the new task starts here.
		       boolean flag = false;
		       if (searchTask != null
						&& (searchTaskRunning)) {
					if (searchTaskRunning) {
						searchTask.cancel(true);
						flag = true;
					}
				} else {
					if (searchTask != null)
						searchTask.cancel(true);

					searchTask = new SearchTask();
					// From Honeycomb on, execute() runs tasks one after another on a single
					// thread. The thread pool lets the new task start while a cancelled one is
					// still waiting; its doInBackground waits until the cancelled one has stopped.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						searchTask.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
					else
						searchTask.execute(new Void[0]);
					searchTaskRunning = true;
				}
		       if (flag) {
					searchTask = new SearchTask();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						searchTask.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
					else
						searchTask.execute(new Void[0]);
					searchTaskRunning = true;
				}
		       return true;    
	   	
		
		 }else{
			 // Empty input: a long toast asks for a valid term, and the action is still consumed.
			 Toast toast = Toast.makeText(reader.getBaseContext(),reader.getString(R.string.valid_search_term), Toast.LENGTH_LONG);
	  		 toast.setGravity(Gravity.CENTER_VERTICAL , 0, 0);
	  		 toast.show();
	  		
	  		 return true;
		 }
	    }
		return false;
	}
	/**
	 * Runs on the UI thread. With data, it appends it to searchResults and sets a fresh adapter
	 * over the list. With null and noResult false, it clears choices and hides the no-result text;
	 * with null and noResult true, it hides the list and shows that text.
	 */
	public void updateListView(final SearchData searchData, final boolean noResult){
		reader.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SearchAdapter tAdapter;
				
				if(searchData!=null){
				searchResults.add(searchData);				
				tAdapter = new SearchAdapter(searchResults);
				
				if(tAdapter.getCount() > 0 ){ 		
					searchResultText.setVisibility(View.GONE);
					searchListView.setVisibility(View.VISIBLE);					
					searchListView.setAdapter(tAdapter);
					
				}else {
					searchListView.setVisibility(View.GONE);
					searchResultText.setVisibility(View.VISIBLE);
				}
				}else{
				if(!noResult){
				searchListView.clearChoices();
				searchResultText.setVisibility(View.GONE);
				return ;
				}else{
				searchListView.setVisibility(View.GONE);					
				searchResultText.setVisibility(View.VISIBLE);
				}
				
				}
			}
			});
	}

	/**
	 * Reads the clicked entry before dismiss, points the reader at its spine item and loads that
	 * page, passing searchTerm, which still has each ' written as \'.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		epubManager.getEPub();
		
		 SearchData searchData = searchResults.get(position);
			dismiss();
			reader.mWebViewFragment.mWebview.flingScroll(0, 20);
			reader.mSpineItem = searchData.getRef();
			
			final String searchIndex = String.valueOf(reader.mSpineItem.getIndex());
			final String searchWord = searchData.getChapterName();
			Logger.debug(SearchDialog.class, "onItemClick::" + searchIndex+ ":: " + searchWord );
			
			reader.mWebViewFragment.loadBookPage(searchTerm);
			
			// Records a searchItemClick event with the term and chapter name only when analytics
			// is available.
			if (this.analyticsEvents.getMobileAnalyticsManager() != null){
				
				Log.d("CHECK","SEARCH_CLICK"+searchData.getChapterName()+"word"+searchTerm);
				
				AnalyticsEvent searchItemClick = analyticsEvents.getMobileAnalyticsManager().getEventClient()
						.createEvent("searchItemClick").
						withAttribute("searchKeyword", searchTerm).withAttribute("chapterSelected", searchData.getChapterName())
						;
				
				analyticsEvents.addCommonAttribute(searchItemClick, true);
				this.analyticsEvents.getMobileAnalyticsManager().getEventClient().recordEvent(searchItemClick);

			}
	}
    

	/**
	 * Disables the button and field for the run; onPostExecute or the empty-input branch below
	 * re-enables them. The trimmed term is saved as lastSearchTerm before any quote handling.
	 */
	@Override
	public void onClick(View v) {
		
		searchButton.setEnabled(false);
 		searchButton.setAlpha(0.3f);
 		setEditText(false);
		InputMethodManager imm = (InputMethodManager)v.getContext()
	    	      .getSystemService(Context.INPUT_METHOD_SERVICE);
	   		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);	
        searchTerm  = searchEditText.getText().toString().trim();
        
        lastSearchTerm = searchTerm;
		
        Log.i(TAG, "onClick... Serch txt.......... "+ searchTerm);
        
        if(searchTerm!=null && !searchTerm.equals("")){
        	// Clears the shared list and shows an empty adapter at once, before the task starts.
        	searchResults.clear();
        	
        	searchListView.clearChoices();
			SearchAdapter searchAdapter = new SearchAdapter(searchResults);					
			searchListView.setAdapter(searchAdapter);
        	searchAdapter.notifyDataSetChanged();
        	boolean flag = false;
        	Pattern pattern;
	   		
			// For a term wrapped in quotes, the text between them is kept, and the loop keeps the
			// last match: "good day" yields good day. A lone " matches nothing and stays as it is.
			if(searchTerm.startsWith("\"") && searchTerm.endsWith("\""))
			{
				pattern = Pattern.compile("\\b(?:(?<=\")[^\"]*(?=\")|\\w+)\\b");
				// create a matcher with an input string
				Matcher m = pattern.matcher(searchTerm);
				boolean result;
				result = m.find();
				while (result) {
					Log.i(TAG,m.group(0));
					searchTerm = m.group(0);
					result = m.find();
				}
				
			}
			else if(searchTerm.startsWith("\"") && !searchTerm.endsWith("\""))
			{
				// Only an opening quote: everything after it is kept, e.g. "good day becomes good
				// day.
				pattern = Pattern.compile("(?<=^\").+");
				// create a matcher with an input string
				Matcher m = pattern.matcher(searchTerm);
				boolean result;
				result = m.find();
				while (result) {
					searchTerm = m.group(0);
					result = m.find();
				}
				
			}
        	
       		
       		// Done after the quote handling, so the task's replace of \' back to ' restores the
       		// extracted text.
       		searchTerm = searchTerm.replace("'", "\\'");
       	
			// Same restart as in onEditorAction: one new task runs, and it waits in doInBackground
			// for the cancelled one.
			if (searchTask != null
					&& (searchTaskRunning)) {
				if (searchTaskRunning) {
					searchTask.cancel(true);
					flag = true;
				}
			} else {
				if (searchTask != null)
					searchTask.cancel(true);

				searchTask = new SearchTask();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
				else
					searchTask.execute(new Void[0]);
				searchTaskRunning = true;
			}
			if (flag) {
				searchTask = new SearchTask();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
				else
					searchTask.execute(new Void[0]);
				searchTaskRunning = true;
			}

        }else{
        	// Shows a short toast only when none exists or the last one is no longer visible, so
        	// repeated taps do not queue toasts.
        	if(toast==null || toast.getView().getWindowVisibility() != View.VISIBLE){
        		toast = Toast.makeText(reader.getBaseContext(),reader.getString(R.string.valid_search_term), Toast.LENGTH_SHORT);            
	            toast.setGravity(Gravity.CENTER_VERTICAL , 0, 0);
	            toast.show(); 
	            
        		}
        	// Nothing was started, so the controls disabled above are restored here.
        	searchButton.setEnabled(true);
	 		searchButton.setAlpha(1.0f);
	 		setEditText(true);
      }
	}

    /**
     * Reads the whole file into memory and decrypts it with AES/CBC/PKCS5Padding. Key and
     * IV are the default-charset bytes of the strings, so they must come to 16,
     * 24 or 32 bytes and 16 bytes. Otherwise init fails and null is returned. The result is
     * decoded with the default charset.
     */
    public String decryptEpubBookPage (final String filepath, String keyString, final String iv_String){
    	
    	  InputStream is;
    	  byte[] keyBytes=keyString.getBytes();
			byte[] ivs= iv_String.getBytes();
	        String decryptString = null;
	        try{
	          Cipher cipher = null;
	          is = reader.getContentResolver().openInputStream(Uri.parse(filepath));
	          ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	          SecretKeySpec k= new SecretKeySpec(keyBytes,"AES");
	          IvParameterSpec ivspec = new IvParameterSpec(ivs);
	             cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
	             cipher.init(Cipher.DECRYPT_MODE,  k, ivspec);
	             doCopy(is,  buffer);
	              byte[] output = buffer.toByteArray();
	              try {
	  			 output = cipher.doFinal(output);
	  		} catch (IllegalBlockSizeException e1) {
	  			
	  			e1.printStackTrace();
	  		} catch (BadPaddingException e1) {
	  			
	  			e1.printStackTrace();
	  			// After a padding failure, the whole file is read and decrypted again by
	  			// decryptWithoutPadding, whose result is returned as is.
	  			return decryptWithoutPadding(filepath,keyString,iv_String);
	  		}
	              buffer.close();
	              decryptString = new String(output);
	        } catch (NoSuchPaddingException e) {
	          
	          e.printStackTrace();
	        } catch (NoSuchAlgorithmException e) {
	         
	          e.printStackTrace();
	        } catch (InvalidKeyException e) {
	         
	          e.printStackTrace();
	        } catch (InvalidAlgorithmParameterException e) {
	          
	          e.printStackTrace();
	        } catch (IOException e) {
	         
	          e.printStackTrace();
	        }
	        // Null when cipher setup or reading the file failed.
	        return decryptString;
	      }
	  


/**
 * Same steps as decryptEpubBookPage but with AES/CBC/NoPadding, so any padding bytes at the end
 * stay in the returned string; it returns null when cipher setup or reading fails.
 */
public String decryptWithoutPadding(final String filepath, String keyString, final String iv_String){
	
	  InputStream is;
	  byte[] keyBytes=keyString.getBytes();
		byte[] ivs= iv_String.getBytes();
      String decryptString = null;
      try{
        Cipher cipher = null;
        is = reader.getContentResolver().openInputStream(Uri.parse(filepath));
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        SecretKeySpec k= new SecretKeySpec(keyBytes,"AES");
        IvParameterSpec ivspec = new IvParameterSpec(ivs);
           cipher = Cipher.getInstance("AES/CBC/NoPadding");
           cipher.init(Cipher.DECRYPT_MODE,  k, ivspec);
           doCopy(is,  buffer);
            byte[] output = buffer.toByteArray();
            try {
		        output = cipher.doFinal(output);
		    } catch (IllegalBlockSizeException e1) {
		    	e1.printStackTrace();
		    } catch (BadPaddingException e1) {
		        e1.printStackTrace();
		    }
            buffer.close();
            decryptString = new String(output);
      } catch (NoSuchPaddingException e) {
        e.printStackTrace();
      } catch (NoSuchAlgorithmException e) {
        e.printStackTrace();
      } catch (InvalidKeyException e) {
        e.printStackTrace();
      } catch (InvalidAlgorithmParameterException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
	  
      return decryptString;
}


@Override
 public void onTextChanged(CharSequence s, int start, int before, int count) {
	
	 // Any edit hides the no-result text left by the last search.
	 if(searchResultText.getVisibility()==View.VISIBLE){
	 searchResultText.setVisibility(View.GONE);	 
	 }
	
    
 }

 @Override
 public void beforeTextChanged(CharSequence s, int start, int count, int after) {
 }

 @Override
 public void afterTextChanged(Editable s) {
	 String searchWord = searchEditText.getText().toString().trim();
	 // An emptied field clears the list, but not while a task runs, since that task keeps adding
	 // to searchResults.
	 if((searchWord==null || searchWord.equals("")) && !searchTaskRunning){
		 searchResults.clear();
		 SearchAdapter searchAdapter = new SearchAdapter(searchResults);					
			searchListView.setAdapter(searchAdapter);
        	searchAdapter.notifyDataSetChanged();
       Log.i(TAG, "Inside Search List Clear::");
     }
 }

 /**
  * Shows the list if the adapter over searchData has entries, otherwise the no-result text;
  * setView uses it for results kept in EPUBManager.
  */
 public void showSearchListData(ArrayList<SearchData> searchData){
	 SearchAdapter tAdapter;
	 tAdapter = new SearchAdapter(searchData);
	 
		if(tAdapter.getCount() > 0 ){ 		
			
			searchResultText.setVisibility(View.GONE);
			searchListView.setVisibility(View.VISIBLE);					
			searchListView.setAdapter(tAdapter);
			
		}else {
			searchListView.setVisibility(View.GONE);
			searchResultText.setVisibility(View.VISIBLE);
			Log.i(TAG, "Inside adapter.getCount():: "+ tAdapter.getCount());
		}
 }

}
