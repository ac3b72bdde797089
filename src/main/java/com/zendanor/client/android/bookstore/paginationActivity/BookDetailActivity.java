/*
 * Shows the details of one shelf item passed in through the launching intent and turns a floating
 * action button into a read, play, open or download control based on the item's stored download
 * status. onCreate fills the title, metadata, cover and description views, then reads the stored
 * copy of the item to choose the button's first icon. The click handler reads storage again on
 * each press, so it acts on the current status. A broadcast receiver updates the same button when
 * a download broadcast arrives for this item. The receiver is registered in onCreate and onResume
 * and unregistered in onPause, onStop and onDestroy.
 */
package com.zendanor.client.android.bookstore.paginationActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.transition.Slide;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.zendanor.android.commons.AWSEvents;
import com.zendanor.android.commons.Utility;
import com.zendanor.audioebookreader.AudioReaderActivity;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.awsanalytics.AppNameScreenAnalytics;
import com.zendanor.client.android.bookstore.paginationAdapters.BookshelfRecyclerGridAdapter;
import com.zendanor.client.android.bookstore.reader.activity.PDFTronMainActivity;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bookstore.webservice.download.BookDownloadService1;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ebindia.android.journal.activity.IPCIssuesListingActivity;
import com.zendanor.ebindia.android.videobook.activity.IPCVideoPlayerActivity;
import com.zendanor.ebindia.android.videobook.dbmanager.DBHelper;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.lexisnexis.lexread.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BookDetailActivity extends AppCompatActivity {
	/**
	 * Public static flag that other code can read. It is set true in onCreate and onResume and
	 * false in onStop and onDestroy, so it stays true while the screen is paused but not yet
	 * stopped.
	 */
	public static boolean Book_detail_activity_state = false;
	Toolbar toolbar;
	/**
	 * Key and IV strings filled from the pending-download preferences on a read tap. They keep
	 * their last values across taps and stay null if the book has no entry.
	 */
	String iv_string, key_string;
	/**
	 * Keys for extra objects
	 */
	private static final String EXTRA_CAT_ITEM = "extracatalog";
	private static final String EXTRA_Description = "extraDescription";
	/**
	 * Extra key under which the launching intent must carry a serializable ShelfItem; onCreate
	 * uses it without a null check.
	 */
	private static final String EXTRA_SHELF_ITEM = "extrashelf";

	public AWSEvents awsEvents;

	FloatingActionButton fab;

	private Context mContext = this;

	AppNameScreenAnalytics analytics;
	ServiceClient client;

	Snackbar snackbar;

	/**
	 * A single looping frame animation shared by every waiting or downloading state of the button.
	 * It is built once in onCreate and reused by the click handler and the receiver.
	 */
	AnimationDrawable waitingAnimation;
	private CoordinatorLayout coordinatorLayout;
	/**
	 * Receives download status broadcasts while registered.
	 */
	BookDownloadBroadcastReceiver downloadReceiver;


	/**
	 * Preferences file whose entries are keyed by "<id>_<format>" and hold '@'-separated values;
	 * the second and third fields are read as the key and IV strings.
	 */
	protected SharedPreferences pendingDownloadPrefs;

	Storage storage;
	ShelfItem shelfItem;
	GoogleVersionPreferences googleVersionPrefs ;

	/**
	 * Nine frames of 250 ms each, so one full cycle lasts 2250 ms; callers make it loop with
	 * setOneShot(false).
	 */
	private AnimationDrawable animation() {
		AnimationDrawable animationDrawable = new AnimationDrawable();

		animationDrawable.addFrame(getResources().getDrawable(R.drawable.waitinganimation_01), 250);
		animationDrawable.addFrame(getResources().getDrawable(R.drawable.waitinganimation_02), 250);
		animationDrawable.addFrame(getResources().getDrawable(R.drawable.waitinganimation_03), 250);
		animationDrawable.addFrame(getResources().getDrawable(R.drawable.waitinganimation_04), 250);
		animationDrawable.addFrame(getResources().getDrawable(R.drawable.waitinganimation_05), 250);
		animationDrawable.addFrame(getResources().getDrawable(R.drawable.waitinganimation_06), 250);
		animationDrawable.addFrame(getResources().getDrawable(R.drawable.waitinganimation_07), 250);
		animationDrawable.addFrame(getResources().getDrawable(R.drawable.waitinganimation_08), 250);
		animationDrawable.addFrame(getResources().getDrawable(R.drawable.waitinganimation_09), 250);

		return animationDrawable;
	}

	/**
	 * Copies the dialog window's current attributes, then sets width and height to wrap content so
	 * the window fits its content. It is called with the dialog returned by show(), so the window
	 * already exists.
	 */
	private static void doKeepDialog(Dialog dialog) {
		WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * On API 21 and above the screen slides in and out, and the status bar background is excluded
	 * so it stays still; older versions keep the default animation.
	 */
	private void initActivityTransitions() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			Slide transition = new Slide();
			transition.excludeTarget(android.R.id.statusBarBackground, true);
			getWindow().setEnterTransition(transition);
			getWindow().setReturnTransition(transition);
		}
	}

	/**
	 * A NullPointerException raised anywhere during touch dispatch is caught, and the event is
	 * reported as not handled (false) instead of propagating.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			return super.dispatchTouchEvent(ev);
		} catch (NullPointerException e) {
			return false;
		}
	}

	/**
	 * Installs the toolbar as the action bar with the Up arrow shown and the bar's own title
	 * hidden; the book title is shown in the book_title view instead.
	 */
	public void initToolBar() {
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
		}
	}

	/** The Up arrow closes the screen, back to the list it was opened from. */
	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}

	/**
	 * Returns true only when an active network exists and is connected or connecting. A null
	 * network info, or any exception from the lookup, gives false.
	 */
	boolean isOnline() {

		try{
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();

			// Equivalent to netInfo != null && netInfo.isConnectedOrConnecting().
			return !(netInfo == null || !netInfo.isConnectedOrConnecting());
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Builds the whole screen from the intent's ShelfItem and wires the button. Views are filled
	 * first, then storage decides the button state.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivityTransitions();
		setContentView(R.layout.bookitem_detailview1);

		// A boolean resource can lock the screen to portrait.
		if (this.getResources().getBoolean(R.bool.portrait_only)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		awsEvents = AWSEvents.getInstance(this);
		analytics = new AppNameScreenAnalytics(awsEvents, this);



		initToolBar();


		client = BookstoreClient.getInstance(this);
		coordinatorLayout = findViewById(R.id.coordinatorlayout);

		Book_detail_activity_state=true;
		googleVersionPrefs = GoogleVersionPreferences.getGoogleAppVersion(this);
		downloadReceiver = new BookDownloadBroadcastReceiver();
		// Listens for the "book_detail_activity_download" action; onResume registers again after
		// each pause.
		registerReceiver(downloadReceiver, new IntentFilter("book_detail_activity_download"));
		Intent data = getIntent();
		shelfItem = (ShelfItem) data.getSerializableExtra(EXTRA_SHELF_ITEM);
		TextView book_description = (TextView) findViewById(R.id.book_description);
		// Logs one book-info-open analytics event per creation.
		analytics.bookshelfBookClickEvent("BookshelfBookInfo","bookInfoOpen",null,shelfItem);

		ImageView imageCoverart = (ImageView) findViewById(R.id.imageCoverart);
		// Picasso loads the cover asynchronously, showing a loading placeholder and switching to
		// the error drawable if the load fails.
		Picasso.get()
				.load(shelfItem.getMediumImageDownloadURL())
				.placeholder(R.drawable.coverart_load_anim)
				.error(R.drawable.book_no_download_placeholder)
				.into(imageCoverart);

		TextView book_title = (TextView) findViewById(R.id.book_title);
		TextView book_author = (TextView) findViewById(R.id.book_author);
		TextView book_filesize = (TextView) findViewById(R.id.book_filesize);
		TextView book_expirydate = (TextView) findViewById(R.id.book_expirydate);
		TextView book_type = (TextView) findViewById(R.id.book_type);

		// The short title is preferred and the name is the fallback. If both are null, the title
		// views keep their layout defaults. The text is parsed as HTML so entities in titles
		// render.
		String titleString = shelfItem.getShortTitle();
		if (titleString == null) {
			titleString = shelfItem.getName();
		}
		if (titleString != null) {
			book_title.setText(Html.fromHtml(titleString));
			setTitle(Html.fromHtml(titleString));
		}

		// Builds one HTML block from the extra infos. Keys are sorted alphabetically so the lines
		// appear in a stable order. "By (author)" shows only its bold value, "Edited by" shows the
		// key with the repeated prefix stripped from the value, and any other key shows as
		// "<b>key:  </b> value<br>".
		String authorString = "";
		Map<String, String> map = shelfItem.getExtraInfos();
		Set<String> set = map.keySet();
		List<String> list = new ArrayList<String>(set);
		Collections.sort(list);
		for (String key : list) {
			String str = "";
			// "::" is replaced before ":", so "a::b" becomes "a b" with one space; replacing ":"
			// first would leave two spaces.
			String value = map.get(key).replace("::", " ").replace(":", " ");
			// The author key is matched trimmed and case-insensitively, but "Edited by" must match
			// exactly. For the value "Edited by X", the displayed value is "X".
			if (key.trim().equalsIgnoreCase("By (author)")) {
				str = "<b>" + value + "  </b>" + "  <br>";
			} else if (key.contentEquals("Edited by")) {
				value = value.replace("Edited by ", "").replace("edited by ", "").replace("Edited By ", "");
				str = "<b>" + key + ":  </b> " + value + " <br>";
			} else {
				str = "<b>" + key + ":  </b> " + value + "<br>";
			}
			authorString = authorString + str;
		}

		// Login levels "2" and "3" also show author, file size and expiry date when those values
		// are present.
		String loginLevel = BookstoreClient.getInstance(getApplicationContext()).getSetting().get("loginlevel");

		if (loginLevel != null && (loginLevel.equals("2") || loginLevel.equals("3"))) {
			String authorEntry = shelfItem.getAuthor();
			String size = shelfItem.getFileSize();
			String expiryDate = shelfItem.getSubscriptionEndDate();

			if (authorEntry != null && authorEntry.length() > 0) {
				book_author.setText(authorEntry + "");
				book_author.setVisibility(View.VISIBLE);
			}

			// A size of "0" counts as unknown and stays hidden.
			if (size != null && !size.equals("0")) {
				book_filesize.setText(mContext.getResources().getString(R.string.file_size)+": "+size);

				book_filesize.setVisibility(View.VISIBLE);

			}

			// The expiry date is shown only if it is longer than one character.
			if (expiryDate != null && expiryDate.length() > 1) {
				book_expirydate.setText(mContext.getResources().getString(R.string.expiry_date)+": "+expiryDate);
				book_expirydate.setVisibility(View.VISIBLE);

			}

		}

		// Every entry adds at least "<b>  </b>  <br>", so this is true whenever the extra-info map
		// had any key. In that case it replaces any author text set above. A published date is
		// appended after reformatting.
		if (authorString.length() > 3) {
			String publishedDate = shelfItem.getPublishedDate();
			if(publishedDate != null) {
				authorString = authorString + "<b>Published Date: </b>" + Utility.changeDateFormat(publishedDate);
			}
			book_author.setText(Html.fromHtml(authorString));
			book_author.setVisibility(View.VISIBLE);
		}

		// Format 2 is labelled as an audio eBook.
		if(shelfItem.getFormat() == 2){
			book_type.setText(Html.fromHtml("<b>eBook Type: </b>Audio eBook"));
			book_type.setVisibility(View.VISIBLE);
		}

		String descriptionString = shelfItem.getDescription();

		if (descriptionString != null) {
			// Each "&bull;" gets a line break before it, so every bullet starts on its own line.
			book_description.setText((Html.fromHtml(("<b>" + this.getResources().getString(R.string.image_description) + " : " + "</b>" + descriptionString).replace("&bull;", "<br>&bull;"))));
		}

		pendingDownloadPrefs = getSharedPreferences("pending_download_url", this.MODE_PRIVATE);
		fab = findViewById(R.id.fab);

		storage = StorageFactory.getInstance(this).getStorage();
		// The stored copy, not the intent's copy, decides the button's first state, so it shows
		// the status last saved in storage.
		final ShelfItem bookshelfItem = storage.getBookshelfItem(shelfItem.getId());

		waitingAnimation = animation();

		// The button treats 2 as ready to open, 5 as waiting and 3 as downloading, matching the
		// descriptions it sets. Any other value means not yet downloaded.
		switch (bookshelfItem.getDownloadStatus()) {
			case 2:
				if(bookshelfItem.isAudioBook()){
					fab.setImageResource(R.drawable.audio_icon_detail_view);
					fab.setContentDescription(getResources().getString(R.string.status_play));
				}else {
					fab.setImageResource(R.drawable.details_read_icon);
					fab.setContentDescription(getResources().getString(R.string.fab_read));
				}
				break;
			case 5:
				fab.setContentDescription(getResources().getString(R.string.fab_waiting));
				fab.setImageDrawable(waitingAnimation);
				waitingAnimation.setOneShot(false);
				waitingAnimation.start();
				break;
			case 3:
				fab.setContentDescription(getResources().getString(R.string.fab_downloading));
				fab.setImageDrawable(waitingAnimation);
				waitingAnimation.setOneShot(false);
				waitingAnimation.start();
				break;
			default:
				// For items not downloaded, video books get a play icon and format 19 gets the
				// journal icon. All others get the download icon. Here the video check uses the
				// stored item and the format check uses the intent's item.
				if(bookshelfItem.isVideoBook()) {
					fab.setImageResource(R.drawable.video_icon_detail_view);
					fab.setContentDescription(getResources().getString(R.string.statusvideo_play));

				}else if(shelfItem.getFormat() == 19){
					fab.setImageResource(R.drawable.journal_icon_detail_view);
					fab.setContentDescription(getResources().getString(R.string.status_read));

				}else {
					fab.setImageResource(R.drawable.bookdetail_download_icon);
					fab.setContentDescription(getResources().getString(R.string.fab_download));
				}
				break;
		}

		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {


				// Reads storage on every tap so that status changes written by the download
				// service since onCreate are seen.
				ShelfItem book = storage.getBookshelfItem(bookshelfItem.getId());
				Log.e("Book_detaqil_activity", "book download status =" + book.getDownloadPercentage());
				Log.e("Book_detaqil_activity", "book download status =" + book.getDownloadStatus());
				if (book.getDownloadStatus() == 2) {

					analytics.bookshelfBookClickEvent("BookshelfBookInfo","readBookClick",fab,book);

					// For example, id 42 with format 1 gives the key "42_1"; a stored value
					// "a@b@c" sets key_string to "b" and iv_string to "c".
					String BOOK_ID = book.getId() + "_" + book.getFormat();
					Log.e("BOOK_ID", BOOK_ID);
					if (pendingDownloadPrefs.contains(BOOK_ID)) {
						String[] string_arr = pendingDownloadPrefs.getString(BOOK_ID, "").split("@");
						key_string = string_arr[1];
						iv_string = string_arr[2];
					}
					// PDFs open in the PDF reader activity with the file URI, the file path, the
					// book's encryption key and the key and IV strings.
					if (book.isPDF()) {
						File file = new File(book.getDownloadedFileLocation());
						Uri path = Uri.fromFile(file);
						Intent intent = new Intent(Intent.ACTION_VIEW, path);
						Bundle bundle = new Bundle();
						intent.setClass(BookDetailActivity.this, PDFTronMainActivity.class);
						intent.putExtras(bundle);
						intent.putExtra("ReaderConstants.BOOK_ID", book.getId());
						intent.putExtra("book-name", book.getName());
                        intent.putExtra("filepathbsa", book.getDownloadedFileLocation());
						intent.putExtra("iv_string", iv_string);
						intent.putExtra("BK_string", book.getEncKey());
						intent.putExtra("key_string", key_string);
						Toast.makeText(BookDetailActivity.this, getResources().getString(R.string.opening_book), Toast.LENGTH_LONG).show();
						startActivity(intent);
					}  else if (book.isEPUB()) {
						Toast.makeText(BookDetailActivity.this, getResources().getString(R.string.opening_book), Toast.LENGTH_LONG).show();
						Intent opensappintent = new Intent();
						opensappintent.setClass(BookDetailActivity.this,ReaderActivity.class);
						opensappintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						opensappintent.putExtra("com.zendanor.ebindia.android.bookstore.reader.shelf",book);
						opensappintent.putExtra("app.bookid",book.getId());
						opensappintent.putExtra("app.mybookshelfitem", book);
						opensappintent.putExtra("iv_string",iv_string);
						opensappintent.putExtra("key_string",key_string);
						opensappintent.putExtra("BK_string", book.getEncKey());
						startActivity(opensappintent);
					} else if (book.isAudioBook()) {
						Intent audioIntent = new Intent(BookDetailActivity.this, AudioReaderActivity.class);
						audioIntent.putExtra("lexisnexis.sqlite", "lexisnexis.sqlite");
						audioIntent.putExtra("bookId", Integer.parseInt(bookshelfItem.getId()));
						String loginLevel = client.getSetting().get("loginlevel");
						if (loginLevel != null && (loginLevel.equals("2") || loginLevel.equals("3"))) {
							audioIntent.putExtra("userId", googleVersionPrefs
									.getcpUid());

						} else {
							audioIntent.putExtra("userId", client.getSetting().get("AuthSettings"));
						}
						audioIntent.putExtra("bookTitle", bookshelfItem.getName());
						if (bookshelfItem.getMediumImageURI() != null ) {
							audioIntent.putExtra("imageURL", bookshelfItem.getMediumImageURI());
						} else {
							audioIntent.putExtra("imageURL", bookshelfItem.getMediumImageDownloadURL());
						}
						startActivity(audioIntent);
					} else {
						Toast.makeText(BookDetailActivity.this, getResources().getString(R.string.file_not_supported), Toast.LENGTH_SHORT).show();
					}
				} else if (book.getDownloadStatus() == 3 || book.getDownloadStatus() == 5) {
					Toast.makeText(BookDetailActivity.this, R.string.book_downloading, Toast.LENGTH_SHORT).show();
					fab.setContentDescription(getResources().getString(R.string.fab_downloading));
					fab.setImageDrawable(waitingAnimation);
					waitingAnimation.setOneShot(false);
					waitingAnimation.start();
				} else {
					DBHelper dbHelper;

					dbHelper = DBHelper.getHelper(BookDetailActivity.this);

					if (bookshelfItem.getFormat() == 3) {
						// A video plays if it is saved locally or the device is online; otherwise
						// an alert is shown.
						if (dbHelper.isVideoSaved(bookshelfItem.getId()) || isOnline()) {
							Log.d("VideoBook", "Hurray! it's a video book, lets start playing it" + bookshelfItem.getFormat());
							final Intent intent = new Intent(BookDetailActivity.this, IPCVideoPlayerActivity.class);
							intent.putExtra("id", bookshelfItem.getId());
							intent.putExtra("name", bookshelfItem.getName());
							intent.putExtra("uid", googleVersionPrefs
									.getuId());
							intent.putExtra("playerPosition", 0L);
							intent.putExtra("trackDuration", 0L);
							intent.putExtra("trackPosition", 0);
							intent.putExtra("lastPlayState", false);
							intent.putExtra("currentVideoUrl", "");
							intent.putExtra("isTrackHighlighted", true);
							intent.putExtra("searchedString", "");
							// FLAG_ACTIVITY_NO_HISTORY keeps the player out of the back stack once
							// the user leaves it.
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

							startActivity(intent);
						} else {
							showAlert(getResources().getString(R.string.network_not_available), getResources().getString(R.string.network));
						}
					} else if (bookshelfItem.getFormat() == 19) {
						Intent intent = null;
						// A journal saved to the shelf opens offline. An unsaved one needs a
						// network, and without one the method returns after the alert.
						if (storage.isJournalBookSavedToBookshelfToJournal(bookshelfItem.getId())) {
							intent = new Intent(BookDetailActivity.this, IPCIssuesListingActivity.class);
						} else if (!isOnline()) {
							showAlert(getResources().getString(R.string.network_not_available), getResources().getString(R.string.network));
							return;
						} else {
							intent = new Intent(BookDetailActivity.this, IPCIssuesListingActivity.class);
						}

						intent.putExtra("JOURNAL_ID", bookshelfItem.getId());
						intent.putExtra("JOURNAL_NAME", bookshelfItem.getName());
						intent.putExtra("uid", googleVersionPrefs.getuId());
						startActivity(intent);
					} else {
						// Any other format needs a network before a download can start.
						if (!isOnline()) {
							showAlert(getResources().getString(R.string.network_not_available), getResources().getString(R.string.network));
							return;
						}
						if(bookshelfItem.getFormat() == 3) {
							Log.d("VideoBook", "Hurray! it's a video book, lets start playing it" + bookshelfItem.getFormat());
							Intent intent = new Intent(BookDetailActivity.this, IPCVideoPlayerActivity.class);
							intent.putExtra("id", bookshelfItem.getId());
							intent.putExtra("name", bookshelfItem.getName());
							intent.putExtra("uid", googleVersionPrefs.getuId());
							intent.putExtra("playerPosition", 0L);
							intent.putExtra("trackDuration", 0L);
							intent.putExtra("trackPosition", 0);
							intent.putExtra("lastPlayState", false);
							intent.putExtra("currentVideoUrl", "");
							intent.putExtra("isTrackHighlighted", true);
							intent.putExtra("searchedString", "");
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							startActivity(intent);
						}else if(bookshelfItem.getFormat() == 19){
							Intent intent = new Intent(BookDetailActivity.this, IPCIssuesListingActivity.class);
							intent.putExtra("JOURNAL_ID", bookshelfItem.getId());
							intent.putExtra("JOURNAL_NAME", bookshelfItem.getName());
							intent.putExtra("uid", googleVersionPrefs.getuId());
							startActivity(intent);
							return;
						}else {
							// Starts a download. Status 5 is written to storage before the service
							// starts, so a second tap reads 5 and takes the waiting branch instead
							// of queueing the book again. The id is also added to the grid
							// adapter's static selection collections.
							analytics.bookshelfBookClickEvent("BookshelfBookInfo","bookDownloadClick",fab,book);

							BookDownloadService1.updateBookItem(book);
							// onClick already runs on the UI thread, so this Runnable executes
							// immediately.
							runOnUiThread(new Runnable() {
								public void run() {
									fab.setContentDescription(getResources().getString(R.string.fab_downloading));
									fab.setImageDrawable(waitingAnimation);
									waitingAnimation.setOneShot(false);
									waitingAnimation.start();
									//Update the download status
									storage.updateDownloadStatus(bookshelfItem.getId(), 5, 0, null);
									bookshelfItem.setDownloadStatus(5);
									BookshelfRecyclerGridAdapter.alselectedbooks.add(bookshelfItem.getId());
									BookshelfRecyclerGridAdapter.mapselectedbook.put(bookshelfItem.getId(), bookshelfItem);
									Intent intent = new Intent(BookDetailActivity.this, BookDownloadService1.class);
									intent.putExtra("bookId", bookshelfItem.getId());
									// The service receives only the book id and reads the rest
									// from storage or the adapter collections.
									startService(intent);
								}
							});
						}
					}
				}

			}

		});

	}

	/**
	 * Clears the flag. Unregistering is guarded because the receiver may already have been removed
	 * in onPause or onStop, and unregisterReceiver throws when the receiver is not registered.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Book_detail_activity_state=false;
		try {
			unregisterReceiver(downloadReceiver);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Stops listening for broadcasts while paused and pauses the analytics session; onResume
	 * undoes both.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		try {
			unregisterReceiver(downloadReceiver);
		}catch (Exception e){
			e.printStackTrace();
		}
		if (awsEvents != null)
			awsEvents.pauseMobileAnalyticsSession();
	}

	/**
	 * Sets the flag and registers the receiver again; the guard covers registration failures so
	 * the screen still resumes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Book_detail_activity_state = true;
		try {
			registerReceiver(downloadReceiver, new IntentFilter("book_detail_activity_download"));
		}catch (Exception e){
			e.printStackTrace();
		}
		if (awsEvents != null)
			awsEvents.resumeMobileAnalyticsSession();

	}

	/**
	 * Clears the flag, so other code sees the screen as inactive once it is no longer visible.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		Book_detail_activity_state = false;
		try {
			unregisterReceiver(downloadReceiver);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Updates the button from broadcasts for this screen's item only; broadcasts whose "bookid"
	 * differs are ignored. A missing status makes the string switch throw, and the catch leaves
	 * the button unchanged.
	 */
	class BookDownloadBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String status = intent.getStringExtra("status");
				String bookId = intent.getStringExtra("bookid");
				if (!shelfItem.getId().equals(bookId)) {
					return;
				}
				// The stored item is used for the default branch and for logging the percentage.
				ShelfItem book = storage.getBookshelfItem(bookId);
				Log.e("Book_detaqil_activity", "book download status =" + status);

				switch (status) {
					case "5":
						fab.setContentDescription(getResources().getString(R.string.fab_waiting));
						fab.setImageDrawable(waitingAnimation);
						waitingAnimation.setOneShot(false);
						waitingAnimation.start();
						break;
					case "3":
						fab.setContentDescription(getResources().getString(R.string.fab_downloading));
						fab.setImageDrawable(waitingAnimation);
						waitingAnimation.setOneShot(false);
						waitingAnimation.start();
						break;
					// Status 2 sets the play icon for an audio book and the read icon otherwise.
					case "2":
						fab.setImageResource(shelfItem.isAudioBook() ? R.drawable.audio_icon_detail_view : R.drawable.details_read_icon);
						fab.setContentDescription(getResources().getString(shelfItem.isAudioBook() ? R.string.status_play : R.string.fab_read));
						// The snackbar is anchored to the coordinator layout and announces that
						// the download has finished.
						snackbar = Snackbar
								.make(coordinatorLayout, R.string.book_downloaded, Snackbar.LENGTH_SHORT);
						snackbar.show();
						Log.e("Book_detaqil_activity", "book download status =" + book.getDownloadPercentage());
						break;
					// Mirrors the not-downloaded icons chosen in onCreate, but takes both the
					// video and the format checks from the stored item.
					default:
						if(book.isVideoBook()) {
							fab.setImageResource(R.drawable.video_icon_detail_view);
							fab.setContentDescription(getResources().getString(R.string.statusvideo_play));

						}else if(book.getFormat() == 19) {
							fab.setImageResource(R.drawable.journal_icon_detail_view);
							fab.setContentDescription(getResources().getString(R.string.status_read));

						}else {
							fab.setImageResource(R.drawable.bookdetail_download_icon);
							fab.setContentDescription(getResources().getString(R.string.fab_download));
						}
						break;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows a non-cancelable alert that only its OK button dismisses. The message comes first in
	 * the parameters and the title second, so callers pass (message, title).
	 */
	public void showAlert(String errormsg,String title){
		AlertDialog.Builder alert = new AlertDialog.Builder(this)
				.setIcon(R.drawable.ic_dialog_alert)
				.setTitle(title)

				.setMessage(errormsg)
				.setPositiveButton(R.string.txt_ok,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int whichButton)
							{


								dialog.dismiss();

							}
						})


				.setCancelable(false);

		doKeepDialog( alert.show());
	}
}
