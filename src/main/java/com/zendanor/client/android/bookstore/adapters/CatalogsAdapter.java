/*
 * Backs a paged store catalog grid in which each page of catalog items comes from ServiceClient
 * and is laid out as rows of pageColumnCount cells. The constructors store page size and column
 * count, then init() fetches the first page at offset. moveNext, movePrevious, sortBy,
 * filterByCategory and refreshPage change the offset or the sort and filter fields, refetch
 * through fetchData and notify registered observers, so the list calls getCount and getView again.
 * Each cell wires BookItemListener, which opens book info, broadcasts a download request, launches
 * a reader or opens the product page depending on the item's download status.
 */
package com.zendanor.client.android.bookstore.adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendanor.android.commons.FlurryImpl;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.activity.BookInfo;
import com.zendanor.client.android.bookstore.catalog.activity.CatalogRecylerviewActivity;
import com.zendanor.client.android.bookstore.reader.activity.PDFTronMainActivity;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bookstore.view.CoverAd;
import com.zendanor.client.android.bookstore.view.RowLayout;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.lexisnexis.lexread.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Uses rows rather than items as the list unit: a position indexes a row, and each row holds up to
 * pageColumnCount catalog items.
 */
public class CatalogsAdapter implements BaseAdapter {

	private final static String TAG = CatalogsAdapter.class.getSimpleName();
	private String categoryFilter;
	private String keyword;
	/**
	 * Sort mode passed to the client on each fetch; set by sortBy and filterByCategory.
	 */
	private int sortType;
	/**
	 * Index of the current page's first item in the full result; moveNext and movePrevious step it
	 * by pageItemCount, and setOffSet writes it without refetching.
	 */
	public  int offset;
	/**
	 * Total matching items; init sets it from getCatalogsCount, then every fetchData overwrites it
	 * with the count for the current sort, keyword and filter.
	 */
	private int totalCount;
	private ServiceClient client;
	/**
	 * Rows per page, pageItemCount / pageColumnCount; only isEmpty reads it.
	 */
	private int viewCount;
	private int maxRowHeight=-1;
	private List<CatalogItem> items;
	/**
	 * Size of items, the current page; drives getCount and the padding in getView.
	 */
	private int itemsCount;
	private Context context;
	private Storage mDBController;
	private GoogleVersionPreferences mGooglePreferences = null;
	public CatalogRecylerviewActivity storehome;
	/**
	 * Page number starting at 1; moveNext compares currentPage * pageItemCount against totalCount
	 * to decide whether another page exists.
	 */
	private int currentPage = 1;
	private int pageColumnCount;
	private int pageItemCount;
	private final DataSetObservable mDataSetObservable = new DataSetObservable();
	private boolean isTimeSettingChanged;
	/**
	 * Set by BookItemListener just before a PDF is launched, and held on the outer adapter.
	 */
	private String key_string;
	private String iv_string;
	
	/**
	 * Preferences file keyed by book id, read when a book with status 2 is opened.
	 */
	protected SharedPreferences pendingDownloadPrefs;

	/**
	 * Leaves storehome unset and maxRowHeight at -1, the value of
	 * MATCH_PARENT. Page size and columns come from an inflated row.
	 */
	@Deprecated
	public CatalogsAdapter(Context context, ServiceClient client) {
		this.client=client;
		this.context=context;
		mDBController = StorageFactory.getInstance(this.context).getStorage();
		mGooglePreferences = GoogleVersionPreferences
				.getGoogleAppVersion(context);
		pendingDownloadPrefs = context.getSharedPreferences("pending_download_url", 0);
		// One row is inflated only to read its column count and page size from RowLayout; the view
		// itself is discarded.
		RowLayout pr = (RowLayout) LayoutInflater.from(context).inflate(R.layout.store_catalogs_row, null);	
		pageColumnCount =pr.getColumnCount();
		pageItemCount =pr.getPagesize();
		// init must run after page size and column count are set, since it divides by the column
		// count and fetches pageItemCount items.
		init();
	}
	/**
	 * Page size, columns and row height come from the caller, and a zero columnCount makes init
	 * throw ArithmeticException; isTimeSettingChanged decides in getView whether the action
	 * buttons get the disabled background.
	 */
	public CatalogsAdapter(Context context, ServiceClient client, int pagesize, int columnCount,int maxRowHeight, CatalogRecylerviewActivity storeHome,boolean isTimeSettingChanged) {
		this.client = client;
		this.context = context;
		mDBController = StorageFactory.getInstance(this.context).getStorage();
		mGooglePreferences = GoogleVersionPreferences
				.getGoogleAppVersion(context);
		this.pageColumnCount = columnCount;
		this.pageItemCount = pagesize;
		this.maxRowHeight = maxRowHeight;
		this.storehome = storeHome;
		this.isTimeSettingChanged=isTimeSettingChanged;
		pendingDownloadPrefs = context.getSharedPreferences("pending_download_url", 0);
		init();

	}

	/**
	 * Loads one page: the count for the current sort, keyword and filter replaces totalCount, then
	 * up to pageItemCount items starting at offset replace items. For example, offset 20 with page
	 * size 10 asks for items 20 to 29.
	 */
	private void fetchData(int offset) {
		int count = client.getCategoryCount(sortType, keyword, categoryFilter);
		setTotalCount(count);
		items = client.getCatalogs(offset, pageItemCount, sortType, keyword,
				categoryFilter);
		itemsCount = items.size();
		System.out.println("categorycount=>" + count + " itemsCount=>" + itemsCount);
	}

	private void init() {
		// This total is replaced right away by the filtered count inside fetchData.
		totalCount = client.getCatalogsCount();
		System.out.println("PAGE SIZE "+pageItemCount);
		System.out.println("PAGE SIZE "+ pageColumnCount);
		// Example: 12 items per page in 3 columns gives 4 rows.
		viewCount = pageItemCount / pageColumnCount;
		fetchData(offset);
	}



	/**
	 * Maps a null shelf list to an empty list so the catalog update loop in getView runs zero
	 * times.
	 */
	private List<ShelfItem> nullCheckShelfItem(List<ShelfItem> list) {
		return list == null ? Collections.<ShelfItem>emptyList(): list;
	}

	@Override
	public boolean areAllItemsEnabled() {

		return true;
	}

	/**
	 * No row is selectable as a list item; taps are handled by the listeners set on each cell in
	 * getView.
	 */
	@Override
	public boolean isEnabled(int position) {

		return false;
	}

	/**
	 * Click handler for one cell: action picks between opening book info, a delete that only logs,
	 * and the status-driven download or read path, and item is the catalog entry the cell shows.
	 */
	class BookItemListener implements View.OnClickListener {
		public static final int ACTION_BOOK_INFO = 2;
		public static final int ACTION_DELETE = 0;
		public static final int ACTION_DOWNLOAD =1;
		private CatalogItem item;
		private int action;

		public BookItemListener(int action, CatalogItem item) {
			this.item = item;
			this.action = action;
		}

		/**
		 * Resizes the dialog window to wrap its content; showAlert calls it after show(), so the
		 * attributes go to the visible window.
		 */
		private void doKeepDialog(Dialog dialog) {
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(dialog.getWindow().getAttributes());
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			dialog.getWindow().setAttributes(lp);
		}

		/**
		 * Returns false when there is no active network or when the lookup throws, so callers
		 * treat errors as offline.
		 */
		boolean isNetworkAvailable() {

			try {
				ConnectivityManager cm = (ConnectivityManager) CatalogsAdapter.this.context
						.getSystemService(Context.CONNECTIVITY_SERVICE);

				NetworkInfo ni = cm.getActiveNetworkInfo();

				return (ni != null) ? ni.isConnectedOrConnecting() : false;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;

		}

		@Override
		public void onClick(View v) {
			if (Logger.isDebugLevel()) {
				Logger.debug(BookItemListener.class,
						" Sending Tap intent  =" + v.getId());
			}
			Intent intent = null;
			if (action == ACTION_BOOK_INFO) {
				if (Logger.isDebugLevel()) {
					Logger.debug(BookItemListener.class,
							" Show Bookinfo ");
				}
				intent = new Intent(CatalogsAdapter.this.context, BookInfo.class);
				intent.putExtra("app.bookid", item);
				CatalogsAdapter.this.context.startActivity(intent);
				return;
			}
			// Delete only logs; nothing is removed.
			if (action == ACTION_DELETE) {
				if (Logger.isDebugLevel()) {
					Logger.debug(BookItemListener.class,
							" Sending Bookself Item delete Intent ="
									+ v.getId());
				}
				return;
			}
			// Every path below here is the download action. Users not signed up are sent to the
			// product page whatever the status.
			if (!CatalogsAdapter.this.client.isSignedUp()) {
				CatalogsAdapter.this.client.openProductPage(item.getProductURL());
				return;
			}
				
			// Statuses 7, 3 and 6 request a download; the network check comes first, so an offline
			// tap shows an alert and sends nothing.
			if (item.getDownloadStatus() == 7
						|| item.getDownloadStatus() == 3
						|| item.getDownloadStatus() == 6) {
					
				if (!isNetworkAvailable()){ 
					showAlert(CatalogsAdapter.this.context.getResources().getString(R.string.network_not_available), CatalogsAdapter.this.context.getResources().getString(R.string.network));
				return;
				}
				
				Logger.debug(BookItemListener.class,
						" Sending Bookself Item  file download Intent ="
								+ v.getId());
				
				// The download itself is done by whatever receiver handles this broadcast; the
				// item travels as the book.id extra, and an analytics event records the id.
				Intent ui_intent = new Intent(
						"com.zendanor.ebindia.android.bookstore.downloadbook");
				ui_intent.putExtra("book.id", item);
				CatalogsAdapter.this.context.sendBroadcast(ui_intent);
				Map<String, String> flurryParams = new HashMap<String, String>();
				flurryParams.put("BOOK_ID", item.getId());
				FlurryImpl.recordAnalytics("BOOK_DOWNLOAD", flurryParams);
				return;
			} else {
				// Status 2 opens the book. When the id has no stored entry, key_string and
				// iv_string are null.
				if (item.getDownloadStatus() == 2) {
					key_string = null;
					iv_string = null;
					// Stored value carries the key and IV separated by '@'
					if(pendingDownloadPrefs.contains(item.getId())){
				    	// For a stored value shaped like a@key@iv, index 1 is the key and index 2
				    	// the IV, and index 0 is not read; a value with fewer than three parts
				    	// throws ArrayIndexOutOfBoundsException.
				    	String encrHashComb = pendingDownloadPrefs.getString(item.getId(), "");
						String[] sp=encrHashComb.split("@");
						key_string=sp[1];
						iv_string=sp[2];
				    }
					// Broadcasts a request for the book's image shelf configuration before the
					// reader starts.
					downloadImageShelfConfigFile(item.getId());
					
					if (item.isPDF()) {
						Toast toast = Toast.makeText(
								CatalogsAdapter.this.context,
								CatalogsAdapter.this.context.getResources().getString(R.string.opening_book),
								Toast.LENGTH_LONG);
						toast.show();
						Bundle bookparams1 = new Bundle();
						System.out.println("Inside On Post Execute  PDF Block");
						Uri selectedDocument;										
						// The reader gets a file Uri of the downloaded location plus the id, name,
						// key, IV and the shelf item's encryption key as extras; the call on
						// getShelfItem's result assumes the book is on the shelf.
						selectedDocument=Uri.fromFile(new File(item.getDownloadedFileLocation()));
						
						Intent intent1 = new Intent(Intent.ACTION_VIEW, selectedDocument);
						intent1.setClass(context, PDFTronMainActivity.class);
						Bundle myextra3 = new Bundle();
						intent1.putExtras(myextra3);
						intent1.putExtra("ReaderConstants.BOOK_ID",
								item.getId());
						intent1.putExtra("filepathbsa", item.getDownloadedFileLocation());
						intent1.putExtra("book-name", item.getName());
						intent1.putExtras(bookparams1);
						intent1.putExtra("iv_string", iv_string);
						intent1.putExtra("BK_string", CatalogsAdapter.this.client.getShelfItem(item.getId()).getEncKey());
						intent1.putExtra("key_string", key_string);
						CatalogsAdapter.this.context.startActivity(intent1);
						
					} else if (item.isEPUB()) {
					Toast toast = Toast.makeText(CatalogsAdapter.this.context,
					CatalogsAdapter.this.context.getResources().getString(R.string.opening_book),
							Toast.LENGTH_LONG);
					toast.show();
					intent = new Intent();
					intent.setClass(CatalogsAdapter.this.context, ReaderActivity.class);
					// REORDER_TO_FRONT brings a running ReaderActivity forward instead of starting
					// another one.
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("com.zendanor.ebindia.android.bookstore.reader.catalog", item.getId());
					intent.putExtra("app.bookid", item.getId());
					intent.putExtra("app.mybookshelfitem", item);
					CatalogsAdapter.this.context.startActivity(intent);
				} else {
					// Formats that are neither PDF nor EPUB only show a toast.
					Toast toast = Toast.makeText(CatalogsAdapter.this.context,
							R.string.file_not_supported, Toast.LENGTH_LONG);
					toast.show();
					return;
				}
			} else if (item.getDownloadStatus() == 5) {
				// Status 5 does nothing on tap.
				return;
			} else {
				// Any other status opens the product page.
				CatalogsAdapter.this.client.openProductPage(item.getProductURL());
				return;
				}
			}
		}
		
		/**
		 * Modal alert with a single OK button; setCancelable(false) means back does not close it.
		 */
		public void showAlert(String msg, String head) {
			AlertDialog helpdialog = new AlertDialog.Builder(CatalogsAdapter.this.context)
					.setIcon(R.drawable.ic_dialog_alert)
					.setTitle(head)
					.setMessage(msg)
					.setPositiveButton(R.string.password_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					})
					
					.setCancelable(false).show();
			doKeepDialog(helpdialog);
		}
		
		/**
		 * Same kind of alert, built with create() and without the resize from doKeepDialog.
		 */
		public void showAlertMessage(String message, String title) {

			final AlertDialog.Builder alertDialog = new AlertDialog.Builder(CatalogsAdapter.this.context);
			alertDialog.setTitle(title);
			alertDialog.setMessage(
					message)
					.setCancelable(false)
					.setNegativeButton(R.string.txt_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							});

			final AlertDialog alert = alertDialog.create();
			alert.show();
		}

	}

	@Override
	public int getCount() {
		// Row count is the ceiling of itemsCount / pageColumnCount: 7 items in 3 columns gives 2
		// rows plus 1 for the remainder, so 3.
		int count=0;
		int rem=itemsCount%pageColumnCount;
		
		 count=itemsCount/pageColumnCount;
		
		if(rem>0){
			count=count+1;
		}
		
		return count;

	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public int getItemViewType(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup vwg) {
		// Builds a fresh row on every call, ignoring the recycled view, and fills it with cells
		// for the items from position * pageColumnCount onward.
		LayoutInflater li = LayoutInflater.from(context);
		
		RowLayout rl = (RowLayout) li.inflate(R.layout.store_catalogs_row, vwg,false);
		// Row height is maxRowHeight; the -1 left by the deprecated constructor means
		// MATCH_PARENT.
		rl.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				maxRowHeight));
		
		// Zero width with weight 1 gives every cell an equal share of the row.
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,1);
		
		for (int i = 0; i < pageColumnCount; i++) {
			View vwg1 = LayoutInflater.from(context).inflate(R.layout.catalog_item_layout, null);
			vwg1.setLayoutParams(llp);
			ImageView imageView = (ImageView) vwg1.findViewById(R.id.store_home_body_book_image);
			
			// Index into items: with 3 columns, row 2 starts at 6.
			int rindex = i + position * pageColumnCount;
			// Number of empty slots in the last row: 7 items in 3 columns gives 3 - 1 = 2.
			int mod = pageColumnCount - (itemsCount % pageColumnCount);
			
			// Past the last item: pad the row with invisible cells
			if (itemsCount <= rindex) {
				// The loop adds mod invisible cells, or only one when the page is empty, then the
				// outer break ends the row. With 7 items in 3 columns, the last row holds item 6
				// and two padding cells, keeping column widths equal.
				int j = 0;
				while(true){
				
				if(j<mod){
					vwg1 = LayoutInflater.from(context).inflate(R.layout.catalog_item_layout, null);
					vwg1.setLayoutParams(llp);
					vwg1.setVisibility(View.INVISIBLE);					
					rl.addView(vwg1);
					if(itemsCount == 0)
						break;
				}else{
					break;
				}
				
				
				j++;
				}
				break;
			}
			CatalogItem item = items.get(rindex);
			System.out.println("INSIDE CATALOG ADAPTER" + item);
			// A local thumbnail is decoded from the Uri's path; failures are printed and leave the
			// image unset.
			if (item.getThumbImageURI() != null) {
				Uri thumbUri = Uri.parse(item.getThumbImageURI());
				System.out.println("INSIDE CATALOG ADAPTER" + thumbUri);
				try {
					FileInputStream fi = new FileInputStream(thumbUri.getPath());
					imageView.setImageBitmap(BitmapFactory.decodeStream(fi));
					fi.close();
					System.gc();
				} catch (Exception exc) {
					exc.printStackTrace();
				}
			
			} else {
				// Without a local thumbnail, a broadcast asks for it to be downloaded with image
				// type 1, and this call draws no image.
				Intent intent = new Intent(
						"com.zendanor.ebindia.android.bookstore.downloadimage");
				intent.putExtra("download.book.id", item.getId());
				intent.putExtra("catalog.image.type", 1);
				intent.putExtra("catalog.image.url",
						item.getThumbImageDownloadURL());
				context.sendBroadcast(intent);
			}

			TextView title = (TextView) (vwg1
					.findViewById(R.id.store_home_book_title));
			String temp = item.getName();
			if (item.getName() != null)
				title.setText(temp);
			// Each extra info entry becomes a "key: value" line, in the map's iteration order, all
			// in the first info view.
			Map<String,String> map = item.getExtraInfos();
			Set<String> keyset = map.keySet();
			String info1txt ="";
			for (String key: keyset){
			  String value = map.get(key);
			  key = key+": ";
			  info1txt += key + value +"\n";
			}
			
			TextView info1 = (TextView) (vwg1.findViewById(R.id.store_home_book_info_1));
			TextView info2 = (TextView) (vwg1.findViewById(R.id.store_home_book_info_2));
			  
			info1.setText(info1txt);
			
			// The left pane opens book info; the button below takes the download action.
			vwg1.findViewById(R.id.store_home_book_info_leftpane)
					.setOnClickListener(
							new BookItemListener(
									BookItemListener.ACTION_BOOK_INFO, item));
			String book_status;
			Button inf1 = (Button) (vwg1.findViewById(R.id.store_home_book_tap_text));
			inf1.setOnClickListener(new BookItemListener(
					BookItemListener.ACTION_DOWNLOAD, item));
			// Label and style follow the download status only when the user is signed up; the
			// chosen label is also stored on the item with setbuttonStatus.
			if ((item.getDownloadStatus() == 7 || item.getDownloadStatus() == 6) && client.isSignedUp()) {
					inf1.setVisibility(View.VISIBLE);
					inf1.setBackgroundResource(R.drawable.store_button_selector);
					book_status = CatalogsAdapter.this.context.getResources().getString(R.string.txt_download);
					item.setbuttonStatus(book_status);
					inf1.setText(item.getbuttonStatus());
			}else if(item.getDownloadStatus() == 3 && client.isSignedUp()){
					inf1.setVisibility(View.VISIBLE);
					inf1.setBackgroundResource(R.drawable.store_read_button_selector);
					book_status = CatalogsAdapter.this.context.getResources().getString(R.string.btn_downloading);
					item.setbuttonStatus(book_status);
					inf1.setText(item.getbuttonStatus());
			} else if(item.getDownloadStatus() == 5 && client.isSignedUp()){
					inf1.setVisibility(View.VISIBLE);
					inf1.setBackgroundResource(R.drawable.store_read_button_selector);
					book_status = CatalogsAdapter.this.context.getResources().getString(R.string.waiting);
					item.setbuttonStatus(book_status);
					inf1.setText(item.getbuttonStatus());
			}  else if (item.getDownloadStatus() == 2 && client.isSignedUp()) {
					inf1.setVisibility(View.VISIBLE);
					inf1.setBackgroundResource(R.drawable.store_read_button_selector);
					inf1.refreshDrawableState();
							book_status ="  "+ CatalogsAdapter.this.context.getResources().getString(R.string.btn_read)+"  ";
					item.setbuttonStatus(book_status);
					inf1.setText(item.getbuttonStatus());
			}  else {
						
						// Not signed up, or any other status: buy label, shown only when the
						// client enables the buy button.
						book_status ="  "+CatalogsAdapter.this.context.getResources().getString(R.string.btn_buy)+"  ";
						item.setbuttonStatus(book_status);
						inf1.setText(item.getbuttonStatus());
						inf1.setText(item.getbuttonStatus());
						inf1.setBackgroundResource(R.drawable.store_buy_button_selector);
						if(client.isBuyButtonEnabled()==true){
				        	inf1.setVisibility(View.VISIBLE);
				         }else{
				        	 inf1.setVisibility(View.GONE);
				         }
			}
					// When the time setting flag is false, the download listener is attached
					// again; otherwise the button gets the disabled background.
					if(isTimeSettingChanged==false){
					inf1.setOnClickListener(new BookItemListener(
							BookItemListener.ACTION_DOWNLOAD, item));
					}else{
						inf1.setBackgroundResource(R.drawable.disable_button_selector);
					}
			rl.addView(vwg1);
			int j = pageColumnCount;
			// Divider between columns, none after the last one
			if (j > 1) {
				
			     // --j is the last column index, so with 3 columns dividers follow cells 0 and 1.
			     if (--j != i) {
					View v1 = new View(context);
					v1.setLayoutParams(new LinearLayout.LayoutParams(1,ViewGroup.LayoutParams.MATCH_PARENT));
					v1.setBackgroundResource(R.color.grainsboro);
					rl.addView(v1);
			     }
			}
			}
		// One-time pass while the catalog update flag is false: each shelf item is copied into a
		// new CatalogItem with its id, name, format, short title and image URLs and passed to
		// queryCatalogBookTable. The flag is set only when the shelf list is non-null, so a null
		// list repeats the pass on the next getView.
		if(!mGooglePreferences.getCatalogUpdate()){
			List<ShelfItem> shelf = mDBController.getBookshelfItems();
		 for(ShelfItem sf: nullCheckShelfItem(shelf)){
			CatalogItem item = sf;
			CatalogItem cat = new CatalogItem();
			cat.setId(item.getId());
			cat.setName(item.getName());
			cat.setFormat(item.getFormat());
			cat.setShortTitle(item.getShortTitle());
			cat.setMediumImageDownloadURL(item.getMediumImageDownloadURL());
			cat.setThumbImageDownloadURL(item.getThumbImageDownloadURL());
			mDBController.queryCatalogBookTable(85, sf.getFormat(), false, sf.getId(), cat);
			mGooglePreferences.setCatalogUpdate(true);
			Log.i(TAG, "getView------ : UPDATED SUCCESSFULLY "+sf.getFormat());
		    }
		 if(shelf !=null){
			 mGooglePreferences.setCatalogUpdate(true);
			 Log.i(TAG, "getView------ : UPDATED SUCCESSFULLY ");
		 }
		}
		return rl;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		// Empty when a page holds zero rows, based on viewCount rather than on the fetched items.
		return viewCount == 0;
	}

	@Override
	public void moveNext() {
		// Advances only while pages remain: with 10 per page and 25 in total, pages 1 and 2 move
		// on (10 < 25, 20 < 25) and page 3 stops (30 is not below 25). The fetch runs before
		// currentPage changes.
		if (currentPage * pageItemCount < totalCount) {
			offset = offset + pageItemCount;
			fetchData(offset);
			currentPage = currentPage+1;
			mDataSetObservable.notifyChanged();
		}

	}

	@Override
	public void movePrevious() {
		// Steps back one page when past the first; offset is reduced only while it is positive.
		if (currentPage > 1) {
			if (offset > 0) {
				offset = offset - pageItemCount;
			}
			fetchData(offset);
			currentPage = currentPage-1;
			mDataSetObservable.notifyChanged();
		}

	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mDataSetObservable.registerObserver(observer);

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mDataSetObservable.unregisterObserver(observer);

	}

	@Override
	public void update(int pagesize, int columnCount, int maxRowHeight) {
		this.pageColumnCount = columnCount;
		this.pageItemCount = pagesize;
		this.maxRowHeight = maxRowHeight;

		viewCount = pageItemCount / pageColumnCount;
		mDataSetObservable.notifyChanged();

	}

	@Override
	public void sortBy(int mode, String keyword) {
		this.sortType = mode;
		this.keyword = keyword;
		if (mode == 0 || mode == 3 || mode == 5 || mode == 6) {
			this.categoryFilter = null;
		}
		if (mode == 1 || mode == 3) {
			this.categoryFilter = "one";
		}
		if (mode == 2 || mode == 3) {
			this.categoryFilter = "two";
		}
		if (mode == 11 || mode == 3) {
			this.categoryFilter = "five";
		}
		if (mode == 12 || mode == 3) {
			this.categoryFilter = "six";
		}
		if (mode == 13 || mode == 3) {
			this.categoryFilter = "seven";
		}
		if(mode == 14 || mode == 3){
			this.categoryFilter = "eight";
			
		}
		refreshPage();

	}
	
	@Override
	public void sortBy(int mode, String keyword,int sortData) {
		this.sortType = mode==0?sortData:mode;
		this.keyword = keyword;
		if (mode == 0 || mode == 3 ) {
			this.categoryFilter = null;
		}
		if (mode == 1 || mode == 3) {
			this.categoryFilter = "one";
		}
		if (mode == 2 || mode == 3) {
			this.categoryFilter = "two";
		}
		if (mode == 12 || mode == 3) {
			this.categoryFilter = "six";
		}
		if (mode == 13 || mode == 3) {
			this.categoryFilter = "seven";
		}
		if(mode == 14 || mode == 3){
			this.categoryFilter = "eight";
			
		}
		refreshPage();

	}

	@Override
	public void refreshPage() {
		fetchData(offset);
		mDataSetObservable.notifyChanged();
	}

	@Override
	public void refreshAdapter() {

	}

	@Override
	public void setOffSet(int offset) {
		this.offset = offset;
	}

	@Override
	public CoverAd getCoverColl(String gutenBookId) {
		return null;
	}

	@Override
	public void cancelwaitingbooksList(ArrayList waitingBookIDList) {

	}

	@Override
	public void filterByCategory(int filterType, String category) {
		this.sortType = 0;
		this.keyword=null;
		if (filterType == 0) {
			this.categoryFilter = null;
		} else {
			this.categoryFilter = category;
		}
		refreshPage();

	}

	@Override
	public void filterByCategory(int filterType, String category, int sort) {
		this.sortType = sort;
		this.keyword=null;
		if (filterType == 0) {
			this.categoryFilter = null;
		} else {
			this.categoryFilter = category;
		}
		refreshPage();

	}

	@Override
	public void filterByCategory(HashMap hashMap, String category, int sort) {		
		this.sortType = sort;
		this.keyword = null;
		if (!hashMap.isEmpty()) {
			List<?> formats = (List<?>) hashMap.get("format");
			List<String> downloadStatus = (List<String>) hashMap
					.get("download_status");
			List<String> checkedValues = (List<String>) hashMap
					.get("categories");
			if (formats != null) {
				for (int i = 0; i < formats.size(); i++) {
					Object format_selected = formats.get(i);
					if (format_selected.equals(0)) {
						this.categoryFilter = null;
					} else {
						this.categoryFilter = category;
					}
					refreshPage();
				}
			} else if (downloadStatus != null || checkedValues != null) {
				this.categoryFilter = category;
				refreshPage();
			}
		}
	}

	@Override
	public String getConnectionId() {
		return null;
	}

	@Override
	public int getLastPosition() {
		return offset + itemsCount;
	}

	@Override
	public void setConnectionId(String connectionId) {

	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	@Override
	public int getTotalItemsCount() {
		return totalCount;
	}

	@Override
	public void updateprogress(String BookID, String DownURL) {

	}

	@Override
	public int getFirstPosition() {
		return offset >= pageItemCount ? (offset + 1) : 1;
	}

	@Override
	public void setCurrentPage(int pos) {
		currentPage = pos;
	}

	@Override
	public void setItemId(String itemId) {
		
	}

	@Override
	public String getItemId() {
		return null;
	}
	
	@Override
	public void downloadImageShelfConfigFile(String bookId) {
		
		Log.d("IMAGESHELF", "CatalogsAdapter bookId = " + bookId);
		
		Intent intent = new Intent("com.zendanor.ebindia.android.bookstore.downloadimageshelf");
		CatalogItem item = client.getCatalogBook(bookId);
		intent.putExtra("book.id", item);
		context.sendBroadcast(intent);
	}
	

}
