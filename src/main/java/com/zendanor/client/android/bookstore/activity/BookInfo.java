/*
 * Shows the details screen for one catalog item, passed in as the serializable extra "app.bookid";
 * the activity finishes at once if that extra is missing. onCreate fills the title, the extra-info
 * lines, the published date and the HTML description, and sets the action button by download
 * status and sign-up state. onResume calls updateDisplay, registers RefreshReceiver (removed again
 * in onPause) and reloads the thumbnail. A button click either broadcasts a download request,
 * opens a PDF or EPUB reader, or opens the product page. RefreshReceiver fetches the item again
 * from the service client and, on a matching completion broadcast, switches the button to its read
 * state.
 */
package com.zendanor.client.android.bookstore.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.activity.PDFTronMainActivity;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.lexisnexis.lexread.R;

import java.io.File;
import java.io.FileInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class BookInfo extends Activity {
	/**
	 * Set in onCreate before super.onCreate; supplies sign-up state, the buy-button flag, catalog
	 * and shelf lookups, and product-page opening.
	 */
	ServiceClient serviceClient;
	ImageView thumbImage;
	Button actionButton;
	/**
	 * Private "pending_download_url" preferences keyed by book id; each value is an '@'-separated
	 * string whose second and third fields become key_string and iv_string.
	 */
	protected SharedPreferences pendingDownloadPrefs;
	/**
	 * Stays null until onCreate reads the extra; RefreshReceiver replaces it with the service
	 * client's copy, and BookInfoListener reads this field rather than its own constructor
	 * argument.
	 */
	CatalogItem catalogItem = null;
	private ContextWrapper context = this;
	/**
	 * Created once in onCreate; registered in onResume and unregistered in onPause, so the two
	 * calls always come in pairs.
	 */
	private RefreshReceiver refreshReceiver;
	/* key string read from the pending download preferences, passed to the PDF reader */
	private String key_string;
	/* iv string read from the pending download preferences, passed to the PDF reader */
	private String iv_string;

	/**
	 * Copies the window's current attributes, sets width and height to WRAP_CONTENT and applies
	 * them again; showAlert passes the dialog returned by show(), so the window already exists
	 * when this runs.
	 */
	private static void doKeepDialog(Dialog dialog) {
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * Returns true only when there is an active network that is connected or connecting; a null
	 * NetworkInfo gives false, and any exception prints its stack trace and also gives false.
	 */
	boolean isNetworkAvailable() {
		try {
			ConnectivityManager connectivityManager;
			connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager
					.getActiveNetworkInfo();
			return activeNetworkInfo != null
					&& activeNetworkInfo.isConnectedOrConnecting();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * When the item has a local medium image URI, decodes the file at that URI's path into
	 * thumbImage. Otherwise it broadcasts a fetch request with the id, image type 2 and the
	 * download URL. A decoding failure is printed and leaves the image as it was. Runs from
	 * onCreate, onResume and after every refresh broadcast, so an image that arrives later
	 * appears.
	 */
	void loadThumbnail() {

		if (catalogItem.getMediumImageURI() != null) {

			Uri uri = Uri.parse(catalogItem.getMediumImageURI());
			FileInputStream in;
			try {
				in = new FileInputStream(uri.getPath());

				Bitmap bm = BitmapFactory.decodeStream(in);

				thumbImage.setImageBitmap(bm);
				in.close();

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {

			// ask the image download receiver to fetch the medium image
			Intent imageIntent = new Intent(
					"com.zendanor.ebindia.android.bookstore.downloadimage");
			imageIntent.putExtra("download.book.id",
					catalogItem.getId());
			imageIntent.putExtra("catalog.image.type",
					2);
			imageIntent.putExtra("catalog.image.url",
					catalogItem.getMediumImageDownloadURL());
			context.sendBroadcast(imageIntent);

		}

	}

	/**
	 * Picks the button label and background by download status: 7 or 6 gives download, 2 gives
	 * read, 3 gives downloading and 5 gives waiting, each only when signed up. Any other case gets
	 * the buy label, which is shown only if the buy button is enabled. The method then sizes the
	 * description view for the current orientation.
	 */
	void updateDisplay() {
		if ((catalogItem.getDownloadStatus() == 7 || catalogItem
				.getDownloadStatus() == 6)
				&& serviceClient.isSignedUp()) {
			this.actionButton.setText(" "
					+ context.getResources()
							.getString(R.string.txt_download) + " ");
			this.actionButton
					.setBackgroundResource(R.drawable.store_button_selector);

			this.actionButton.setVisibility(View.VISIBLE);

		} else if ((catalogItem.getDownloadStatus() == 2)
				&& serviceClient.isSignedUp()) {

			this.actionButton.setText(" "
					+ context.getResources().getString(R.string.btn_read)
					+ " ");
			this.actionButton
					.setBackgroundResource(R.drawable.store_read_button_selector);
			this.actionButton.setVisibility(View.VISIBLE);

		} else if ((catalogItem.getDownloadStatus() == 3)
				&& serviceClient.isSignedUp()) {

			this.actionButton.setText("  "
					+ context.getResources().getString(R.string.btn_downloading)
					+ "  ");
			this.actionButton
					.setBackgroundResource(R.drawable.store_read_button_selector);
			this.actionButton.setVisibility(View.VISIBLE);

		} else if ((catalogItem.getDownloadStatus() == 5)
				&& serviceClient.isSignedUp()) {

			this.actionButton.setText("  "
					+ context.getResources().getString(R.string.waiting)
					+ "  ");
			this.actionButton
					.setBackgroundResource(R.drawable.store_read_button_selector);
			this.actionButton.setVisibility(View.VISIBLE);

		} else {
			// The buy label is stored on the item, and RefreshReceiver keeps that stored label
			// when it swaps in a fresh copy.
			catalogItem.setbuttonStatus("  "
					+ context.getResources().getString(R.string.btn_buy)
					+ "  ");
			this.actionButton
					.setBackgroundResource(R.drawable.store_buy_button_selector);
			this.actionButton.setText(catalogItem.getbuttonStatus());
			if (serviceClient.isBuyButtonEnabled())
				this.actionButton.setVisibility(View.VISIBLE);
			else
				this.actionButton.setVisibility(View.GONE);
		}

		Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		WebView bookDesc;
		ViewGroup.LayoutParams params;
		// Rotation 0 uses 90% width by 40% height, so a 1080x1920 display gives 972x768. Any other
		// rotation uses 60% by 10%, so 1920x1080 gives 1152x108.
		if (d.getOrientation() == 0) {// natural orientation

			bookDesc = (WebView) findViewById(R.id.book_discription);
			params = bookDesc.getLayoutParams();
			params.width = d.getWidth() * 90 / 100;
			params.height = d.getHeight() * 40 / 100;

		} else {

			bookDesc = (WebView) findViewById(R.id.book_discription);
			params = bookDesc.getLayoutParams();
			params.height = d.getHeight() * 10 / 100;
			params.width = d.getWidth() * 60 / 100;
		}
		bookDesc.setLayoutParams(params);

		// Turns zoom and JavaScript off for the description; onCreate does not touch JavaScript,
		// so this call, which onResume always makes, is what sets it.
		WebSettings ws = bookDesc.getSettings();
		ws.setSupportZoom(false);
		ws.setJavaScriptEnabled(false);
		ws.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		ws.setSansSerifFontFamily("sans");
	}

	public String convertDate(String publishedDate) {

		String formattedDate = "";
		SimpleDateFormat dt = new SimpleDateFormat("dd-mm-yyyy");
		formattedDate += dt.format(publishedDate);
		return formattedDate;

	}

	/**
	 * Parses with inputFormat and prints the resulting Date with outputFormat, moving the year
	 * from first to last; for example "2015-03-10" becomes "03-10-2015". If parsing fails, the
	 * stack trace is printed and date stays null.
	 */
	public String convertToOtherformat(String publisedDate) {

		SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-mm-dd");
		SimpleDateFormat outputFormat = new SimpleDateFormat("mm-dd-yyyy");
		Date date = null;
		try {
			date = inputFormat.parse(publisedDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return outputFormat.format(date);

	}

	/**
	 * Broadcasts the service client's catalog item for this id under "book.id"; the click handler
	 * calls it just before opening a downloaded book.
	 */
	public void downloadImageShelfConfigFile(String id) {
		Intent cfgfileIntent = new Intent(
				"com.zendanor.ebindia.android.bookstore.downloadimageshelf");
		cfgfileIntent.putExtra("book.id", serviceClient.getCatalogBook(id));
		context.sendBroadcast(cfgfileIntent);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Sizes the description view again, because its width and height depend on the
		// orientation.
		updateDisplay();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The service client and preferences do not depend on the view, so they are set up before
		// super.onCreate and setContentView.
		serviceClient = BookstoreClient.getInstance(this);
		pendingDownloadPrefs = context
				.getSharedPreferences("pending_download_url",
						Context.MODE_PRIVATE);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.store_bookinfo_updated);
		TextView authorname = (TextView) findViewById(R.id.book_author_field);
		TextView size = (TextView) findViewById(R.id.book_size_field);
		TextView publisheddate = (TextView) findViewById(R.id.publishedDate_field);

		// Author and size fields are always hidden, whatever the item holds.
		authorname.setVisibility(View.GONE);
		size.setVisibility(View.GONE);

		refreshReceiver = new RefreshReceiver();

		if (getIntent().hasExtra("app.bookid")) {
			catalogItem = (CatalogItem) getIntent().getExtras().getSerializable(
					"app.bookid");
		}

		// With no item, nothing below can run, so the activity closes before touching any
		// item-dependent view.
		if (catalogItem == null) {
			finish();
			return;
		}

		thumbImage = (ImageView) findViewById(R.id.book_thumb);
		loadThumbnail();

		TextView bookTitle = (TextView) findViewById(R.id.book_title_field);

		if (catalogItem.getName() != null) {
			bookTitle.setText(catalogItem.getName());
			bookTitle.setTextColor(Color.BLACK);
		} else {
			bookTitle.setText(R.string.txt_title_not_available);
		}

		// Builds one "key: value" line per extra-info entry, in the map's iteration order;
		// {Pages=120} gives "Pages: 120\n". The text goes into the page-count field.
		Map<String, String> properties = catalogItem.getExtraInfos();

		String attibutes = "";

		for (String key : properties.keySet()) {

			String each = "";
			each = each + key + ": ";

			each = each + properties.get(key) + "\n";

			attibutes = attibutes + each;

		}

		TextView pages = (TextView) findViewById(R.id.book_page_count_field);

		pages.setText(attibutes);

		pages.setTextColor(Color.BLACK);

		// The date row is shown only for a non-null, non-empty date, prefixed with the
		// Published_date string; otherwise it is hidden.
		if (catalogItem.getPublishedDate() != null
				&& !catalogItem.getPublishedDate().isEmpty()) {
			String publisedDate = convertToOtherformat(catalogItem
					.getPublishedDate());

			publisheddate
					.setText(context.getResources().getString(
							R.string.Published_date)
							+ " " + publisedDate);

		}

		else
			publisheddate.setVisibility(View.GONE);

		WebView book_description = (WebView) findViewById(R.id.book_discription);
		// Returning true uses up long presses, so the WebView starts no selection or context
		// action.
		book_description.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				return true;
			}
		});

		// Wraps the description in an html body and percent-encodes it with Uri.encode, so
		// characters such as '#' and '%' pass through loadData intact.
		if (!catalogItem.getDescription().equals("")) {

			String head_string = "<?xml version='1.0' encoding='utf-8'?><html><body>";

			head_string = head_string + catalogItem.getDescription();

			String end_string = " </body></html>";

			head_string = head_string + end_string;

			String mime_person = "text/html; charset=utf-8";
			String encoding = "UTF-8";
			book_description.loadData(Uri.encode(head_string),
					mime_person, encoding);

			WebSettings ws = book_description.getSettings();
			ws.setSupportZoom(false);
			ws.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			ws.setSansSerifFontFamily("sans");

		}
		this.actionButton = (Button) findViewById(R.id.bookinfo_button);

		// The listener receives the item here, but onClick reads the catalogItem field again so it
		// sees updates from RefreshReceiver.
		this.actionButton
				.setOnClickListener(new BookInfoListener(catalogItem));

		// Same status-to-label mapping as updateDisplay, except the buy branch sets no text here;
		// updateDisplay in onResume, which runs next, sets it.
		if ((catalogItem.getDownloadStatus() == 7 || catalogItem
				.getDownloadStatus() == 6)
				&& serviceClient.isSignedUp()) {
			this.actionButton.setText(" "
					+ context.getResources()
							.getString(R.string.txt_download) + " ");

			this.actionButton
					.setBackgroundResource(R.drawable.store_button_selector);

		} else if (catalogItem.getDownloadStatus() == 2
				&& serviceClient.isSignedUp()) {
			this.actionButton.setText(" "
					+ context.getResources().getString(R.string.btn_read) + " ");
			this.actionButton
					.setBackgroundResource(R.drawable.store_read_button_selector);
		} else if ((catalogItem.getDownloadStatus() == 3)
				&& serviceClient.isSignedUp()) {

			this.actionButton.setText("  "
					+ context.getResources().getString(R.string.btn_downloading)
					+ "  ");

			this.actionButton
					.setBackgroundResource(R.drawable.store_read_button_selector);

		} else if ((catalogItem.getDownloadStatus() == 5)
				&& serviceClient.isSignedUp()) {

			this.actionButton.setText("  "
					+ context.getResources().getString(R.string.waiting)
					+ "  ");
			this.actionButton
					.setBackgroundResource(R.drawable.store_read_button_selector);
		} else {
			catalogItem.setbuttonStatus("  "
					+ context.getResources().getString(R.string.btn_buy)
					+ "  ");
			this.actionButton
					.setBackgroundResource(R.drawable.store_buy_button_selector);
			// With buying disabled, the button stays hidden and the method returns early; every
			// other path makes it visible below.
			if (!serviceClient.isBuyButtonEnabled()) {
				this.actionButton.setVisibility(View.GONE);
				return;
			}
		}
		this.actionButton.setVisibility(View.VISIBLE);

	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(refreshReceiver);
	}

	@Override
	protected void onResume() {
		Log.i("", "from bookinfo onResume ");
		super.onResume();
		updateDisplay();

		// Registered as not exported, so only refresh broadcasts sent from within this app reach
		// the receiver.
		ContextCompat.registerReceiver(this, refreshReceiver,
				new IntentFilter("com.zendanor.ebindia.android.bookstore.refresh.ui"), ContextCompat.RECEIVER_NOT_EXPORTED);

		loadThumbnail();

	}

	public void onViewClick(View v) {
		finish();
	}

	class BookInfoListener implements View.OnClickListener {
		CatalogItem book;

		BookInfoListener(CatalogItem book) {
			this.book = book;
		}

		public void onClick(View v) {
			// Replaces the constructor argument with the current field, so the branches below act
			// on the latest status.
			book = catalogItem;

			// When not signed up, a click does nothing and the screen stays open.
			if (serviceClient.isSignedUp() == true) {

				if ((catalogItem.getDownloadStatus() == 7
						|| catalogItem.getDownloadStatus() == 3 || catalogItem
						.getDownloadStatus() == 6)) {
					// Without a network the alert is shown and the method returns without
					// finishing; with one, the download request is broadcast and the screen
					// finishes below.
					if (!isNetworkAvailable()) {
						showAlert(
								context.getResources().getString(
										R.string.network_not_available),
								context.getResources().getString(
										R.string.network));
						return;
					} else {

						Intent downloadIntent = new Intent(
								"com.zendanor.ebindia.android.bookstore.downloadbook");
						downloadIntent.putExtra("book.id", book);
						BookInfo.this.sendBroadcast(downloadIntent);

					}
				} else if (catalogItem.getDownloadStatus() == 2) {

					// The entry is read only when it exists. For a value "a@b@c", key_string
					// becomes "b" and iv_string "c". Without an entry, both keep whatever they
					// held before, which is null on first use.
					if (pendingDownloadPrefs.contains(book.getId())) {
						String markerPacket = pendingDownloadPrefs.getString(
								book.getId(), "");
						key_string = markerPacket.split("@")[1];
						iv_string = markerPacket.split("@")[2];
					}
					downloadImageShelfConfigFile(book.getId());
					// The PDF viewer gets a file URI and the book id under both
					// "ReaderConstants.BOOK_ID" and "bookid". It also gets the file path, the
					// name, iv_string and key_string, and the shelf item's encryption key.
					if (book.isPDF()) {
						Toast.makeText(
								getApplicationContext(),
								context.getResources().getString(
										R.string.opening_book),
								Toast.LENGTH_SHORT).show();

						Bundle bundle = new Bundle();
						bundle.putString("bookid", book.getId());
						Uri uri = Uri.fromFile(new File(book
								.getDownloadedFileLocation()));
						Intent intentPdftronViewer = new Intent(
								Intent.ACTION_VIEW, uri);
						intentPdftronViewer.putExtras(new Bundle());
						intentPdftronViewer.putExtra(
								"ReaderConstants.BOOK_ID", book.getId());

						intentPdftronViewer.setClass(getApplicationContext(),
								PDFTronMainActivity.class);
						intentPdftronViewer.putExtra("filepathbsa",
								book.getDownloadedFileLocation());
						intentPdftronViewer.putExtra("book-name",
								book.getName());
						intentPdftronViewer.putExtras(bundle);
						intentPdftronViewer.putExtra("iv_string", iv_string);
						intentPdftronViewer.putExtra("BK_string",
								serviceClient.getShelfItem(book.getId())
										.getEncKey());
						intentPdftronViewer.putExtra("key_string", key_string);
						startActivity(intentPdftronViewer);
					}

					else if (book.isEPUB()) {
						Toast.makeText(
								context,
								context.getResources().getString(
										R.string.opening_book),
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						intent.setClass(context, ReaderActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.putExtra("com.zendanor.ebindia.android.bookstore.reader.catalog", book.getId());
						intent.putExtra("app.bookid", book.getId());
						intent.putExtra("app.mybookshelfitem", book);
						context.startActivity(intent);
					}

					else {
						Toast.makeText(getApplicationContext(),
								R.string.file_not_supported, Toast.LENGTH_SHORT)
								.show();
					}
				}
				else if (catalogItem.getDownloadStatus() != 5) {

					serviceClient.openProductPage(book.getProductURL());
					return;
				}
				// Reached after a download broadcast, a reader launch, the unsupported-file toast,
				// or status 5.
				finish();
			}
		}
	}

	/**
	 * Shows a non-cancelable alert whose OK button only dismisses it; the screen stays open.
	 */
	public void showAlert(String message, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setIcon(R.drawable.ic_dialog_alert).setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				}).setCancelable(false);

		doKeepDialog(builder.show());
	}

	/**
	 * Unlike showAlert, OK here also finishes the activity after dismissing.
	 */
	public void showAlertMessage(String message, String title) {
		AlertDialog.Builder builders = new AlertDialog.Builder(this);
		builders.setTitle(title);
		builders.setMessage(message)
				.setCancelable(false)
				.setNegativeButton(R.string.txt_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								finish();
							}
						});
		AlertDialog alert = builders.create();
		alert.show();
	}

	class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String str = "RuntimeException";
			try {
				// Swaps in the service client's current copy of the item, then copies in the
				// medium image URI from a second lookup.
				if (catalogItem != null) {
					/* Get updated status from shelf */
					catalogItem = serviceClient.getCatalogBook(catalogItem
							.getId());
					catalogItem.setMediumImageURI(serviceClient.getCatalogBook(
							catalogItem.getId()).getMediumImageURI());
				}


				// Acts only when the broadcast's "item" extra matches this item's id, ignoring
				// case. The label saved beforehand is put back on the fresh copy. If
				// "download_book" equals 100, the button switches to read, the status becomes 2,
				// and the file location is stored when one is supplied.
				if (intent.getExtras() != null
						&& intent.getExtras().containsKey("item")
						&& (intent.getExtras().getString("item") != null)
						&& (intent.getExtras().getString("item")
								.equalsIgnoreCase(catalogItem.getId()))) {
					String state = catalogItem.getbuttonStatus();
					catalogItem = serviceClient.getCatalogBook(catalogItem
							.getId());

					catalogItem.setMediumImageURI(serviceClient.getCatalogBook(
							catalogItem.getId()).getMediumImageURI());

					catalogItem.setbuttonStatus(state);

					if (intent.hasExtra("download_book") && (intent.getIntExtra("download_book", 0) == 100)) {

						actionButton
								.setBackgroundResource(R.drawable.store_read_button_selector);
						actionButton.setText(" "
								+ context.getResources().getString(
										R.string.btn_read) + " ");
						catalogItem.setDownloadStatus(2);
						catalogItem.setbuttonStatus(" "
								+ context.getResources().getString(
										R.string.btn_read) + " ");
						if (intent.hasExtra("download_location")) {
							catalogItem.setDownloadedFileLocation(intent
									.getStringExtra("download_location"));
						}

					}
				}

			} catch (NullPointerException exception) {
				str = "NullPointerException";
				Log.e("AAO", str);
			} catch (RuntimeException runtimeException) {
				Log.e("AAO", str);
			}
			// The thumbnail is reloaded after every broadcast, whether or not the item matched.
			loadThumbnail();

		}
	}
}
