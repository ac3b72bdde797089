/*
 * Opens a shelf book and hands it to a reader activity. onCreate hides the system bars, reads the
 * shelf item and two strings from the launching intent, and starts a ReadBook task unless one was
 * retained across a configuration change. On the worker thread the task has EPUBManager parse the
 * book. openEpubBook then reads the rendition metadata and manifest to choose EPUB3Reader or
 * EPUPReader, passes it the item, title, both strings and the saved position, starts it and
 * finishes this activity. The task then syncs bookmarks, and for some books highlights and notes,
 * showing each step in the progress text. A parse error is mapped by onPostExecute to an alert or
 * to a fresh extraction; the shelf item and book id live in static fields readable by other
 * classes.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.webservice.download.SDKBuildUtil;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.epub.parser.ParserException;
import com.zendanor.epub.vo.EPub;
import com.zendanor.epub.vo.FixedLayout;
import com.zendanor.epub.vo.Item;
import com.zendanor.epub.vo.Meta;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * ReaderActivity is the activity which loads the EPUB book
 */
@SuppressWarnings("unused")
public class ReaderActivity extends Activity implements
		AdapterView.OnItemClickListener  {
	/**
	 * Tag name for debugging purpose
	 */
	public final static String TAG = "ReaderActivity";

	/**
	 * epub object
	 */
	private EPub epub;

	/**
	 * The book-opening task; onRetainNonConfigurationInstance hands it to the next instance so the
	 * book is not parsed twice, and Back cancels it.
	 */
	private ReadBook readBookTask;
	
	/**
	 * Static, so the last created ReaderActivity stays reachable from other classes until another
	 * one is created.
	 */
	public static Context mContextEnhanced; 
	/**
	 * Shelf item object
	 */
	private static ShelfItem shelfItem;
	/**
	 * ServiceClient Object
	 */
	protected ServiceClient bookstoreClient;
	/**
	 * progress bar
	 */
	private TextView mProgressText;
	/**
	 * Indeterminate spinner, tinted in onCreate and shown in onPreExecute.
	 */
	private ProgressBar progressBar;
	/**
	 * Activity context
	 */
	private Context context;

	/**
	 * Copied from the intent extra of the same name and passed unchanged to the chosen reader;
	 * null when the intent lacks it.
	 */
	private String iv_string;
	private String key_string;
	
	/**
	 * Static id of the book being opened, taken from the shelf item or from the catalog extra.
	 */
	public static String bookId;
	
	GoogleVersionPreferences googleAppVersionPrefs;

	/**
	 * Returns the static item set by the latest readIntentExtras call, so it is null until some
	 * ReaderActivity has read its intent.
	 */
	public static ShelfItem getShelfItem() {
		return shelfItem;
	}

	/**
	 * This method hide the status bar
	 */
	private void hideStatusBar() {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// OR keeps the other window flags; showStatusBar clears the same bit.
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
	}

	/**
	 * This method checks if the book is epub3 or not.
	 * 
	 * @return if book is epub3.0 returns true otherwise returns false
	 */
	private boolean checkEpub3() {
		// Returns true exactly where openEpubBook would pick EPUB3Reader, and like it marks the
		// book enhanced in EPUBManager when an advancetoc item exists. The flags start false, so a
		// parse failure or missing lists fall through to the decision below.
		boolean reflowableRendition = false;
		boolean renditionLayout = false;
		boolean hasAdvanceToc = false;

		EPUBManager epubMgr = EPUBManager.getInstance();
		EPub epub = epubMgr.getEPub();

		try {
			
			List<Meta> metas = epub.getContent().getMetadata().getMetas();

			if (metas != null) {
				
				// A rendition:layout meta of reflowable ends the scan with reflowableRendition
				// true, and pre-paginated sets it false; any layout meta sets renditionLayout.
				// Before a layout meta is seen, the check below turns reflowableRendition true.
				// Example: metas [title, rendition:layout=pre-paginated] give true after the
				// title, then false with renditionLayout true, so the result is false. Metas with
				// no layout meta end true; an empty list leaves false.
				for (Meta meta : metas) {
					if("rendition:layout".equalsIgnoreCase(meta.getProperty())){						
						if("reflowable".equalsIgnoreCase(meta.getValue())){
							reflowableRendition = true;						
							break;
						}else if("pre-paginated".equalsIgnoreCase(meta.getValue())){
							reflowableRendition = false;	
						} 
						renditionLayout = true;
					}
					
					if (!reflowableRendition && !renditionLayout) {
						 reflowableRendition = true;
					}
				}			
				}else{
					reflowableRendition = false;
				}
			
			List<Item> items = epub.getContent().getManifest().getItems();
			
			if (items != null) {
				for (Item item : items) {
					if ("advancetoc".equalsIgnoreCase(item.getId())) {
						hasAdvanceToc = true;
						epubMgr.setEnhancedBook(true);
						break;						
					}
				}
			}			
			
		} catch (Exception e) {
			Log.d("error_check", "Exception reading book rendition -- " + 1 + " ");
		}

		// For EPUB items, a version containing 3 (3.0 but not 2.0) that is neither reflowable nor
		// advancetoc gives true; otherwise a fixed layout gives true only when not reflowable. For
		// EPUB3 items only the rendition flag counts.
		if (shelfItem.isEPUB()) {
			String version = epub.getContent().getVersion();
			FixedLayout fixedLayout = epub.getFixedLayout();
			if (version != null && version.contains("3") && !reflowableRendition && !hasAdvanceToc) {
				return true;
			} else if (fixedLayout != null && fixedLayout.isFixedLayout()) {
				return (!reflowableRendition)  ? true : false;
			}
		} else if (shelfItem.isEPUB3()) {
			return (!reflowableRendition)  ? true : false;
		}
		return false;
	}

	/**
	 * This method reads intent's extra data
	 * 
	 * @param intent
	 */
	protected void readIntentExtras(Intent intent) {
		// The shelf extra carries the serialized item; the catalog extra carries only an id,
		// looked up through bookstoreClient, so onCreate must set bookstoreClient first. With
		// neither extra, the static fields keep an earlier instance's values.
		if (intent.hasExtra("com.zendanor.ebindia.android.bookstore.reader.shelf")) {
			shelfItem = (ShelfItem) intent
					.getSerializableExtra("com.zendanor.ebindia.android.bookstore.reader.shelf");
			bookId = shelfItem.getId();
		} else if (intent.hasExtra("com.zendanor.ebindia.android.bookstore.reader.catalog")) {
			bookId = intent.getStringExtra("com.zendanor.ebindia.android.bookstore.reader.catalog");
			shelfItem = bookstoreClient.getShelfItem(bookId);
		}
		if (intent.hasExtra("iv_string")) {
			this.iv_string = intent.getStringExtra("iv_string");
		}
		if (intent.hasExtra("key_string")) {
			this.key_string = intent.getStringExtra("key_string");
		}
	}

	/**
	 * This method will be called when back is pressed
	 */
	@Override
	public void onBackPressed() {
		// cancel(true) also interrupts the worker, and AsyncTask then calls onCancelled instead of
		// onPostExecute.
		super.onBackPressed();
		if (readBookTask != null) {
			readBookTask.cancel(true);
		}
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
       super.onConfigurationChanged(newConfig);
	}

    /** Called when the activity is first created. */
	@SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Runs before super.onCreate and setContentView.
		initHideSystemUI();
		super.onCreate(savedInstanceState);
		// A non-null value is the ReadBook from the previous instance, which keeps running instead
		// of a new task starting.
		Object obj = getLastNonConfigurationInstance();

		if (obj != null)
			readBookTask = (ReadBook) obj;

	    new PermissionsUtil(ReaderActivity.this, this);
		setContentView(R.layout.reader_ui);
		
		bookstoreClient = BookstoreClient.getInstance(this);
		googleAppVersionPrefs = GoogleVersionPreferences.getGoogleAppVersion(this);
		context = this;
		mContextEnhanced = context;
		readIntentExtras(getIntent()); // reads the intent that is passed
		// readIntentExtras must have set shelfItem. The entity &#8217; becomes a plain apostrophe,
		// e.g. Reader&#8217;s Guide becomes Reader's Guide.
		String title = shelfItem.getName();
		if(title!=null && title.contains("&#8217;")) title = title.replaceAll("&#8217;", "'");
		this.setTitle(title); // sets the title
		progressBar = (ProgressBar) findViewById(R.id.reader_toc_progresss1);  
		int colorPrimaryDark = Color.parseColor("#074467");  
		// SRC_IN keeps the drawable's shape and replaces its colors with this one.
		progressBar.getIndeterminateDrawable().setColorFilter(colorPrimaryDark, PorterDuff.Mode.SRC_IN);
		
		mProgressText = (TextView) findViewById(R.id.bookOpenProgress);

		// The thread pool executor lets the task run beside other AsyncTasks instead of queueing
		// on the serial default; the empty argument is never read.
		if (readBookTask == null) {
			readBookTask = new ReadBook();
			readBookTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,	"");
		}
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	protected void onPause() {
		super.onPause();
	}

	/**
	 * This method will be called when back button is clicked
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // readBookTask is assigned in every onCreate, so it is set before any key arrives.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
					readBookTask.cancel(true);
                }
		// On the back key the book opening task is cancelled
        return super.onKeyDown(keyCode, event);
	}

	/**
	 * This class parses the book and opens the matching reader activity
	 */
	public class ReadBook extends AsyncTask<String, String, Exception> {
		/**
		 * Parses the book, then on this worker thread has openEpubBook start the reader and finish
		 * this activity, and only then syncs through BookstoreClient. Returns the exception for
		 * onPostExecute to report, or null on success or cancel, or when the item is not an EPUB
		 * shelf item or the epub field is already set.
		 */
		@Override
		protected Exception doInBackground(String... arg0) { 
			if (shelfItem.isEPUB() && epub==null) {
				
				Log.d(TAG, "reader activity book type="+shelfItem.getBookType());	
				if(Logger.isDebugLevel()){
						Log.i(TAG, " Extracting EPUB "+ Utility.getExtractedBookPath(shelfItem, context));
				}

				EPUBManager mgr = EPUBManager.getInstance();
				try {
					// Parse errors return at once, so no reader is started.
					mgr.init(shelfItem, this);
				} catch (ParserException pe) {
					pe.printStackTrace();
					Log.e(TAG, "EXCEPTION------ : ParserException 224"+pe.getMessage());
					return pe;	
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "EXCEPTION------ : 228 "+e.getMessage());
					return e;
				}
				// Back cancels the task: the reader is then not started for a user who has left.
				if (isCancelled()) return null;
				// This local shadows the epub field; its version and layout choose which sync runs
				// below.
				EPub epub = mgr.getEPub();	
				String version = epub.getContent().getVersion();
				FixedLayout fixedLayout = epub.getFixedLayout();
					try {
						openEpubBook();
						// Version text containing 3 or a fixed layout syncs bookmarks only, for
						// book types 11, 12 and 16. Other books also sync highlights and notes,
						// type 13 included, then pause about one second.
						if (version != null && version.contains("3")) {
							if(shelfItem.getBookType() == 12 || shelfItem.getBookType() == 11 || shelfItem.getBookType() == 16) {
								publishProgress("Syncing bookmarks");
								BookstoreClient.getInstance(ReaderActivity.this).syncOnlineBookMarks(shelfItem);
							}
						}else if (fixedLayout != null && fixedLayout.isFixedLayout()) {
							if(shelfItem.getBookType() == 12 || shelfItem.getBookType() == 11 || shelfItem.getBookType() == 16) {
								publishProgress("Syncing bookmarks");
								BookstoreClient.getInstance(ReaderActivity.this).syncOnlineBookMarks(shelfItem);
							}
						} else {
							if(shelfItem.getBookType() == 12 || shelfItem.getBookType() == 11 || shelfItem.getBookType() == 16 || shelfItem.getBookType() == 13) {
								publishProgress("Syncing bookmarks");
								BookstoreClient.getInstance(ReaderActivity.this).syncOnlineBookMarks(shelfItem);
								publishProgress("Syncing highlights and notes");
								BookstoreClient.getInstance(ReaderActivity.this).syncOnlineHighlights(shelfItem);
							}
							
							// short pause of two half-second steps
							for(int i = 0; i != 2; i++) {
								Thread.sleep(500);	
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("TAG", "EXCEPTION------ : 285 "+e.getMessage());
						// Once the reader has the book (this activity finishing), a failed sync is no failure to open it.
						return isFinishing() ? null : e;
					}							
			} 
			return null;
		}

		@SuppressLint("NewApi")
        protected void onCancelled(Exception result) {
			Log.i("", "Inside OnCancelled::" + result);
			super.onCancelled(result);
		}

		/**
		 * Errors are matched by message substring in this order, so a message holding two of these
		 * phrases gets the first match; a null message gets the unable_to_open alert.
		 */
		protected void onPostExecute(Exception result) {
			super.onPostExecute(result);
			mProgressText.setVisibility(View.INVISIBLE);

			if (result == null) {
				Log.d("EPUB", "Success");
			} else {
				String msg = result.getMessage();
					if (msg != null) {
						if (msg.contains("Epub File Not Available")) {
							showAlert(
									getString(R.string.book_not_available),
									getString(R.string.error));
						} else if (msg.contains("Memory Not Available")) {
							showAlert(
									getString(R.string.no_space),
									getString(R.string.error));
						} else if (msg.contains("Container File Not Available")) {
							// A missing container file on a book read before starts a fresh
							// extraction; a first read gets an alert. Example: readCount 0 shows
							// book_open_error, and readCount 2 calls loadBookAgain.
							if(shelfItem.getReadCount() > 0) {
								loadBookAgain();
							}else {
								showAlert(getString(R.string.book_open_error), getString(R.string.error));
							}
						} else if (msg.contains("OPF File Not Available") || msg.contains("NCX File Not Available")) {
							showAlert(getString(R.string.book_currupted),
									getString(R.string.error));
						} else {
							showAlert(msg, getString(R.string.error));
						}
					} else {
						showAlert(getString(R.string.unable_to_open),
								getString(R.string.error));
					}
				}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// Each publishProgress call passes one step name, shown in place of the last.
			mProgressText.setText(values[0]);
			super.onProgressUpdate(values);
			Log.d("testing", " inside onProgressUpdate");
		}
		
		/**
		 * Deletes the folder from Utility.getExtractedBookPath, which replaces the path built
		 * first. On success a new ReadBook runs on the serial executor and extracts the book
		 * again; if deletion fails nothing follows and no alert is shown.
		 */
		public void loadBookAgain(){
			String filepath = context.getExternalFilesDir(null).getAbsolutePath();
			String pathToDelete = File.separatorChar
					+ "book"
					+ File.separatorChar
					+ shelfItem.getId();			
			pathToDelete = Utility.getExtractedBookPath(shelfItem, context);
			Log.i(TAG, "Path to delete::"+pathToDelete);
			File pathDirForDelete = new File(pathToDelete);
			if (EPUBManager.getInstance().deleteDir(pathDirForDelete)) {
				Log.i(TAG, "File deleted::" + pathToDelete);
				ReadBook readBookTask = new ReadBook();
				readBookTask.execute();
			}
		}

		protected void onPreExecute() {
			super.onPreExecute();
			Log.d("testing", " inside on pre execute");
			// onPostExecute later hides only the text, not the spinner.
			progressBar.setVisibility(View.VISIBLE);			
			mProgressText.setVisibility(View.VISIBLE);
			mProgressText.setText(getResources().getString(R.string.open_book));
		}
		
		/**
		 * Runs on the worker thread because doInBackground calls it. It repeats checkEpub3's scan
		 * to choose the reader, fills its intent, starts it and finishes this activity.
		 */
		public void openEpubBook() {
			
			String bookTitle = "Title";
			
			Intent readerIntent = null;
			
			EPUBManager epubMgr = EPUBManager.getInstance();
			EPub epub = epubMgr.getEPub();
			
			boolean reflowableRendition = false;
			boolean renditionLayout = false;
			boolean hasAdvanceToc = false;		


			try {
				Log.d("checking", " inside onPostExecute  try block");
				List<Meta> metas = epub.getContent().getMetadata().getMetas();
				if (metas != null) {
					Log.d("checking", " inside onPostExecute  try block if (metas != null)");
					for (Meta meta : metas) {
						Logger.debug(getClass(),meta.getProperty()+" and value is"+ meta.getValue());
						if ("rendition:layout".equalsIgnoreCase(meta.getProperty())) {
							Log.d("checking", " inside onPostExecute rendition:layout.equalsIgnoreCase(meta.getProperty()");
							if ("reflowable".equalsIgnoreCase(meta.getValue())) {
								Log.d("checking", " inside onPostExecute reflowable.equalsIgnoreCase(meta.getValue()");
								reflowableRendition = true;
								break;
							} else if ("pre-paginated".equalsIgnoreCase(meta.getValue())) {
								Log.d("checking", " inside onPostExecute else if");
								reflowableRendition = false;
							}
							renditionLayout = true;
						}
						if (!reflowableRendition && !renditionLayout) {
							Log.d("checking", " inside onPostExecute reflowableRendition==false && renditionLayout==false");
							reflowableRendition = true;
						}
					}
				}
				List<Item> items = epub.getContent().getManifest().getItems();
				if (items != null) {
					for (Item item : items) {
						if ("advancetoc".equalsIgnoreCase(item.getId())) {
							hasAdvanceToc = true;
							epubMgr.setEnhancedBook(true);
							break;							
						}
					}
				}
			} catch (Exception e) {
				Log.d("error_check", "Exception reading book rendition -- " + 1 + " ");
				Logger.error(ReadBook.class,"Exception reading book rendition.");
			}
		
			// EPUB items go to EPUB3Reader for non-reflowable EPUB 3 without advancetoc or for a
			// non-reflowable fixed layout. All other EPUB items go to EPUPReader, whichever way
			// hasAdvanceToc is set.
			if (shelfItem.isEPUB()) {
				Log.d("checking", " inside onPostExecute if (shelfItem.isEPUB()");
				String version = epub.getContent().getVersion();
				FixedLayout fixedLayout = epub.getFixedLayout();
				if (version != null && version.contains("3") && !reflowableRendition && !hasAdvanceToc) {
					Log.d("isEPUB", " version != null && version.contains(3) && !reflowableRendition && !hasAdvanceToc");
					
					Logger.debug(ReadBook.class,"Starting EPUB3Reader1");
					readerIntent = new Intent(ReaderActivity.this, EPUB3Reader.class);
				} else if (fixedLayout != null && fixedLayout.isFixedLayout() && !reflowableRendition) {
					Logger.debug(ReadBook.class,"Starting EPUB3Reader2");
					Log.d("isEPUB", " else if (fixedLayout != null && fixedLayout.isFixedLayout() && !reflowableRendition)");
					Logger.debug(ReadBook.class,"Starting EPUB3Reader");
					readerIntent = new Intent(ReaderActivity.this, EPUB3Reader.class);
				} else {
					Log.d("isEPUB", " else epub");
					Logger.debug(ReadBook.class,"Starting EPUB2Reader");
					if(hasAdvanceToc){
						readerIntent = new Intent(ReaderActivity.this, EPUPReader.class);
					}else{
						readerIntent = new Intent(ReaderActivity.this, EPUPReader.class);
					}
				}
			} else if (shelfItem.isEPUB3()) {
				if (reflowableRendition) {
					Logger.debug(ReadBook.class,"Starting EPUB2Reader");
					readerIntent = new Intent(ReaderActivity.this,EPUPReader.class);
					} else {
					Logger.debug(ReadBook.class,"Starting EPUB3Reader");
					readerIntent = new Intent(ReaderActivity.this,EPUB3Reader.class);
				}
			}
			try {
				// If this lookup throws, the title stays Title.
				bookTitle = epub.getContent().getMetadata().getAdditionalInfo().get("Title");
			} catch (Exception e) {
				Logger.error(ReadBook.class,"Exception reading book title.");
			}
			Logger.info(ReadBook.class, "bookTitle : " + bookTitle);
			readerIntent.putExtra("book_title", bookTitle);
			// The whole shelf item goes under the catalog key, not just its id.
			readerIntent.putExtra("com.zendanor.ebindia.android.bookstore.reader.catalog", shelfItem);
			readerIntent.putExtra("iv_string", iv_string);
			readerIntent.putExtra("key_string", key_string);
			
			int selectedModeOption = -1;
			String percentageValue = null;
			int chapterIndex=0;
            
            SharedPreferences perf = ReaderActivity.this.context
					.getSharedPreferences("EpubBookSettings", Context.MODE_PRIVATE);
            GoogleVersionPreferences googleAppVersionPrefs = GoogleVersionPreferences.getGoogleAppVersion(ReaderActivity.this.context);
            String bookInfoStr = perf.getString(shelfItem.getId(), null);
            perf.getString("Reader_Setting", null);
                	// With no saved entry the reader opens at chapter 0 with percentage 0.0 and
                	// Reader_Mode 1.
                	if(bookInfoStr == null){
	            		Logger.debug(ReadBook.class, "Book Type EPUB setting is nothing");
	            		chapterIndex = 0;
	                	percentageValue = Float.toString(0.0F);
	                	selectedModeOption = 1;
 	               
	                    readerIntent.putExtra("chapter_index",chapterIndex);
	                    readerIntent.putExtra("last_percent", percentageValue);
	                    readerIntent.putExtra("Reader_Mode",selectedModeOption);
	            	}else{
	            		Logger.debug(ReadBook.class, "Book Type EPUB setting is !nothing");
	                    String bookInfo[] = bookInfoStr.split("@");
	                    chapterIndex = Integer.parseInt(bookInfo[0]);
	                    percentageValue = bookInfo[2];
				        // A saved entry takes its mode from the per-book navigation setting, not
				        // from the stored string.
				        int option = googleAppVersionPrefs.getEpubNavigationSetting(shelfItem.getId());
				        
				        readerIntent.putExtra("chapter_index",chapterIndex);
	                    readerIntent.putExtra("last_percent", percentageValue);
	                    readerIntent.putExtra("Reader_Mode",option);
	                    
	            	}
	
			// start the epub activity
			ReaderActivity.this.startActivity(readerIntent);
			// Finishing here drops this activity from the back stack and makes isFinishing true
			// for doInBackground's catch.
			ReaderActivity.this.finish();
		}

	 }

	/**
	 * This method displays the alert messages
	 * 
	 * @param message
	 */
    public void showAlert(String message, String title) {

        // This removal happens before the dialog appears, whether or not Ok is pressed.
        if (shelfItem.getId().startsWith("not@ipc")) {
            bookstoreClient.deleteBookFromBooksTable(shelfItem.getId());
        }


		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		// Not cancelable, so only Ok closes it, and Ok always deletes and finishes.
		builder.setMessage(message).setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				//Deleting file from the folder
                                String loginState = BookstoreClient.getInstance(context).getSetting().get("loginlevel");
				String uuid =null;
				if(loginState != null && loginState.equals("1")) {
					uuid=googleAppVersionPrefs.getuId();
				}
				else{
					uuid=googleAppVersionPrefs.getcpUid();
				}
				String filepath = context.getExternalFilesDir(null).getAbsolutePath();
				String pathToDelete = Utility.getExtractedBookPath(shelfItem, context);
				File pathDirForDelete = new File(pathToDelete);
				// The activity finishes whether or not the deletion succeeds.
				if (EPUBManager.getInstance().deleteDir(pathDirForDelete)) {
								Log.i(TAG, "File deleted::" + pathToDelete);
				}
				dialog.dismiss();
				finish();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	@SuppressWarnings("deprecation")
	private void showStatusBar() {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
	}

	private void hideSystemUI() {
		// Set the IMMERSIVE flag.
        // Set the content to appear under the system bars so that the content
        // doesn't resize when the system bars hide and show.
		View decorView = getWindow().getDecorView();
		// IMMERSIVE keeps the bars hidden until the user swipes from an edge, and the LAYOUT flags
		// lay the content out as if the bars were gone.
		int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
		        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
		        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
		        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
		        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
		        | View.SYSTEM_UI_FLAG_IMMERSIVE;
		
		 decorView.setSystemUiVisibility(uiOptions);
	}

	public Object onRetainNonConfigurationInstance() {

		// The returned task is what onCreate gets back from getLastNonConfigurationInstance.
		if (readBookTask != null) {
			return readBookTask;
		} else {
			return super.onRetainNonConfigurationInstance();
		}
	}
	
	// to hide the notification bar and action menu..
	private void initHideSystemUI() {
		// The action bar is hidden on every version, and the immersive flags are added only when
		// hasKitkat is true.
		boolean isKitkat = SDKBuildUtil.hasKitkat();
		hideStatusBar();
		
		if (isKitkat) {
			getActionBar().hide();
			hideSystemUI();			
		} else {
			getActionBar().hide();
		}
	}
}
