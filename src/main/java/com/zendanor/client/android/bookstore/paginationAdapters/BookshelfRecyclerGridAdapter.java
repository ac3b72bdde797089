/*
 * Backs the bookshelf RecyclerView: fetchData pulls one page of shelf items from the ServiceClient
 * and drops any whose id contains '_'. onBindViewHolder draws each item as a cover tile or a list
 * card, depending on the static gridlayoutmode flag, and Picasso loads the cover images. Taps go
 * through BookshelfListener, which reloads the item from storage and then opens a reader, player
 * or issue list, starts a download through BookDownloadService1, or offers to cancel one; long
 * presses open a popup menu for details or deletion. The service reports downloads through the
 * BookFileDownloadListner callbacks, which post codes to RefreshListHandler so that updateprogress
 * redraws the row found in viewHolders by book id. The static alselectedbooks, mapselectedbook and
 * sProgNum hold in-flight download state shared by every instance, and refreshPage or a sort or
 * filter method must run before getItemCount is called, since only fetchData assigns items.
 */
package com.zendanor.client.android.bookstore.paginationAdapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.internal.NavigationMenu;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.audioebookreader.AudioPlayerFragment;
import com.zendanor.audioebookreader.AudioReaderActivity;
import com.zendanor.client.android.bookstore.reader.provider.BookmarksDAO;
import com.zendanor.bowker.android.reader.common.Utility;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.activity.BaseActivity;
import com.zendanor.client.android.bookstore.adapters.BaseAdapter;
import com.zendanor.client.android.bookstore.awsanalytics.AppNameScreenAnalytics;
import com.zendanor.client.android.bookstore.catalog.adapter.CatalogRecylerviewAdapter;
import com.zendanor.client.android.bookstore.paginationActivity.BookDetailActivity;
import com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivity;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.activity.PDFTronMainActivity;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bookstore.view.CoverAd;
import com.zendanor.client.android.bookstore.webservice.download.BookDownloadService1;
import com.zendanor.client.android.bookstore.webservice.download.BookFileDownloadListner;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ebindia.android.journal.activity.IPCIssuesListingActivity;
import com.zendanor.ebindia.android.videobook.activity.IPCVideoPlayerActivity;
import com.zendanor.ebindia.android.videobook.dbmanager.DBHelper;
import com.zendanor.ioffline.sdk.eservice.net.PersistentStorage;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.DateUtility;
import com.lexisnexis.lexread.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookshelfRecyclerGridAdapter extends RecyclerView.Adapter<BookshelfRecyclerGridAdapter.BooksVH> implements RecyclerOnItemClickListener,
        AdapterView.OnItemLongClickListener, BaseAdapter, BookFileDownloadListner {

    /**
     * Page size passed to getBookShelfItemsNew by fetchData and addItems. Rows whose id contains
     * '_' are removed after the fetch, so a page can show fewer than 20 rows; for example, 20
     * fetched with 3 such ids leaves 17.
     */
    private static final int BOOKS_PER_PAGE = 20;
    private static final int SORT_TYPE = 5;
    private static final String TAG = BookshelfRecyclerGridAdapter.class.getSimpleName();
    /**
     * Static list of the ids of books whose download row is being tracked. Every adapter instance
     * shares it. onBindViewHolder adds ids whose status is 3 or 5. Status-2 binds, cancels,
     * deletes and the no-space callback remove them, and onBookDownloadFinished clears the list
     * once the service has no tasks left.
     */
    public static ArrayList<String> alselectedbooks = new ArrayList<>();
    /**
     * Static id-to-item map kept in step with alselectedbooks. Once an id is tracked,
     * onBindViewHolder takes the row state from this copy rather than from the freshly loaded
     * item, and updateprogress rewrites the copy's status to 3 while progress arrives and to 2 on
     * "100".
     */
    public static HashMap<String, ShelfItem> mapselectedbook = new HashMap<>();
    /**
     * Static, so every instance and every call to updatelayoutmode share it. It selects the branch
     * that onBindViewHolder, updateprogress and fileSpaceNotAvailbale take.
     */
    public static boolean gridlayoutmode = true;

    /**
     * Codes returned by isExpired. The shown isExpired only returns EXPIRED, NEARLY_EXPIRE or
     * NOT_EXPIRED, and checkDownload only blocks opening a book when the result equals EXPIRED.
     */
    public static final int NEW = -1;
    public static final int EXPIRED = 0;
    public static final int EXPIRED_TODAY = 1;
    public static final int NEARLY_EXPIRE = 3;
    public static final int NOT_EXPIRED = 4;

    /**
     * Equal to the literal 300 ms window that BookshelfListener.onClick and the list long-click
     * listener compare their timestamps against.
     */
    private static final long CLICK_TIME_INTERVAL = 300;
    /**
     * Message codes handled by RefreshListHandler. Code 0 notifies dataObservable, code 1 pushes
     * the current sProgNum to updateprogress, and code 3 pushes "-1" to it.
     */
    private static final int ACTION_REFRESH_VIEW = 0;
    private static final int ACTION_REFRESH_ANIMATION = 1;
    private static final int ACTION_REFRESH_ANIMATION_DOWNLOADED_UNZIPPED = 3;

    /**
     * Static copy of the latest download progress. onProgressupdate and onBookDownloadStart write
     * it from the service's long value, the bind code copies it from
     * BookDownloadService1.bookdownlod_progress, and it is reset to 0 after finishes, cancels and
     * space failures.
     */
    public static long sProgNum = 0;
    /**
     * Static search text. sortBy sets it, and the filterByCategory overloads clear it to null.
     * While it is non-null, fetchData reports search results (an empty-search message or
     * updateUI(1)) instead of the category or login messages.
     */
    public static String keyword = null;
    /**
     * Together with pageColumnCount this gives viewCount = pageItemCount / pageColumnCount in init
     * and update. For example, 12 items over 3 columns gives 4, 10 over 3 gives 3 by integer
     * division, and a column count of 0 throws ArithmeticException.
     */
    private int pageItemCount;
    private int pageColumnCount;
    private int viewCount;
    /**
     * init sets this from getBookShelfItemsCount, and each fetchData replaces it with
     * getShelfCategoryCount for the current sort, keyword and filter; getTotalItemsCount returns
     * it.
     */
    private int totalCount;
    /**
     * Size of the filtered page that fetchData last loaded. getLastPosition adds it to offset.
     */
    private int itemsCount;
    /**
     * Sort code passed to every client query. sortBy and the three-argument filter methods set it,
     * and the two-argument filterByCategory resets it to 0.
     */
    private int sortBy;
    private int maxRowHeight = -1;
    /**
     * Both item and other_item are overwritten with the row being bound on every onBindViewHolder
     * call, so outside a bind they hold the last row drawn, not the one a user tapped. The details
     * menu passes other_item as its catalog extra.
     */
    private ShelfItem item;
    private CatalogItem other_item;
    private ServiceClient client;
    private List<ShelfItem> items;
    private List<ShelfItem> deleteList;
    /**
     * Items collected by the OK button of BookshelfListener's three-argument showAlertMessage
     * before it broadcasts a download request, with duplicates skipped. deleteDownloadedItem
     * empties it.
     */
    private List<ShelfItem> concurrentList;
    /**
     * Lookup used by getCoverColl, which casts each value to CoverAd, so only CoverAd views may be
     * stored under a cover id.
     */
    public Map<String, View> coverAdCollection;
    private View cover_view;
    /**
     * Plain values behind the BaseAdapter getters and setters for item id and connection id;
     * nothing else in this class reads them.
     */
    private String ItemId = "itemId12";
    private String Connection = "networkerror";
    private int currentPage = 1;
    /**
     * Filter token passed to the client queries. Null means no filter. The filter methods set it
     * to the caller's key, and sortBy maps sort codes to fixed words.
     */
    private String filter = null;
    /**
     * When true, taps on books that could be downloaded or cancelled do nothing, and taps on
     * readable PDF or EPUB books open a delete confirmation instead of the reader.
     */
    private boolean deleteMode;
    /**
     * Set in checkDownload from the pending-download preference just before a PDF or EPUB is
     * opened, and passed to the reader as extras. Both are null when the preference holds no entry
     * for the book.
     */
    private String iv_string;
    private String key_string;
    private String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * Both storage permissions are checked before any non-delete tap. If either is missing, the
     * tap only requests them with code 77 and returns, so the user has to tap again after
     * granting.
     */
    private String[] permGroup = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    /**
     * Start position handed to fetchData by refreshPage as the number of shelf rows to skip;
     * setOffSet changes it.
     */
    private int offset = 0;
    /**
     * Map from book id to the holder showing that book's download. It lets updateprogress, the
     * cancel paths and the no-space callback reach a row by id without knowing its adapter
     * position. Entries are added when a download is tracked and removed on completion, cancel or
     * failure.
     */
    HashMap<String, BooksVH> viewHolders = new HashMap<>();
    /**
     * Id of the book named by the most recent service callback. RefreshListHandler uses it as the
     * row key when it calls updateprogress.
     */
    private String currentDownloadingID = null;
    /**
     * Both debounce timestamps start at construction time, so a tap or long press within 300 ms of
     * building the adapter is ignored.
     */
    private long mLastClickTime = System.currentTimeMillis();
    private long mLastLongClickTime = System.currentTimeMillis();

    public boolean isDeviceTimeSettingChanged;

    private Context context;
    private BooksVH recyclerViewItemHolder;
    /**
     * Observable for the BaseAdapter-style register and unregister methods. Only
     * ACTION_REFRESH_VIEW notifies it, and it is separate from the RecyclerView notify calls that
     * fetchData and addItems make.
     */
    public final DataSetObservable dataObservable = new DataSetObservable();
    private Activity activity;
    /**
     * Set to true when fetchData reports an empty shelf (updateUI(0)). The next non-empty fetch
     * then calls updateUI(1) and resets it. For users who are not signed up, that one call is the
     * only way the list is shown again.
     */
    public boolean makeVisibleRecycler = false;
    private BookshelfRecyclerActivity mBookshelfRecyclerActivity;
    /**
     * Created in the constructor with the no-argument Handler constructor, so it runs messages on
     * the Looper of the thread that built the adapter. The download callbacks only post codes to
     * it, and the row updates happen there.
     */
    public RefreshListHandler mRefreshListHandler;
    /**
     * Private preference file read by checkDownload under the key "<bookId>_<format>", for example
     * "42_1", to recover the values it forwards as key_string and iv_string.
     */
    protected SharedPreferences pendingDownloadPrefs;
    private GoogleVersionPreferences mGooglePreferences;
    /**
     * Used by getComparedCurrentDate to read the stored "Date" from the "uuid" preference.
     */
    PersistentStorage persistentStorage;
    private AppNameScreenAnalytics awsScreenAnalytics;

    /**
     * Keeps the hosting activity, context, bookshelf activity and client for later dialogs,
     * intents and queries. The context is cast to BookshelfRecyclerActivity in fetchData and
     * cancelwaitingbooks, so it has to be that activity.
     */
    public BookshelfRecyclerGridAdapter(Activity activity, Context mContext,
                                        final BookshelfRecyclerActivity bookshelfActivity, ServiceClient client,
                                        int pageItemCount, int pageColumnCount, int maxRowHeight, boolean isDeviceTimeSettingChanged, AppNameScreenAnalytics screenAnalytics) {
        this.activity = activity;
        this.client = client;
        this.context = mContext;
        this.mBookshelfRecyclerActivity = bookshelfActivity;
        this.pageColumnCount = pageColumnCount;
        this.pageItemCount = pageItemCount;
        this.maxRowHeight = maxRowHeight;
        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(mContext);
        pendingDownloadPrefs = mContext.getSharedPreferences("pending_download_url", Context.MODE_PRIVATE);
        persistentStorage = PersistentStorage.newInstance(context);
        mRefreshListHandler = new RefreshListHandler();
        this.awsScreenAnalytics = screenAnalytics;

        // init runs last because it reads client and the page sizes assigned above.
        init();
    }

    /**
     * Reads the shelf total from the client and derives viewCount. It creates concurrentList and
     * coverAdCollection but does not fill items; the first fetchData does that.
     */
    private void init() {
        totalCount = client.getBookShelfItemsCount();
        viewCount = pageItemCount / pageColumnCount;
        concurrentList = new ArrayList<>();
        coverAdCollection = new HashMap<>();
    }

    @Override
    public BooksVH onCreateViewHolder(ViewGroup viewGroup, int i) {

        // A single layout holds both the grid card and the list card, and onBindViewHolder toggles
        // their visibility. attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bookshelf_grid_item, viewGroup, false);
        BooksVH cvh = new BooksVH(view, this);
        return cvh;
    }

    /**
     * Draws one shelf row. It trims the id, picks grid or list views from gridlayoutmode, derives
     * icons, progress overlay and button text from the download status (from mapselectedbook when
     * the id is tracked), loads the cover, and installs click and long-click listeners. Books with
     * status 3 or 5 are registered in alselectedbooks, mapselectedbook and viewHolders here, so
     * that later updateprogress calls can find the row.
     */
    @Override
    public void onBindViewHolder(BooksVH booksVH, int position) {

        // The status is read once, before the id trimming below, and drives the untracked
        // branches. The listeners created later capture this.item as it is at that moment.
        this.item = this.items.get(position);

        other_item = this.items.get(position);
        int status;
        status = this.item.getDownloadStatus();

        mapselectedbook.keySet();
        String strg = this.item.getId();
        Log.d("ADAPTER", "ID - " + strg);
        // Only the part of the id before '_' is kept
        if (strg.contains("_")) {
            // For example, "1234_5" becomes "1234". setId changes the item object held in items,
            // so later binds and taps see the trimmed id.
            String arTemp[] = strg.split("_");
            strg = arTemp[0];
            this.item.setId(strg);
        }

        // Any exception while binding is only printed, leaving the row with whatever was set
        // before it.
        try {
            if (gridlayoutmode) {

                // The grid card and its text area are shown and the list card is hidden. The
                // cover's tag carries the book id.
                booksVH.cardView.setVisibility(View.VISIBLE);
                booksVH.cardLayout.setVisibility(View.VISIBLE);
                booksVH.cardTextLayout.setVisibility(View.VISIBLE);
                booksVH.cardViewList.setVisibility(View.GONE);
                booksVH.coverArt.setTag(this.item.getId());

                //..Setting Book Title
                String shortTitle = this.item.getShortTitle();
                // The title text is set, but the title view is made invisible here, and the
                // download icon starts hidden; later branches may show the icon again.
                booksVH.gridTitle.setVisibility(View.INVISIBLE);
                booksVH.downloadIcon.setVisibility(View.GONE);
                // The short title is preferred over the name, and both are parsed as HTML. If both
                // are null, the recycled holder keeps its previous title text.
                if (shortTitle != null) {
                    booksVH.gridTitle.setText(Html.fromHtml(shortTitle));
                } else {
                    String name = this.item.getName();
                    if (name != null) {
                        booksVH.gridTitle.setText(Html.fromHtml(name));
                    }
                }

                // The type icon is chosen by precedence: audio, then video, then format 19 (the
                // journal icon), then product type "ARTICLE", which also shows the download icon.
                // Every other item hides the icon.
                if (this.item.isAudioBook()) {
                    booksVH.typeIcon.setVisibility(View.VISIBLE);
                    booksVH.typeIcon.setImageResource(R.drawable.audio_icon);

                } else if (this.item.isVideoBook()) {
                    booksVH.typeIcon.setVisibility(View.VISIBLE);
                    booksVH.typeIcon.setImageResource(R.drawable.video_icon);
                } else if (this.item.getFormat() == 19) {
                    booksVH.typeIcon.setVisibility(View.VISIBLE);
                    booksVH.typeIcon.setImageResource(R.drawable.journal_icon);
                } else if (this.item.getProductType().equals("ARTICLE")) {
                    booksVH.typeIcon.setVisibility(View.VISIBLE);
                    booksVH.typeIcon.setImageResource(R.drawable.journal_icon);
                    booksVH.downloadIcon.setVisibility(View.VISIBLE);

                } else

                    booksVH.typeIcon.setVisibility(View.GONE);

                // Status 2 takes the readable branch further down. Every other status either shows
                // download progress, if tracked, or the plain download state.
                if (status != 2) {
                    // The first bind of a book with status 3 or 5 starts tracking it. The contains
                    // check keeps a rebind from adding the id to alselectedbooks twice.
                    if ((status == 3 || status == 5) && !alselectedbooks.contains(this.item.getId())) {
                        alselectedbooks.add(this.item.getId());
                        this.viewHolders.put(this.item.getId(), booksVH);
                        mapselectedbook.put(this.item.getId(), this.item);

                        if (this.item.isAudioBook()) {
                            booksVH.typeIcon.setVisibility(View.VISIBLE);
                            booksVH.typeIcon.setImageResource(R.drawable.audio_icon);

                        } else {

                            booksVH.typeIcon.setVisibility(View.GONE);
                        }
                    }
                    // For a tracked id the state comes from the mapselectedbook copy, which
                    // updateprogress moves between 3 and 2. The item loaded from the client is not
                    // used for it.
                    if (alselectedbooks.contains(this.item.getId())) {
                        ShelfItem s1 = mapselectedbook.get(this.item.getId());

                        // Status 3: the overlay mirrors the service's progress. For example, a
                        // bookdownlod_progress of 42 sets the bar to 42 and the text to "42%", and
                        // the waiting text is blanked.
                        if (s1.getDownloadStatus() == 3) {
                            booksVH.downloadIcon.setVisibility(View.GONE);
                            booksVH.gridProgressBar.setVisibility(View.VISIBLE);
                            booksVH.progressLayout.setVisibility(View.VISIBLE);
                            BookshelfRecyclerGridAdapter.sProgNum = BookDownloadService1.bookdownlod_progress;
                            booksVH.gridProgressBar.setProgress((int) BookshelfRecyclerGridAdapter.sProgNum);

                            booksVH.percentText.setVisibility(View.VISIBLE);
                            String progress_in_detail_string = BookshelfRecyclerGridAdapter.sProgNum + "%";
                            booksVH.percentText.setText(progress_in_detail_string);
                            booksVH.waitingText.setVisibility(View.VISIBLE);
                            booksVH.gridWhiteBg.setVisibility(View.VISIBLE);
                            booksVH.waitingText.setText("");

                            if (this.item.isAudioBook()) {
                                booksVH.typeIcon.setVisibility(View.VISIBLE);
                                booksVH.typeIcon.setImageResource(R.drawable.audio_icon);

                            } else {

                                booksVH.typeIcon.setVisibility(View.GONE);
                            }
                            this.viewHolders.put(this.item.getId(), booksVH);

                        } else if (s1.getDownloadStatus() == 5) {
                            booksVH.downloadIcon.setVisibility(View.GONE);
                            booksVH.gridProgressBar.setVisibility(View.VISIBLE);
                            booksVH.progressLayout.setVisibility(View.VISIBLE);
                            booksVH.gridProgressBar.setProgress(0);
                            booksVH.waitingText.setVisibility(View.VISIBLE);
                            booksVH.gridWhiteBg.setVisibility(View.VISIBLE);
                            booksVH.percentText.setVisibility(View.VISIBLE);
                            booksVH.percentText.setText("0%");

                            this.viewHolders.put(this.item.getId(), booksVH);
                            if (!this.item.isAudioBook()) {

                                booksVH.typeIcon.setVisibility(View.GONE);
                            } else {
                                booksVH.typeIcon.setVisibility(View.VISIBLE);
                                booksVH.typeIcon.setImageResource(R.drawable.audio_icon);
                            }

                        } else if (s1.getDownloadStatus() == 2) {
                            if (this.item.isNew()) {
                                booksVH.typeIcon.setVisibility(View.VISIBLE);
                                booksVH.typeIcon.setImageResource(R.drawable.new_icon);
                            } else if (this.item.getProductType().equals("ARTICLE")) {
                                booksVH.downloadIcon.setVisibility(View.GONE);
                                booksVH.typeIcon.setVisibility(View.VISIBLE);
                                // For articles, this branch sets the list-card icon and button
                                // even though the grid card is the one on screen.
                                booksVH.listTypeIcon.setImageResource(R.drawable.journal_icon);
                                booksVH.actionButton.setText(context.getResources().getString(R.string.btn_read));

                            } else {
                                booksVH.typeIcon.setVisibility(View.GONE);
                            }
                            booksVH.downloadIcon.setVisibility(View.GONE);
                            booksVH.gridProgressBar.setVisibility(View.GONE);
                            booksVH.gridProgressBar.setProgress(0);

                            booksVH.percentText.setText("0%");
                            booksVH.percentText.setVisibility(View.GONE);
                            booksVH.waitingText.setVisibility(View.GONE);
                            booksVH.gridWhiteBg.setVisibility(View.GONE);
                            booksVH.progressLayout.setVisibility(View.GONE);
                            mapselectedbook.remove(this.item.getId());
                            this.viewHolders.remove(this.item.getId());
                            alselectedbooks.remove(this.item.getId());

                        } else {
                            booksVH.downloadIcon.setVisibility(View.VISIBLE);
                            booksVH.downloadIcon.setImageResource(R.drawable.shelf_download_icon);
                            booksVH.gridProgressBar.setVisibility(View.VISIBLE);

                            booksVH.percentText.setVisibility(View.VISIBLE);
                            booksVH.waitingText.setVisibility(View.VISIBLE);
                            booksVH.gridWhiteBg.setVisibility(View.VISIBLE);

                            if (!this.item.isAudioBook()) {

                                booksVH.typeIcon.setVisibility(View.GONE);
                            } else {
                                booksVH.typeIcon.setVisibility(View.VISIBLE);
                                booksVH.typeIcon.setImageResource(R.drawable.audio_icon);
                            }

                        }

                    } else {
                        booksVH.downloadIcon.setVisibility(View.VISIBLE);
                        booksVH.typeIcon.setVisibility(View.VISIBLE);
                        booksVH.gridProgressBar.setVisibility(View.GONE);
                        booksVH.percentText.setVisibility(View.GONE);
                        booksVH.percentageText.setVisibility(View.GONE);
                        booksVH.progressText.setVisibility(View.GONE);
                        booksVH.downloadImage.setVisibility(View.VISIBLE);
                        booksVH.progress1.setVisibility(View.GONE);
                        booksVH.progress3.setVisibility(View.GONE);
                        booksVH.waitingText.setVisibility(View.GONE);
                        booksVH.gridWhiteBg.setVisibility(View.GONE);
                        booksVH.progressLayout.setVisibility(View.GONE);

                        if (!this.item.isAudioBook()) {

                            if (this.item.isVideoBook()) {
                                booksVH.downloadIcon.setVisibility(View.GONE);
                                booksVH.typeIcon.setVisibility(View.VISIBLE);
                                booksVH.typeIcon.setImageResource(R.drawable.video_icon);
                            } else if (this.item.getFormat() == 19) {
                                booksVH.downloadIcon.setVisibility(View.GONE);
                                booksVH.typeIcon.setVisibility(View.VISIBLE);
                                booksVH.typeIcon.setImageResource(R.drawable.journal_icon);
                            } else if (this.item.getProductType().equals("ARTICLE")) {
                                booksVH.typeIcon.setVisibility(View.VISIBLE);
                                booksVH.typeIcon.setImageResource(R.drawable.journal_icon);
                                booksVH.downloadIcon.setVisibility(View.VISIBLE);
                            } else {
                                booksVH.typeIcon.setVisibility(View.GONE);
                            }
                        } else {
                            booksVH.typeIcon.setVisibility(View.VISIBLE);
                            booksVH.typeIcon.setImageResource(R.drawable.audio_icon);
                        }

                    }
                } else {
                    // Readable books: a new book shows the new icon in place of its type icon. The
                    // button text set here is overwritten by the audio check below.
                    if (this.item.isNew()) {
                        booksVH.downloadIcon.setVisibility(View.GONE);
                        booksVH.typeIcon.setVisibility(View.VISIBLE);
                        booksVH.typeIcon.setImageResource(R.drawable.new_icon);
                    } else if (this.item.isAudioBook()) {
                        booksVH.typeIcon.setVisibility(View.VISIBLE);
                        booksVH.typeIcon.setImageResource(R.drawable.audio_icon);
                        booksVH.actionButton.setText(R.string.status_play);
                    } else {
                        if (this.item.getProductType().equals("ARTICLE")) {
                            booksVH.downloadIcon.setVisibility(View.GONE);
                            booksVH.typeIcon.setVisibility(View.VISIBLE);
                            booksVH.listTypeIcon.setImageResource(R.drawable.journal_icon);
                            booksVH.actionButton.setText(context.getResources().getString(R.string.btn_read));

                        } else {
                            booksVH.typeIcon.setVisibility(View.GONE);
                            booksVH.actionButton.setText(context.getResources().getString(R.string.btn_read));
                        }
                    }

                    // Whatever the branch above chose, the button ends up reading "play" for audio
                    // and "read" otherwise.
                    if (this.item.isAudioBook())
                        booksVH.actionButton.setText(R.string.status_play);
                    else
                        booksVH.actionButton.setText(context.getResources().getString(R.string.btn_read));
                    booksVH.progressLayout.setVisibility(View.GONE);
                    // Only alselectedbooks is cleared here; mapselectedbook and viewHolders keep
                    // any entry left for this id.
                    alselectedbooks.remove(this.item.getId());
                }

                // The stored image URI is preferred over the download URL. Picasso shows the
                // loading animation until the image arrives and the no-download placeholder if
                // loading fails.
                if (this.item.getMediumImageURI() != null) {
                    Picasso.get().load(this.item.getMediumImageURI()).placeholder(R.drawable.coverart_load_anim).error(R.drawable.book_no_download_placeholder).into(booksVH.coverArt);
                    booksVH.coverArt.setContentDescription(this.item.getName());
                } else {
                    Picasso.get().load(this.item.getMediumImageDownloadURL()).placeholder(R.drawable.coverart_load_anim).error(R.drawable.book_no_download_placeholder).into(booksVH.coverArt);
                    booksVH.coverArt.setContentDescription(this.item.getName());
                }

                // The listener gets action 1, which takes the open or download path, since only
                // ACTION_DELETE (0) takes the delete path.
                booksVH.coverArt.setOnClickListener(new BookshelfListener(1, this.item, booksVH));
                // The long press builds the popup for the id at the position captured when this
                // row was bound, and consumes the event by returning true.
                booksVH.coverArt.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        showPopupMenu(view, items.get(position).getId(), position);

                        return true;
                    }
                });

            } else {

                // List mode: only the list card is shown. Its tag carries the book id, which the
                // long-click listener below reads.
                booksVH.cardView.setVisibility(View.GONE);
                booksVH.cardLayout.setVisibility(View.GONE);
                booksVH.cardTextLayout.setVisibility(View.GONE);
                booksVH.cardViewList.setVisibility(View.VISIBLE);
                booksVH.cardViewList.setTag(this.item.getId());

                booksVH.downloadImage.setVisibility(View.GONE);
                booksVH.listTypeIcon.setVisibility(View.GONE);

                // The details button passes the row's ShelfItem as a Serializable extra; the cast
                // throws if ShelfItem does not implement Serializable.
                booksVH.bookDetailButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, BookDetailActivity.class);
                        intent.putExtra("extrashelf", (Serializable) items.get(position));
                        Log.d("BookDetail", items.get(position).getId());
                        activity.startActivity(intent);

                    }
                });

                String shortTitle = this.item.getShortTitle();
                if (shortTitle != null) {
                    booksVH.bookTitle.setText(Html.fromHtml(shortTitle));
                } else {
                    String name = this.item.getName();
                    if (name != null) {
                        booksVH.bookTitle.setText(Html.fromHtml(name));

                    }
                }

                // The author line appears only when the extra info map has the key "By (author)".
                // A null map or a non-String value throws, which is caught here and hides the
                // line.
                try {

                    Map extnfo = this.item.getExtraInfos();
                    if (extnfo.keySet().contains("By (author)")) {
                        String Authortext = context.getResources().getString(R.string.txt_book_author);
                        String authorname = Authortext + " : " + (String) extnfo.get("By (author)");
                        booksVH.bookAuthor.setVisibility(View.VISIBLE);
                        booksVH.bookAuthor.setText(authorname);
                    } else {
                        booksVH.bookAuthor.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    booksVH.bookAuthor.setVisibility(View.GONE);
                }

                // The list-card icon uses the same precedence as the grid: audio, video, format
                // 19, then "ARTICLE".
                if (this.item.isAudioBook()) {
                    booksVH.listTypeIcon.setVisibility(View.VISIBLE);
                    booksVH.listTypeIcon.setImageResource(R.drawable.audio_icon);
                } else if (this.item.isVideoBook()) {
                    booksVH.downloadIcon.setVisibility(View.GONE);
                    booksVH.listTypeIcon.setVisibility(View.VISIBLE);
                    booksVH.listTypeIcon.setImageResource(R.drawable.video_icon);
                } else if (this.item.getFormat() == 19) {
                    booksVH.downloadIcon.setVisibility(View.GONE);
                    booksVH.listTypeIcon.setVisibility(View.VISIBLE);
                    booksVH.listTypeIcon.setImageResource(R.drawable.journal_icon);
                } else if (this.item.getProductType().equals("ARTICLE")) {
                    booksVH.listTypeIcon.setVisibility(View.VISIBLE);
                    booksVH.listTypeIcon.setImageResource(R.drawable.journal_icon);
                    booksVH.downloadIcon.setVisibility(View.VISIBLE);
                } else {
                    booksVH.listTypeIcon.setVisibility(View.GONE);
                }

                // The HTML description is turned into plain text, its newline characters are
                // removed and leading whitespace is stripped. Paragraphs that the HTML conversion
                // ended with newlines therefore run together on one line.
                String fromHtml = Html.fromHtml(this.item.getDescription()).toString().replace(" \n", "").replace("\n", "").trim().replaceAll("^\\s+", "");
                booksVH.bookDescription.setText(fromHtml);

                //...Button Section
                if (status == 2) {
                    if (this.item.isAudioBook())
                        booksVH.actionButton.setText(R.string.status_play);
                    else
                        booksVH.actionButton.setText(R.string.status_read);

                    booksVH.actionButton.setBackgroundColor(context.getResources().getColor(com.pdftron.pdf.tools.R.color.read_green));
                    booksVH.actionButton.setTextColor(context.getResources().getColor(com.pdftron.pdf.tools.R.color.white));

                    //..Rest of the Components
                    booksVH.listProgressBar.setVisibility(View.GONE);
                    alselectedbooks.remove(this.item.getId());
                    booksVH.downloadImage.setVisibility(View.GONE);
                    booksVH.progressText.setVisibility(View.GONE);
                    booksVH.percentageText.setVisibility(View.GONE);
                    booksVH.progress1.setVisibility(View.GONE);
                    booksVH.progress3.setVisibility(View.GONE);
                    booksVH.listWhiteBg.setVisibility(View.GONE);

                    // New books show the new icon. Audio and articles show their type icon and
                    // also reset the button text.
                    if (this.item.isNew()) {
                        booksVH.listTypeIcon.setVisibility(View.VISIBLE);
                        booksVH.listTypeIcon.setImageResource(R.drawable.new_icon);
                    } else if (this.item.isAudioBook()) {
                        booksVH.listTypeIcon.setVisibility(View.VISIBLE);
                        booksVH.listTypeIcon.setImageResource(R.drawable.audio_icon);
                        booksVH.actionButton.setText(R.string.status_play);
                    } else if (this.item.getProductType().equals("ARTICLE")) {
                        booksVH.downloadIcon.setVisibility(View.GONE);
                        booksVH.listTypeIcon.setVisibility(View.VISIBLE);
                        booksVH.listTypeIcon.setImageResource(R.drawable.journal_icon);
                        booksVH.actionButton.setText(context.getResources().getString(R.string.btn_read));

                    } else {
                        booksVH.listTypeIcon.setVisibility(View.GONE);

                    }

                } else {
                    // Tracking is registered the same way as in the grid branch, so updateprogress
                    // can find this list row.
                    if ((status == 3 || status == 5) && !alselectedbooks.contains(this.item.getId())) {
                        alselectedbooks.add(this.item.getId());
                        this.viewHolders.put(this.item.getId(), booksVH);
                        mapselectedbook.put(this.item.getId(), this.item);
                    }
                    if (alselectedbooks.contains(this.item.getId())) {
                        ShelfItem s1 = mapselectedbook.get(this.item.getId());
                        // Status 3 in list mode: the list bar is hidden but given the service's
                        // progress, while the grid bar inside the shared layout is shown with it.
                        // For example, 42 shows "42%" in percentageText.
                        if (s1.getDownloadStatus() == 3) {
                            booksVH.downloadImage.setVisibility(View.GONE);
                            booksVH.downloadIcon.setVisibility(View.GONE);
                            booksVH.progress3.setVisibility(View.GONE);
                            booksVH.actionButton.setText("");
                            booksVH.progressText.setText("");
                            booksVH.listProgressBar.setVisibility(View.GONE);
                            sProgNum = BookDownloadService1.bookdownlod_progress;

                            booksVH.listProgressBar.setProgress((int) sProgNum);

                            booksVH.gridProgressBar.setVisibility(View.VISIBLE);
                            sProgNum = BookDownloadService1.bookdownlod_progress;

                            booksVH.gridProgressBar.setProgress((int) sProgNum);

                            booksVH.percentText.setVisibility(View.GONE);

                            String progress_in_detail_string = sProgNum + "%";

                            booksVH.percentageText.setVisibility(View.VISIBLE);
                            booksVH.percentageText.setText("" + progress_in_detail_string);

                            this.viewHolders.put(this.item.getId(), booksVH);
                            booksVH.actionButton.setTextColor(context.getResources().getColor(com.pdftron.pdf.tools.R.color.white));

                        } else if (s1.getDownloadStatus() == 5) {
                            booksVH.downloadImage.setVisibility(View.GONE);
                            booksVH.downloadIcon.setVisibility(View.GONE);
                            booksVH.progress3.setVisibility(View.GONE);
                            booksVH.listProgressBar.setVisibility(View.VISIBLE);
                            booksVH.progress1.setVisibility(View.VISIBLE);
                            booksVH.listWhiteBg.setVisibility(View.VISIBLE);
                            booksVH.percentageText.setVisibility(View.VISIBLE);

                            booksVH.percentageText.setText("0%");
                            booksVH.progressText.setVisibility(View.VISIBLE);
                            String waiting = context.getResources().getString(R.string.waiting);
                            booksVH.progressText.setText(waiting);
                            booksVH.actionButton.setText(waiting);
                            booksVH.listProgressBar.setProgress(0);
                            booksVH.progress1.setProgress(0);

                            this.viewHolders.put(this.item.getId(), booksVH);

                        } else if (s1.getDownloadStatus() == 2) {

                            booksVH.downloadImage.setVisibility(View.GONE);
                            booksVH.progressText.setVisibility(View.GONE);
                            booksVH.percentageText.setVisibility(View.GONE);

                            booksVH.progress1.setVisibility(View.GONE);
                            booksVH.progress3.setVisibility(View.GONE);
                            booksVH.listWhiteBg.setVisibility(View.GONE);
                            if (this.item.isNew()) {
                                booksVH.listTypeIcon.setVisibility(View.VISIBLE);
                                booksVH.listTypeIcon.setImageResource(R.drawable.new_icon);
                            } else if (this.item.getProductType().equals("ARTICLE")) {
                                booksVH.downloadIcon.setVisibility(View.GONE);
                                booksVH.listTypeIcon.setVisibility(View.VISIBLE);
                                booksVH.listTypeIcon.setImageResource(R.drawable.journal_icon);
                                booksVH.actionButton.setText(context.getResources().getString(R.string.btn_read));

                            } else {
                                booksVH.listTypeIcon.setVisibility(View.GONE);
                            }
                            String read = context.getResources().getString(R.string.btn_read);
                            if (this.item.isAudioBook()) {
                                booksVH.actionButton.setText(R.string.status_play);
                            } else
                                booksVH.actionButton.setText(read);

                            booksVH.actionButton.setBackgroundColor(context.getResources().getColor(com.pdftron.pdf.tools.R.color.read_green));
                            booksVH.actionButton.setTextColor(context.getResources().getColor(com.pdftron.pdf.tools.R.color.white));
                            booksVH.listProgressBar.setVisibility(View.GONE);

                        } else {
                            String waiting = context.getResources().getString(R.string.btn_downloading);
                            booksVH.actionButton.setText(waiting);
                            booksVH.listProgressBar.setProgress((int) BookshelfRecyclerGridAdapter.sProgNum);
                            booksVH.listProgressBar.setVisibility(View.VISIBLE);
                            booksVH.actionButton.setTextColor(context.getResources().getColor(com.pdftron.pdf.tools.R.color.white));

                        }

                    } else {
                        String download = context.getResources().getString(R.string.txt_download);
                        booksVH.actionButton.setText(download);
                        booksVH.actionButton.setBackgroundColor(context.getResources().getColor(R.color.black));
                        booksVH.actionButton.setTextColor(context.getResources().getColor(com.pdftron.pdf.tools.R.color.white));

                        booksVH.downloadImage.setVisibility(View.VISIBLE);
                        booksVH.listProgressBar.setVisibility(View.GONE);
                        booksVH.progress1.setVisibility(View.GONE);
                        booksVH.listWhiteBg.setVisibility(View.GONE);
                        booksVH.percentageText.setVisibility(View.GONE);
                        booksVH.progressText.setVisibility(View.GONE);
                        booksVH.progress3.setVisibility(View.GONE);

                        if (this.item.isAudioBook()) {
                            booksVH.listTypeIcon.setVisibility(View.VISIBLE);
                            booksVH.listTypeIcon.setImageResource(R.drawable.audio_icon);

                        } else if (this.item.isVideoBook()) {
                            download = context.getResources().getString(R.string.statusvideo_play);
                            booksVH.actionButton.setText(download);
                            booksVH.downloadImage.setVisibility(View.GONE);
                            booksVH.listTypeIcon.setVisibility(View.VISIBLE);
                            booksVH.listTypeIcon.setImageResource(R.drawable.video_icon);
                            booksVH.actionButton.setBackgroundColor(context.getResources().getColor(com.pdftron.pdf.tools.R.color.read_green));
                            booksVH.actionButton.setTextColor(context.getResources().getColor(com.pdftron.pdf.tools.R.color.white));
                        } else if (this.item.getFormat() == 19) {
                            String journal = context.getResources().getString(R.string.status_read);
                            booksVH.actionButton.setText(journal);
                            booksVH.downloadImage.setVisibility(View.GONE);
                            booksVH.listTypeIcon.setVisibility(View.VISIBLE);
                            booksVH.listTypeIcon.setImageResource(R.drawable.journal_icon);
                            booksVH.actionButton.setBackgroundColor(context.getResources().getColor(com.pdftron.pdf.tools.R.color.read_green));
                            booksVH.actionButton.setTextColor(context.getResources().getColor(com.pdftron.pdf.tools.R.color.white));
                        }
                    }
                }

                if (this.item.getMediumImageURI() != null) {
                    Picasso.get().load(this.item.getMediumImageURI()).placeholder(R.drawable.coverart_load_anim).error(R.drawable.book_no_download_placeholder).into(booksVH.bookImage);
                } else
                    Picasso.get().load(this.item.getMediumImageDownloadURL()).placeholder(R.drawable.coverart_load_anim).error(R.drawable.book_no_download_placeholder).into(booksVH.bookImage);

                // In list mode only the action button opens or downloads the book.
                // BookshelfListener accepts it because its id is rel_text_update.
                booksVH.actionButton.setOnClickListener(new BookshelfListener(1, this.item, booksVH));
                // Long presses within 300 ms of the last accepted one are swallowed but still
                // reported as handled. Otherwise the popup is built for the id at the bound
                // position.
                booksVH.cardViewList.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        String s = view.getTag().toString();

                        long now = System.currentTimeMillis();
                        if (now - mLastLongClickTime < 300) {
                            Log.e("Fast", "fast tap restricted");
                            return true; // too fast, ignore the tap
                        }
                        mLastLongClickTime = now;

                        showPopupMenu(view, items.get(position).getId(), position);

                        return true;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The popup content depends on the stored status: status 2 uses bookshelf_popupmenu, and
     * anything else uses bookshelf_details_popupmenu. Both menus get the same listener, bound to
     * this id and position.
     */
    private void showPopupMenu(final View view, final String bookId, final int position) {
        PopupMenu mPopupMenu;
        MyMenuItemClickListener popupMenuListener;
        // The item is reloaded from storage rather than taken from items, so the menu reflects the
        // current download status.
        ShelfItem bookshelfItem = StorageFactory.getInstance(context)
                .getStorage().getBookshelfItem(bookId);

        if (bookshelfItem.getDownloadStatus() == 2) {

            mPopupMenu = new PopupMenu(context, view, Gravity.CENTER);
            mPopupMenu.getMenuInflater().inflate(R.menu.bookshelf_popupmenu, mPopupMenu.getMenu());
            popupMenuListener = new MyMenuItemClickListener(bookId, position);
        } else {

            mPopupMenu = new PopupMenu(context, view, Gravity.CENTER);
            mPopupMenu.getMenuInflater().inflate(R.menu.bookshelf_details_popupmenu, mPopupMenu.getMenu());
            popupMenuListener = new MyMenuItemClickListener(bookId, position);

        }
        mPopupMenu.setOnMenuItemClickListener(popupMenuListener);
        // Icons are forced on before show, since the popup does not display item icons on its own.
        setForceShowIcon(mPopupMenu);
        mPopupMenu.show();
    }

    /**
     * Forces the PopupMenu to show its item icons, via reflection.
     *
     * @param menu
     */
    public void setForceShowIcon(PopupMenu menu) {
        try {
            // Scans the popup's declared fields for one named "mPopup" and calls a public
            // setForceShowIcon(boolean) on the object it holds. If the field is absent nothing
            // happens, and any reflection failure is caught as a Throwable.
            Field[] fields = menu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(menu);
                    // Class.forName on the object's own class name yields the same class as
                    // getClass(), so the lookup finds the method on the runtime class.
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    // Returns after the first matching field, so the call happens once at most.
                    return;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Menu handler bound to a book id and position when the popup is built. It reports a menu item
     * as handled only for details and delete.
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        String bookId;
        int position;

        public MyMenuItemClickListener(String bookId, int position) {
            this.bookId = bookId;
            this.position = position;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            ShelfItem bookshelfItem;
            int menuItemId = menuItem.getItemId();
            switch (menuItemId) {
                case R.id.details:
                    // The item is reloaded by id for the analytics event and the shelf extra. The
                    // catalog extra is other_item, the last row bound, which may be a different
                    // book.
                    bookshelfItem = StorageFactory.getInstance(context)
                            .getStorage().getBookshelfItem(bookId);
                    HashMap<String, String> details = new HashMap<>();
                    details.put("selectOption", context.getResources().getString(R.string.menu_details));

                    awsScreenAnalytics.bookshelfBookMenuClickEvent("Bookshelf", "bookLongPress", menuItem, bookshelfItem, details);
                    Intent moveToBookdetail = new Intent(activity, BookDetailActivity.class);
                    moveToBookdetail.putExtra("extracatalog", other_item);
                    moveToBookdetail.putExtra("extrashelf", bookshelfItem);
                    activity.startActivity(moveToBookdetail);
                    return true;
                case R.id.delete:

                    // bookDelete only shows a confirmation dialog and returns, so the activity
                    // refresh below runs before the user answers. A confirmed delete refreshes
                    // again through refreshPage. The cast requires the hosting activity to be a
                    // BookshelfRecyclerActivity.
                    bookshelfItem = StorageFactory.getInstance(context)
                            .getStorage().getBookshelfItem(bookId);
                    bookDelete(bookId, position);
                    ((BookshelfRecyclerActivity) activity).refresh();
                    HashMap<String, String> details1 = new HashMap<>();
                    details1.put("selectOption", context.getResources().getString(R.string.menu_book_delete));

                    awsScreenAnalytics.bookshelfBookMenuClickEvent("Bookshelf", "bookLongPress", menuItem, bookshelfItem, details1);

                    return true;
                default:
            }
            return false;
        }
    }

    /**
     * Confirms, then removes a downloaded book's files and resets its stored status to 7. Ids
     * containing '_' go to deleteCPBook. EPUB and audio books use folder
     * <bookDirPath>/<uId>/<bookId>/, and PDFs use the stored file location. Each successful path
     * clears the id from alselectedbooks and reloads through refreshPage.
     */
    private void bookDelete(String bookId, final int position) {

        String path = context.getExternalFilesDir(null).getPath();
        // The book directory is a fixed subpath under the app's external files directory.
        // getExternalFilesDir can return null when shared storage is unavailable, and getPath
        // would then throw before the dialog is built.
        final String bookDirPath = path + File.separatorChar + "Android/data/com.lexisnexis.lexread/book";

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog.Builder builders = builder.setTitle(R.string.alert_title);
        builders.setMessage(R.string.delete_book);
        builders.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Storage storage = StorageFactory.getInstance(context)
                        .getStorage();

                Log.e("position", "selected posiiton=" + position);
                // Reads the row at the position captured when the menu opened. updateReadStatus
                // uses the menu's bookId, and the checks below use this row's id.
                ShelfItem item = items.get(position);
                // Clears the new flag (setNew(0)) on both the shelf and catalog records before any
                // file work.
                updateReadStatus(bookId, 0);

                Storage storage1 = StorageFactory.getInstance(context).getStorage();

                // Ids containing '_' are passed to deleteCPBook, which also removes the shelf
                // record itself.
                if (item.getId().contains("_")) {
                    alselectedbooks.remove(item.getId());
                    deleteCPBook(item, true, storage);
                } else {

                    // EPUB: if the folder exists and deleteDir fails, the method returns with the
                    // status unchanged. If it succeeds, storage gets status 7 but the in-memory
                    // item is not touched. If the folder is missing, both storage and the item are
                    // reset.
                    if (item.isEPUB()) {
                        String uId = mGooglePreferences.getuId();
                        String folderpath = bookDirPath + File.separatorChar + uId + File.separatorChar + item.getId() + File.separatorChar;
                        File eFile = new File(folderpath);
                        if (eFile.exists()) {
                            if (!EPUBManager.getInstance().deleteDir(eFile)) {
                                return;
                            }
                            Log.e("Adapter", "File deleted::" + folderpath);
                            storage.updateDownloadStatus(item.getId(), 7, 0, null);
                            alselectedbooks.remove(item.getId());
                            refreshPage();
                            return;
                        }

                        try {
                            storage.updateDownloadStatus(item.getId(), 7, 0, null);
                            item.setDownloadStatus(7);
                            item.setDownloadedFileLocation(null);
                            alselectedbooks.remove(item.getId());
                            refreshPage();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (item.isPDF()) {
                        // PDF: with no stored location only the status is reset. Otherwise
                        // BookstoreClient.deleteFiles runs first, then the status and location are
                        // cleared.
                        String path1 = item.getDownloadedFileLocation();
                        Log.e("file path", "path=" + path1);
                        if (path1 == null) {
                            try {
                                storage.updateDownloadStatus(item.getId(), 7, 0, null);
                                item.setDownloadStatus(7);
                                item.setDownloadedFileLocation(null);
                                alselectedbooks.remove(item.getId());
                                refreshPage();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                        BookstoreClient.deleteFiles(path1);
                        storage.updateDownloadStatus(item.getId(), 7, 0, null);
                        item.setDownloadStatus(7);
                        item.setDownloadedFileLocation(null);
                        alselectedbooks.remove(item.getId());
                        refreshPage();

                    } else if (item.isAudioBook()) {
                        // Audio: a cancellation broadcast carries the book id as an int, so the id
                        // must parse as an Integer. The folder is then deleted, any playing
                        // MediaPlayer is stopped, and notification 101 is cancelled.
                        context.sendBroadcast(new Intent("com.example.audioreader.notificationcancelled").putExtra("bookId", Integer.parseInt(item.getId())));
                        String uId = mGooglePreferences.getuId();
                        String folderpath = bookDirPath + File.separatorChar + uId + File.separatorChar + item.getId() + File.separatorChar;
                        File eFile = new File(folderpath);
                        if (eFile.exists()) {
                            if (EPUBManager.getInstance().deleteDir(eFile)) {
                                storage1.updateDownloadStatus(item.getId(), 7, 0, null);
                                alselectedbooks.remove(item.getId());
                                refreshPage();
                            }

                            // Playback is stopped whether or not the folder delete succeeded.
                            // IllegalStateException from a player in a bad state is caught so that
                            // the notification is still cancelled.
                            try {
                                if (AudioPlayerFragment.player != null) {
                                    if (AudioPlayerFragment.player.getMediaPlayer().isPlaying()) {
                                        AudioPlayerFragment.player.getMediaPlayer().stop();
                                    }
                                }
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }

                            removeNotification();
                            return;
                        }

                        // With no folder on disk, only the stored status and the in-memory item
                        // are reset; playback and the notification are left alone.
                        try {
                            storage1.updateDownloadStatus(item.getId(), 7, 0, null);
                            item.setDownloadStatus(7);
                            item.setDownloadedFileLocation(null);
                            alselectedbooks.remove(item.getId());
                            refreshPage();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // No just closes the dialog; nothing is deleted.
        builders.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Cancels this app's notification with id 101 through the system NotificationManager obtained
     * from the application context.
     */
    private void removeNotification() {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context.getApplicationContext().
                getSystemService(ns);
        mNotificationManager.cancel(101);
    }

    /**
     * Queues the book's download URL with the system DownloadManager into a .tmp file named after
     * the id, then starts a thread that polls the download and pushes its percentage to the given
     * bar on the UI thread.
     */
    private void bookdownload(ShelfItem item, final ProgressBar progressBar) {
        String downloadDir = context.getExternalFilesDir(null) + "/Android/data/com.lexisnexis.lexread/ebooks/";
        File tmpDir = new File(downloadDir + "tmp");
        if (!tmpDir.exists()) {
            tmpDir.mkdirs();
        }
        // Colons and slashes are removed so the id can serve as a file name; for example, "a:b/c"
        // becomes "abc".
        String fileName = item.getId().replace(":", "").replace("/", "");
        String tmpPath = downloadDir + "/" + fileName + ".tmp";
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(item.getDownloadUrl()));
        request.setDescription(fileName);
        request.setTitle("Download");
        request.allowScanningByMediaScanner();
        // The system shows a notification while the download runs and after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(downloadDir, fileName + ".tmp");
        final DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        final long downloadId = downloadManager.enqueue(request);
        // Polls the download manager and mirrors the progress on the bar
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop ends only when the queried status is STATUS_SUCCESSFUL. Each pass
                // builds a new query and closes its cursor.
                boolean downloading = true;
                while (downloading) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    Cursor cursor = downloadManager.query(query);
                    cursor.moveToFirst();
                    int bytesDownloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int bytesTotal = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                        downloading = false;
                    }
                    // The 100L makes the multiplication long, so byte counts above about 21 MB
                    // (2147483647 / 100) do not overflow int. For example, 512 of 2048 bytes gives
                    // 25.
                    final int progress = (int) (bytesDownloaded * 100L / bytesTotal);
                    // ProgressBar may only be touched on the UI thread, so each value is posted
                    // there.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progress);
                        }
                    });
                    cursor.close();
                }
            }
        }).start();
    }

    private void step1(Intent intent) {
    }

    /**
     * Maps the DownloadManager status column of the cursor's current row to a message. Only
     * STATUS_SUCCESSFUL also changes the bar, filling it to 100 and hiding it.
     */
    private String statusMessage(Cursor c, ProgressBar progressBar) {
        String msg;

        switch (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
            case DownloadManager.STATUS_FAILED:
                msg = "Download failed!";
                break;

            case DownloadManager.STATUS_PAUSED:
                msg = "Download paused!";
                break;

            case DownloadManager.STATUS_PENDING:
                msg = "Download pending!";
                break;

            case DownloadManager.STATUS_RUNNING:
                msg = "Download in progress!";
                break;

            case DownloadManager.STATUS_SUCCESSFUL:
                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);
                msg = "Download complete!";
                break;

            default:
                msg = "Download is nowhere in sight";
                break;
        }

        return (msg);
    }

    @Override
    public void refreshAdapter() {
    }

    /**
     * BaseAdapter count, returning viewCount (pageItemCount / pageColumnCount). It is not the
     * RecyclerView row count, which getItemCount gives.
     */
    @Override
    public int getCount() {
        return this.viewCount;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id.
        return position;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers registered here are only told about ACTION_REFRESH_VIEW messages, through
        // dataObservable.notifyChanged.
        dataObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        dataObservable.unregisterObserver(observer);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // This also overrides RecyclerView.Adapter.getItemViewType, so each position is its own
        // view type and a holder is only recycled for the same position. onCreateViewHolder
        // ignores the type and inflates the same layout every time.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {

        // Empty when the page holds zero rows, for example when pageItemCount is smaller than
        // pageColumnCount.
        return viewCount == 0;
    }

    /**
     * Click handler for a row's cover art (grid) or action button (list). Action ACTION_DELETE
     * shows a delete confirmation; any other action runs checkDownload, which chooses between
     * opening, downloading and cancelling from the stored item.
     */
    class BookshelfListener implements View.OnClickListener {
        public static final int ACTION_DELETE = 0;
        public static final int ACTION_DOWNLOAD = 1;

        private ShelfItem item;
        BooksVH viewHolder;
        private int action;

        public BookshelfListener(int action, ShelfItem item, BooksVH viewHolder) {
            this.item = item;
            this.action = action;
            this.viewHolder = viewHolder;

        }

        @Override
        public void onClick(View view) {
            // mLastClickTime belongs to the adapter, so the 300 ms window spans every row: a
            // second tap on any book within 300 ms is dropped.
            long now = System.currentTimeMillis();
            if (now - mLastClickTime < 300) {
                Log.e("Fast", "fast tap restricted");
                return; // too fast, ignore the tap
            }
            mLastClickTime = now;

            // Only the cover art and the list action button continue; clicks from any other view
            // id return here.
            if (view.getId() == R.id.coverart) {
                Log.e("image ", "image clicked");
            } else if (view.getId() == R.id.rel_text_update) {
                Log.e("button ", "button clicked");
            } else {
                return;
            }

            checkDownload(view);
        }

        /**
         * Checks expiry, makes sure the service has a listener, requires storage permissions,
         * reloads the item, and then branches. Format 19 opens the journal issue list and format 3
         * the video player. Status 7, 8 or 6 starts a download, 3 or 5 offers to cancel, and
         * status 2 opens the reader or audio player.
         */
        private void checkDownload(View view) {
            boolean isExpearied = false;
            try {
                // A date that fails to parse counts as not expired, so the book still opens.
                Integer result = isExpired(item);
                if (result != EXPIRED) {
                    isExpearied = false;
                } else {
                    isExpearied = true;
                }
            } catch (ParseException e) {
                isExpearied = false;
                e.printStackTrace();
            }

            // When the service has no file download listener, the activity is asked to add one
            // through addRecyclerGridAdapter before any download can start.
            if (BookDownloadService1.mFiledownloadListener == null) {
                mBookshelfRecyclerActivity.addRecyclerGridAdapter();
            }

            if (this.action != ACTION_DELETE) {
                Storage storage = StorageFactory.getInstance(context)
                        .getStorage();

                final boolean storagePermission = Utility.hasPermissions(context, permGroup);
                if (!storagePermission) {
                    ActivityCompat.requestPermissions(activity, permGroup, 77);
                    return;
                }
                ContextCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE");

                // The tapped item is replaced by the stored copy, so the branches below see the
                // current download status and file location rather than the values captured at
                // bind time.
                this.item = storage.getBookshelfItem(this.item.getId());

                if (item.getFormat() == 19) {

                    // Journals open when their issues are saved for offline use or the device has
                    // a connection; otherwise a network alert is shown.
                    if (storage.isJournalBookSavedToBookshelfToJournal(item.getId()) || isOnline()) {
                        Intent intent = new Intent(context, IPCIssuesListingActivity.class);
                        intent.putExtra("JOURNAL_ID", item.getId());
                        intent.putExtra("JOURNAL_NAME", item.getName());
                        String uId = mGooglePreferences.getuId();
                        intent.putExtra("uid", uId);

                        context.startActivity(intent);
                    } else {
                        showAlert(context.getResources().getString(R.string.network_not_available), context.getResources().getString(R.string.network));
                    }

                } else if (item.getFormat() == 3) {

                    // Video books play when DBHelper has the video saved or the device is online.
                    // The extras start playback from the beginning with no search term.
                    if (DBHelper.getHelper(context).isVideoSaved(item.getId()) || isOnline()) {
                        mBookshelfRecyclerActivity.checkRatingTimeStamp();
                        Log.d("VideoBook", "Hurray! it's a video book, lets start playing it");
                        Intent intent = new Intent(context,
                                IPCVideoPlayerActivity.class);
                        intent.putExtra("id", item.getId());
                        intent.putExtra("name", item.getName());
                        intent.putExtra("uid", mGooglePreferences.getuId());
                        intent.putExtra("playerPosition", 0L);
                        intent.putExtra("trackDuration", 0L);
                        intent.putExtra("trackPosition", 0);
                        intent.putExtra("lastPlayState", false);
                        intent.putExtra("currentVideoUrl", "");
                        intent.putExtra("isTrackHighlighted", true);
                        intent.putExtra("searchedString", "");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        context.startActivity(intent);
                    } else {
                        showAlert(context.getResources().getString(R.string.network_not_available), context.getResources().getString(R.string.network));
                    }
                } else if (item.getDownloadStatus() == 7 || item.getDownloadStatus() == 8 || item.getDownloadStatus() == 6) {
                    if (gridlayoutmode) {
                        awsScreenAnalytics.bookshelfBookClickEvent("Bookshelf", "bookDownloadClick", viewHolder.coverArt, item);
                    } else {
                        awsScreenAnalytics.bookshelfBookClickEvent("Bookshelf", "bookDownloadClick", viewHolder.actionButton, item);
                    }
                    if (!deleteMode) {
                        int id = view.getId();
                        Logger.debug(BookshelfListener.class, " Sending Bookself Item  file download Intent =" + id);
                        if (isOnline()) {
                            Intent intent = new Intent("com.zendanor.ebindia.android.bookstore.downloadbook").putExtra(
                                    "book.id", item);
                            // The order matters. The item is handed to the service, the id is
                            // tracked, and the row switches to the waiting overlay. The holder is
                            // registered in viewHolders, and status 5 is saved in memory and
                            // storage before the service is started. That way the first progress
                            // callback finds the row.
                            BookDownloadService1.updateBookItem(this.item);

                            alselectedbooks.add(this.item.getId());
                            if (gridlayoutmode) {

                                String waiting = context.getResources().getString(R.string.waiting);
                                viewHolder.gridProgressBar.setVisibility(View.VISIBLE);
                                viewHolder.gridProgressBar.setProgress(0);
                                viewHolder.percentText.setVisibility(View.VISIBLE);
                                viewHolder.percentText.setText("0%");
                                viewHolder.waitingText.setVisibility(View.VISIBLE);
                                viewHolder.waitingText.setText(waiting);
                                viewHolder.gridWhiteBg.setVisibility(View.VISIBLE);
                                viewHolder.progressLayout.setVisibility(View.VISIBLE);
                                viewHolder.downloadIcon.setVisibility(View.GONE);

                                viewHolder.typeIcon.setVisibility(View.GONE);
                                if (this.item.isAudioBook()) {
                                    viewHolder.typeIcon.setVisibility(View.VISIBLE);
                                    viewHolder.typeIcon.setImageResource(R.drawable.audio_icon);

                                } else {

                                    viewHolder.typeIcon.setVisibility(View.GONE);
                                }
                            } else {

                                String waiting = context.getResources().getString(R.string.waiting);
                                viewHolder.actionButton.setText(waiting);
                                viewHolder.listProgressBar.setVisibility(View.VISIBLE);
                                viewHolder.listProgressBar.setProgress(0);
                                viewHolder.progress1.setProgress(0);
                                viewHolder.downloadImage.setVisibility(View.GONE);
                                viewHolder.progress1.setVisibility(View.VISIBLE);
                                viewHolder.listWhiteBg.setVisibility(View.VISIBLE);
                                viewHolder.percentageText.setVisibility(View.VISIBLE);

                                viewHolder.percentageText.setText("0%");
                                viewHolder.progressText.setVisibility(View.VISIBLE);
                                viewHolder.progressText.setText(waiting);
                                viewHolder.progress3.setVisibility(View.GONE);
                            }
                            viewHolders.put(this.item.getId(), viewHolder);
                            this.item.setDownloadStatus(5);
                            storage.updateDownloadStatus(this.item.getId(), 5, 0, null);
                            mapselectedbook.put(this.item.getId(), this.item);
                            // The tap runs on the UI thread already, so runOnUiThread runs this at
                            // once and starts BookDownloadService1 with the book id.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent msgIntent = new Intent(activity, BookDownloadService1.class);
                                    msgIntent.putExtra("bookId", item.getId());

                                    activity.startService(msgIntent);
                                }
                            });
                            try {
                                // Bookmark and annotation sync runs on the thread pool executor
                                // rather than the default serial one, so it does not wait behind
                                // other AsyncTasks.
                                new SyncBookDetails().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.item);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            showAlert(context.getResources().getString(R.string.network_not_available), context.getResources().getString(R.string.network));
                        }
                    }

                } else if (item.getDownloadStatus() != 2) {

                    // Status 3 asks to cancel the running download when online. Status 5 asks only
                    // when the service's task map exists and holds this id; otherwise the tap does
                    // nothing.
                    if (item.getDownloadStatus() == 3) {
                        if (!deleteMode) {
                            Log.e("status", "Status is Downloading");
                            if (isOnline()) {
                                cancelwaitingbooks(item);
                            } else {
                                showAlert(context.getResources().getString(R.string.network_not_available), context.getResources().getString(R.string.network));
                            }
                        }
                    } else if (item.getDownloadStatus() == 5) {
                        if (!deleteMode) {
                            Log.e("status", "Status is waiting");
                            if (BookDownloadService1.concurrentHashMap_asynctask == null) {
                                return;
                            }

                            String waiting = Boolean.toString(BookDownloadService1.concurrentHashMap_asynctask.containsKey(item.getId()));
                            Log.e("contains the key", "key is contains " + waiting);

                            if (!BookDownloadService1.concurrentHashMap_asynctask.containsKey(item.getId())) {
                                return;
                            }

                            String message = context.getString(R.string.stop_download_confirmation_msg_prefix) + " '" +
                                    Html.fromHtml(item.getName()) + "' " + context.getString(R.string.stop_download_confirmation_msg_suffix);
                            cancelwaitingbooks(item);
                        }
                    }

                } else {
                    // Expired books are blocked with an alert before any analytics or reader
                    // launch.
                    if (isExpearied) {
                        showAlertMessage(context.getResources().getString(R.string.book_expired),
                                context.getResources().getString(R.string.expired));
                        return;
                    }
                    if (gridlayoutmode) {
                        awsScreenAnalytics.bookshelfBookClickEvent("Bookshelf", "readBookClick", viewHolder.coverArt, item);
                    } else {
                        awsScreenAnalytics.bookshelfBookClickEvent("Bookshelf", "readBookClick", viewHolder.actionButton, item);
                    }
                    // Stored value holds "<...>@<key>@<iv>" for this book
                    String prefKey = item.getId() + "_" + item.getFormat();
                    Log.e("BOOK_ID", prefKey);
                    // The stored value needs at least three '@'-separated parts, or the indexing
                    // throws. When no entry exists, key_string and iv_string stay null.
                    key_string = null;
                    iv_string = null;
                    if (pendingDownloadPrefs.contains(prefKey)) {
                        String prefValue = pendingDownloadPrefs.getString(prefKey, "");
                        key_string = prefValue.split("@")[1];
                        iv_string = prefValue.split("@")[2];
                    }
                    // Broadcasts a request for the book's image shelf configuration, carrying the
                    // catalog item.
                    downloadImageShelfConfigFile(item.getId());
                    // Opening a book clears its new flag.
                    if (item.isNew()) {
                        updateReadStatus(item.getId(), 0);
                    }

                    // The PDF path reloads the item again and builds a file URI from its stored
                    // location. The reader receives the id, name, path, keys and the last page
                    // read. A toast is shown just before the launch.
                    if (this.item.isPDF()) {
                        if (!deleteMode) {
                            mBookshelfRecyclerActivity.checkRatingTimeStamp();
                            ContextCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE");

                            this.item = storage.getBookshelfItem(this.item.getId());
                            File file = new File(item.getDownloadedFileLocation());
                            Uri uri = Uri.fromFile(file);

                            Intent intent = new Intent("android.intent.action.VIEW", uri);
                            Bundle bundle = new Bundle();
                            intent.setClass(context,
                                    PDFTronMainActivity.class);
                            intent.putExtras(bundle);

                            intent.putExtra("ReaderConstants.BOOK_ID", item.getId());
                            intent.putExtra("book-name", item.getName());
                            intent.putExtra("filepathbsa", item.getDownloadedFileLocation());
                            intent.putExtra("iv_string", iv_string);
                            intent.putExtra("BK_string", item.getEncKey());
                            intent.putExtra("key_string", key_string);
                            intent.putExtra("com.zendanor.bowker.android.reader.pageno", item.getLastReadpage());

                            String openingBookMsg = context.getResources().getString(R.string.opening_book);
                            Toast.makeText(context, openingBookMsg, Toast.LENGTH_LONG).show();
                            context.startActivity(intent);
                        } else {
                            // In delete mode a tap on a readable book asks to delete it instead of
                            // opening it.
                            BookshelfRecyclerGridAdapter.this.showAlertMessage(context.getString(R.string.delete_confirmation_msg_prefix) + " '" + item.getName()
                                    + "' " + context.getString(R.string.delete_confirmation_msg_suffix), context.getString(R.string.confirm), this.item);
                        }

                    } else if (this.item.isEPUB()) {

                        // EPUB books open in ReaderActivity with the shelf item, its id and the
                        // key extras. REORDER_TO_FRONT brings an open reader forward instead of
                        // stacking a second one.
                        if (!deleteMode) {
                            mBookshelfRecyclerActivity.checkRatingTimeStamp();
                            String openingBookMsg = context.getResources().getString(R.string.opening_book);
                            Toast.makeText(context, openingBookMsg, Toast.LENGTH_LONG).show();

                            Intent intent = new Intent();
                            intent.setClass(context, ReaderActivity.class);

                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                            intent.putExtra("com.zendanor.ebindia.android.bookstore.reader.shelf", this.item);
                            intent.putExtra("app.bookid", this.item.getId());
                            intent.putExtra("app.mybookshelfitem", this.item);
                            intent.putExtra("iv_string", iv_string);
                            intent.putExtra("key_string", key_string);
                            intent.putExtra("BK_string", this.item.getEncKey());

                            context.startActivity(intent);
                        } else {
                            BookshelfRecyclerGridAdapter.this.showAlertMessage(context.getString(R.string.delete_confirmation_msg_prefix) + " '" + item.getName()
                                    + "' " + context.getString(R.string.delete_confirmation_msg_suffix), context.getString(R.string.confirm), this.item);
                        }
                    } else if (this.item.isAudioBook()) {

                        // The audio player needs the id as an int, so Integer.parseInt throws for
                        // non-numeric ids. The user id comes from getcpUid when loginlevel is "2"
                        // or "3", and from the "AuthSettings" setting otherwise.
                        mBookshelfRecyclerActivity.checkRatingTimeStamp();
                        Intent intent = new Intent(context, AudioReaderActivity.class);
                        intent.putExtra("lexisnexis.sqlite", "lexisnexis.sqlite");
                        int bookid = Integer.parseInt(item.getId());
                        intent.putExtra("bookId", bookid);

                        Map setting = client.getSetting();
                        String loginLevel = (String) setting.get("loginlevel");
                        String userName;
                        if (loginLevel != null && (loginLevel.equals("2") || loginLevel.equals("3"))) {
                            userName = mGooglePreferences.getcpUid();
                        } else {

                            userName = client.getSetting().get("AuthSettings");
                        }

                        intent.putExtra("userId", userName);
                        intent.putExtra("bookTitle", item.getName());

                        String imageURL;

                        // The stored image URI is preferred, and the download URL is the fallback,
                        // as for the cover.
                        if (item.getMediumImageURI() != null) {
                            imageURL = item.getMediumImageURI();
                        } else {
                            imageURL = item.getMediumImageDownloadURL();
                        }

                        intent.putExtra("imageURL", imageURL);

                        context.startActivity(intent);
                    } else {
                        // Any other readable format only gets a "not supported" toast.
                        Toast.makeText(context, context.getResources().getString(R.string.file_not_supported), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                if (Logger.isDebugLevel()) {
                    int id = view.getId();
                    Logger.debug(BookshelfListener.class, " Sending Bookself Item delete Intent =" + id);
                }
                // deleteList is created lazily here, so getMarkedDeleteItems returns null until a
                // delete-action tap has happened.
                if (deleteList == null) {
                    deleteList = new ArrayList<ShelfItem>();
                }

                BookshelfRecyclerGridAdapter.this.showAlertMessage(context.getString(R.string.delete_confirmation_msg_prefix) + " '" + item.getName()
                        + "' " + context.getString(R.string.delete_confirmation_msg_suffix), context.getString(R.string.confirm), this.item);
            }
        }

        /**
         * Plain notice that cannot be dismissed by back or an outside tap; OK just closes it.
         */
        public void showAlertMessage(String message, String title) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(message).setCancelable(false)
                    .setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.create().show();
        }

        /**
         * OK adds the listener's current item to concurrentList if absent and broadcasts a
         * download request carrying it. Cancel only closes the dialog.
         */
        public void showAlertMessage(String message, String title, View view) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle(title);
            builder.setMessage(message).setCancelable(false)
                    .setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!concurrentList.contains(item)) {
                                concurrentList.add(item);
                            }
                            Intent intent = new Intent("com.zendanor.ebindia.android.bookstore.downloadbook");
                            intent.putExtra("book.id", item);
                            context.sendBroadcast(intent);
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton(R.string.txt_cancle, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public int getItemCount() {
        // Throws a NullPointerException until fetchData has assigned items, so a refresh must come
        // before RecyclerView lays out.
        return items.size();
    }

    /** Grid (true) or list (false) rows, for every shelf adapter. */
    public void updatelayoutmode(boolean gridlayoutmode) {
        // Bound rows only change after a rebind, for example through refreshPage, since
        // onBindViewHolder reads this flag each time.
        BookshelfRecyclerGridAdapter.gridlayoutmode = gridlayoutmode;
    }

    @Override
    public void onItemClicked(View view, int position) {
        // Only notifies RecyclerView of a removal at this position; items itself is left unchanged
        // here.
        this.notifyItemRemoved(position);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

        return false;
    }

    @Override
    public int getFirstPosition() {
        return 1;
    }

    @Override
    public int getLastPosition() {
        // For example, an offset of 20 with 15 rows loaded gives 35.
        return offset + itemsCount;
    }

    @Override
    public void moveNext() {

    }

    @Override
    public void movePrevious() {

    }

    @Override
    public void setOffSet(int offSet) {
        // Takes effect on the next refreshPage, which passes it to fetchData as the number of rows
        // to skip.
        this.offset = offSet;

    }

    @Override
    public void setItemId(String id) {
        this.ItemId = id;

    }

    @Override
    public void setConnectionId(String connectionId) {
        this.Connection = connectionId;

    }

    @Override
    public String getItemId() {
        return this.ItemId;
    }

    @Override
    public String getConnectionId() {
        return this.Connection;
    }

    @Override
    public void refreshPage() {
        // The reload runs synchronously on the calling thread, including the client queries and
        // the notifyDataSetChanged at the end of fetchData.
        Log.d("refreshPage()ABR", "refreshingPage dataobservvable = " + dataObservable + "offset = " + offset);
        fetchData(offset);
    }

    /**
     * Sets the current page number.
     */
    @Override
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void deleteDownloadedItem() {
        List<String> bookIds = new ArrayList<>();
        // Empties concurrentList, then scans the loaded rows and collects the ids of those with
        // status 2 or 6 into a local list.
        concurrentList.clear();

        for (int i = 0; i < items.size(); i++) {
            try {

                ShelfItem item1 = items.get(i);
                if ((item1.getDownloadStatus() == 2)
                        || item1.getDownloadStatus() == 6) {
                    bookIds.add(item1.getId());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    @Override
    public void update(int newItemCount,
                       int newColumnCount,
                       int newRowHeight) {

        // The new page shape replaces the old one, and viewCount is recomputed the same way as in
        // init, so newColumnCount must not be 0.
        this.pageColumnCount = newColumnCount;
        this.pageItemCount = newItemCount;
        this.maxRowHeight = newRowHeight;

        viewCount = newItemCount / newColumnCount;
    }

    /**
     * Runs the download callbacks' codes on the adapter's Looper. Progress and completion
     * therefore reach the row views on that thread rather than on the service's thread.
     */
    public class RefreshListHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // For example, after onProgressupdate stores 57, this calls updateprogress("57",
                // id of the current download).
                case ACTION_REFRESH_ANIMATION:
                    updateprogress("" + sProgNum, currentDownloadingID);
                    break;
                case ACTION_REFRESH_VIEW:
                    // Only dataObservable observers are told; the RecyclerView rows are not
                    // rebound here.
                    dataObservable.notifyChanged();
                    break;
                case ACTION_REFRESH_ANIMATION_DOWNLOADED_UNZIPPED:
                    // "-1" sends updateprogress into its finishing branch, which hides the
                    // processing views and unregisters the holder. The case then falls into
                    // default, which only breaks.
                    updateprogress("" + -1, currentDownloadingID);

                default:
                    break;
            }
            super.handleMessage(msg);
        }

    }

    /**
     * Reloads the page that starts after excludeCount rows. It queries the total for the current
     * sort, keyword and filter, then the page itself, drops ids containing '_', and picks an
     * empty-state message and code for updateUI from the search, sign-in and category state. It
     * ends with notifyDataSetChanged. For example, a signed-up user with no category map and no
     * books ends at count -2, the empty-books message and updateUI(-2).
     */
    private void fetchData(int excludeCount) {

        // items is replaced before the query, so getItemCount sees an empty list if the client
        // call throws.
        List<ShelfItem> shelfItems = new ArrayList<ShelfItem>();
        items = new ArrayList<ShelfItem>();
        setTotalCount(this.client.getShelfCategoryCount(this.sortBy, keyword, this.filter));
        this.items = this.client.getBookShelfItemsNew(excludeCount, this.client.getIssueCount(), BOOKS_PER_PAGE, this.sortBy, BaseActivity.map, keyword, this.filter);

        for (ShelfItem item1 : this.items) {
            if (!(item1.getId().contains("_"))) {
                shelfItems.add(item1);
            }
        }
        // itemsCount counts rows after filtering; for example, 20 fetched with 2 underscore ids
        // gives 18.
        items = shelfItems;
        itemsCount = items.size();
        String message = "";
        int count = itemsCount;
        // For a search, updateUI gets 0 with the empty-search message or 1. The block below runs
        // as well, so updateUI can be called twice in one fetch.
        if (keyword != null) {
            if (itemsCount == 0) {
                message = context.getResources().getString(R.string.info_empty_serach);
                count = 0;
                Log.e("count", "count value is=" + count);
                ((BookshelfRecyclerActivity) context).updateUI(0, message);
            } else {
                ((BookshelfRecyclerActivity) context).updateUI(1, "");
            }

            HashMap dictionary = new HashMap();
            dictionary.put("totalSearchResults", "" + itemsCount);
            dictionary.put("searchKeyword", keyword);
            awsScreenAnalytics.ClickEventWithAttr("Bookshelf", "bookshelfSearchResult", dictionary);

        } else if (!(BaseActivity.isSignedOut) && this.client.isSignedUp()) {

            // With a category map set, an empty result uses the empty-category message and count
            // 0.
            if (BaseActivity.map != null) {

                if (itemsCount == 0) {
                    message = context.getResources().getString(R.string.info_empty_category);
                    count = 0;
                    Log.e("count", "count value is=" + count);
                }

            } else if (itemsCount == 0) {
                // No map and no rows: count -1, which becomes -2 with the empty-books message for
                // a signed-up user. That always applies here, since this branch requires
                // isSignedUp.
                message = context.getResources().getString(R.string.info_login_error);
                count = -1;
                Log.e("count", "count value is=" + count);
                if (this.client.isSignedUp()) {
                    count = -2;
                    Log.e("count", "count value is=" + count);
                    message = context.getResources().getString(R.string.info_empty_books);
                }
            } else {

                ((BookshelfRecyclerActivity) this.activity).initToolbar();
            }
        } else {
            // Signed-out users, or users who are not signed up, get the login error and count -1.
            message = context.getResources().getString(R.string.info_login_error);
            count = -1;
        }

        // Users who are not signed up see updateUI(-1) or (0). A later non-empty fetch calls
        // updateUI(1) only once makeVisibleRecycler has been set by an empty fetch.
        if (!this.client.isSignedUp()) {

            if (count == -1) {
                ((BookshelfRecyclerActivity) context).updateUI(-1, message);
            } else if (count == 0) {

                ((BookshelfRecyclerActivity) context).updateUI(0, message);
                makeVisibleRecycler = true;
                Log.e("adapter", "items count inside if block " + itemsCount);
            } else {
                if (makeVisibleRecycler) {
                    ((BookshelfRecyclerActivity) context).updateUI(1, message);
                    makeVisibleRecycler = false;
                    Log.e("adapter", "items count inside else block " + itemsCount);
                }
            }

        } else {

            // Signed-up users always get updateUI(1) for a non-empty page, whether or not
            // makeVisibleRecycler was set.
            if (count == -2) {
                ((BookshelfRecyclerActivity) context).updateUI(-2, message);
            } else if (count == 0) {

                ((BookshelfRecyclerActivity) context).updateUI(0, message);
                makeVisibleRecycler = true;
                Log.e("adapter", "items count inside if block " + itemsCount);
            } else {
                if (makeVisibleRecycler) {
                    ((BookshelfRecyclerActivity) context).updateUI(1, message);
                    makeVisibleRecycler = false;
                    Log.e("adapter", "items count inside else block " + itemsCount);
                } else {

                    ((BookshelfRecyclerActivity) context).updateUI(1, message);
                    Log.e("adapter", "items count inside else block contain book items " + itemsCount);
                }
            }

        }

        Log.e("adapter", "items count " + itemsCount);

        this.notifyDataSetChanged();
    }

    /**
     * Appends the next page, using the current size as the number of rows to skip, drops ids
     * containing '_', and notifies only the inserted range. For example, with 20 rows loaded and
     * 18 of 20 kept, positions 20 to 37 are inserted.
     */
    public void addItems() {
        int currentItemsSize = items.size();
        List<ShelfItem> shelfItems =
                this.client.getBookShelfItemsNew(currentItemsSize, this.client.getIssueCount(), BOOKS_PER_PAGE, this.sortBy, BaseActivity.map, keyword, filter);
        List<ShelfItem> shelfItem1 = new ArrayList<ShelfItem>();
        for (ShelfItem item1 : shelfItems) {
            if (!(item1.getId().contains("_"))) {
                shelfItem1.add(item1);
            }
        }
        items.addAll(shelfItem1);
        this.notifyItemRangeInserted(currentItemsSize, shelfItem1.size());

    }

    @Override
    public void filterByCategory(int filterBy, String key) {
        // Category filtering resets the sort to 0 and clears any search keyword. filterBy 0
        // removes the filter, and any other value uses key as the filter.
        this.sortBy = 0;
        keyword = null;
        if (filterBy == 0) {
            this.filter = null;
        } else {
            this.filter = key;
        }
        this.refreshPage();

    }

    @Override
    public void filterByCategory(int filterBy, String key, int sortType) {
        // Like the two-argument form, but it keeps the caller's sort code and updates the
        // activity's info banner: it is hidden when unfiltered, and shows
        // BaseActivity.selected_category_name when filtered.
        this.sortBy = sortType;
        keyword = null;
        if (filterBy == 0) {
            this.filter = null;
            ((BookshelfRecyclerActivity) activity).UpdateInfoUI(false, this.filter);
        } else {
            this.filter = key;
            ((BookshelfRecyclerActivity) activity).UpdateInfoUI(true, BaseActivity.selected_category_name);
            Log.e("category", "selected category is " + key);
        }
        this.refreshPage();
    }

    @Override
    public void sortBy(int sortBy, String key) {
        this.sortBy = sortBy;
        keyword = key;

        // A search (3) clears the filter, so it looks through the whole shelf. Values not listed
        // keep the previous filter.
        if (sortBy == 0 || sortBy == 3 || sortBy == 5 || sortBy == 6) {
            this.filter = null;
        }
        // Codes 1, 2, 20 and 21 map to the fixed filter words "one", "two", "three" and "four".
        // For example, sortBy(2, null) sets filter "two" and clears the keyword.
        if (sortBy == 1) {
            this.filter = "one";

        }
        if (sortBy == 2) {
            this.filter = "two";

        }
        if (sortBy == 20) {
            this.filter = "three";

        }

        if (sortBy == 21) {
            this.filter = "four";

        }
        this.refreshPage();
    }

    /**
     * Background sync run after a download starts. PDFs sync bookmarks and notes, and EPUBs sync
     * bookmarks and highlights, each online then offline. Other formats do nothing. The task
     * always returns null.
     */
    class SyncBookDetails extends AsyncTask<ShelfItem, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(String message) {

            super.onPostExecute(message);
        }

        @Override
        protected String doInBackground(ShelfItem... item1) {

            ShelfItem item = item1[0];
            if (item.isPDF()) {
                // All four calls share one try, so a failure in one skips the remaining steps for
                // that book.
                try {
                    BookstoreClient.getInstance(activity).syncOnlineBookMarksPDF(item);
                    BookstoreClient.getInstance(activity).syncOfflineBookMarksPDF(item);
                    BookstoreClient.getInstance(activity).syncOnlineNotesPDF(item);
                    BookstoreClient.getInstance(activity).syncOfflineNotesPDF(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (item.isEPUB()) {
                try {
                    BookstoreClient.getInstance(activity).syncOnlineBookMarks(item);
                    BookstoreClient.getInstance(activity).syncOfflineBookMarks(item);
                    BookstoreClient.getInstance(activity).syncOnlineHighlights(item);
                    BookstoreClient.getInstance(activity).syncOfflineHighlights(item);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            return null;

        }

    }

    /**
     * Filters the shelf by the given format, download status or category selection.
     */
    @Override
    public void filterByCategory(HashMap hashMap, String key, int sortType) {
        this.sortBy = sortType;
        keyword = null;
        // An empty map changes only the sort and keyword; nothing is reloaded. The keys read are
        // "format", "download_status" and "categories".
        if (!hashMap.isEmpty()) {

            List<Integer> sortType1 = (List<Integer>) hashMap.get("format");
            List<String> shelfStatus = (List<String>) hashMap.get("download_status");
            List<String> categotyId = (List<String>) hashMap.get("categories");

            Log.v("@@@@@@", "sortType sizeeeee:" + hashMap.get("format"));
            if (sortType1 != null) {
                // refreshPage runs once for each entry in the format list, and the last entry
                // decides the final filter. For example, [0, 4] refreshes once with no filter and
                // then again with key.
                for (int i = 0; i < sortType1.size(); i++) {
                    if (sortType1.get(i).equals(0)) {
                        this.filter = null;
                    } else {
                        this.filter = key;
                    }
                    this.refreshPage();
                }

            } else if ((shelfStatus != null) || (categotyId != null)) {

                // Without a format list, any status or category list applies key as the filter and
                // refreshes once.
                this.filter = key;
                this.refreshPage();
            }
        }
    }

    /**
     * Sorts and filters the shelf; sort1 is used as the sort order when sortBy is 0.
     */
    @Override
    public void sortBy(int sortBy, String key, int sort1) {
        // A search (3) clears the filter, so it looks through the whole shelf. Values not listed
        // keep the previous filter.
        if (sortBy == 0) {
            // A sortBy of 0 means sort1 carries the actual sort code; for example, sortBy(0, null,
            // 4) sorts by 4 with no filter.
            this.sortBy = sort1;
        } else {
            this.sortBy = sortBy;
        }
        keyword = key;
        if (sortBy == 0 || sortBy == 3) {
            this.filter = null;
            ((BookshelfRecyclerActivity) activity).UpdateInfoUI(false, "");
        }
        // Codes 1 and 2 also show their filter name in the activity's info banner; 20 and 21 set a
        // filter without touching it.
        if (sortBy == 1) {
            this.filter = "one";
            ((BookshelfRecyclerActivity) activity).UpdateInfoUI(true, context.getResources().getString(R.string.store_home_footer_yettodownload));

        }
        if (sortBy == 2) {
            this.filter = "two";
            ((BookshelfRecyclerActivity) activity).UpdateInfoUI(true, context.getResources().getString(R.string.store_home_footer_downloaded));

        }

        if (sortBy == 20) {
            this.filter = "three";

        }

        if (sortBy == 21) {
            this.filter = "four";

        }
        // Codes 11 to 14 set filters "five" to "eight" and show the matching format name in the
        // banner. Unlike the two-argument sortBy, codes 5 and 6 leave the filter unchanged here.
        if (sortBy == 11) {
            this.filter = "five";
            ((BookshelfRecyclerActivity) activity).UpdateInfoUI(true, context.getResources().getString(R.string.eBooks));
        }
        if (sortBy == 12) {
            this.filter = "six";
            ((BookshelfRecyclerActivity) activity).UpdateInfoUI(true, context.getResources().getString(R.string.magazine));
        }
        if (sortBy == 13) {
            this.filter = "seven";
            ((BookshelfRecyclerActivity) activity).UpdateInfoUI(true, context.getResources().getString(R.string.videos));
        }
        if (sortBy == 14) {
            this.filter = "eight";
            ((BookshelfRecyclerActivity) activity).UpdateInfoUI(true, context.getResources().getString(R.string.articles));
        }
        this.refreshPage();

    }

    public List<ShelfItem> getMarkedDeleteItems() {
        // Null until a delete-action tap has created the list.
        return deleteList;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public CoverAd getCoverColl(String coverid) {
        // Returns null for an unknown cover id; a stored value that is not a CoverAd throws
        // ClassCastException.
        return (CoverAd) coverAdCollection.get(coverid);
    }

    @Override
    public int getTotalItemsCount() {
        return this.totalCount;
    }

    /**
     * Resets a book's status to 7 in both the shelf and the catalog records. The shelf update is
     * saved first, so a missing catalog record (caught here) still leaves the shelf record
     * changed.
     */
    private void updateDownloadStatus(String bookid) {
        try {
            Storage storage = StorageFactory.getInstance(context)
                    .getStorage();
            ShelfItem item = storage.getBookshelfItem(bookid);
            item.setDownloadStatus(7);
            storage.updateBookshelfBook(item);
            CatalogItem citem = storage.getCatalogBook(bookid);
            citem.setDownloadStatus(7);
            storage.updateCatlogBook(citem);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    boolean isOnline() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // Counts as online when the active network is connected or still connecting. No active
            // network, or any exception, gives false.
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                return true;
            }
            return false;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void showAlert(String message, String title) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        // The dialog is shown first and then resized to wrap its content by doKeepDialog, which
        // needs the window that show creates.
        doKeepDialog(alert.setIcon(R.drawable.ic_dialog_alert).setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false).show());
    }

    /**
     * Delete confirmation. OK deletes the book through deleteDownloadedBook, clears its new flag,
     * broadcasts a UI refresh for the id and reloads the page. Cancel only closes the dialog.
     */
    public void showAlertMessage(String message, String title, final ShelfItem shelfItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteDownloadedBook(shelfItem, false);
                        updateReadStatus(shelfItem.getId(), 0);
                        Intent intent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
                        intent.putExtra("item", shelfItem.getId());
                        context.sendBroadcast(intent);
                        refreshPage();
                    }
                });
        builder.setNegativeButton(R.string.txt_cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Error notice whose only button deletes the book with appUnistall set to true after closing
     * the dialog.
     */
    public void showAlertMessageError(String message, String title, final ShelfItem shelfItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message).setCancelable(false)
                .setNegativeButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteDownloadedBook(shelfItem, true);
                    }
                });
        builder.create().show();
    }

    /**
     * Stop confirmation. OK drops the id from the service's queue and both task maps before
     * calling cancelDownloading. If cancelling fails or throws, it returns before the status or
     * trackers change. Otherwise status 7 is saved, the trackers and catalog trackers are cleared,
     * the row is reset and the page reloads.
     */
    public void showStop(String message, String title, final ShelfItem shelfItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            BookDownloadService1.getBookDownloadQueue().remove(shelfItem.getId());
                            BookDownloadService1.concurrentHashMap_asynctask.remove(shelfItem.getId());
                            BookDownloadService1.concurrentHashMap.remove(shelfItem.getId());
                            if (!BookDownloadService1.cancelDownloading(shelfItem.getId())) {
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        try {
                            StorageFactory.getInstance(context).getStorage()
                                    .updateDownloadStatus(shelfItem.getId(), 7, 0, null);
                            alselectedbooks.remove(shelfItem.getId());
                            mapselectedbook.remove(shelfItem.getId());
                            try {
                                CatalogRecylerviewAdapter.alselectedbooks.remove(shelfItem.getId());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                CatalogRecylerviewAdapter.mapselectedbook.remove(shelfItem.getId());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            BooksVH viewholder1 = viewHolders.remove(shelfItem.getId());
                            if (viewholder1 != null) {
                                // The analytics event reports the cover art in grid mode and the
                                // list card otherwise.
                                awsScreenAnalytics.bookshelfBookClickEvent("Bookshelf", "bookDownloadCancle", gridlayoutmode ? viewholder1.coverArt : viewholder1.cardViewList, shelfItem);
                                viewholder1.progressLayout.setVisibility(View.GONE);
                                viewholder1.gridProgressBar.setVisibility(View.GONE);
                                viewholder1.percentText.setVisibility(View.GONE);
                                viewholder1.waitingText.setVisibility(View.GONE);
                                viewholder1.gridWhiteBg.setVisibility(View.GONE);
                                viewholder1.downloadIcon.setVisibility(View.VISIBLE);
                                viewholder1.typeIcon.setVisibility(View.GONE);
                                viewholder1.downloadImage.setVisibility(View.VISIBLE);
                                viewholder1.progress1.setVisibility(View.GONE);
                                viewholder1.listWhiteBg.setVisibility(View.GONE);
                                viewholder1.percentageText.setVisibility(View.GONE);
                                viewholder1.progressText.setVisibility(View.GONE);
                                viewholder1.progress3.setVisibility(View.GONE);
                                sProgNum = 0;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            refreshPage();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        builder.setNegativeButton(R.string.txt_cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Returns NOT_EXPIRED when the item has no end date. Otherwise both dates are parsed with the
     * pattern for the login level, "dd-MM-yy|HH:mm|z" for levels "2" and "3" and "MM/dd/yyyy"
     * otherwise. DateUtility.findExpired then returns a code: 0 maps to EXPIRED, 3 to
     * NEARLY_EXPIRE and anything else to NOT_EXPIRED. An unparseable end date throws
     * ParseException to the caller.
     */
    public Integer isExpired(ShelfItem item1) throws ParseException {
        String subscriptionEndDate;
        subscriptionEndDate = item1.getSubscriptionEndDate();
        if (subscriptionEndDate != null) {
            final Date today = getComparedCurrentDate();
            Map setting = client.getSetting();
            SimpleDateFormat sdf = null;
            String loginLevel = (String) setting.get("loginlevel");
            if (loginLevel != null && (loginLevel.equals("2") || loginLevel.equals("3"))) {
                sdf = new SimpleDateFormat("dd-MM-yy|HH:mm|z");
            } else {
                sdf = new SimpleDateFormat("MM/dd/yyyy");
            }

            final Date earlyDate = sdf.parse(item1.getSubscriptionEndDate());
            Logger.debug(BookshelfRecyclerGridAdapter.class, "comparedDate::" + today);
            Logger.debug(BookshelfRecyclerGridAdapter.class, "subEndDate::" + earlyDate + "::" + item1.getSubscriptionEndDate());
            //findExpired() returns the condition code
            Integer expiredStatusCode = DateUtility.findExpired(today, earlyDate);
            if (expiredStatusCode.compareTo(0) == 0) {
                return EXPIRED;//'0'
            } else if (expiredStatusCode.compareTo(3) == 0) {
                return NEARLY_EXPIRE;//'3'
            }
            return NOT_EXPIRED;//'4'
        }
        return NOT_EXPIRED;//'4'
    }

    /**
     * Formats the current device time with the same login-level pattern as isExpired and reads the
     * "Date" stored in the "uuid" preference, falling back to the current date when it is empty.
     * The larger of the two formatted strings, by String.compareTo, is parsed back and returned; a
     * parse failure returns null.
     */
    private Date getComparedCurrentDate() {
        Map setting = client.getSetting();
        SimpleDateFormat sdf = null;
        String currentDate = null;
        String dbDate = null;
        String loginLevel = (String) setting.get("loginlevel");
        if (loginLevel != null && (loginLevel.equals("2") || loginLevel.equals("3"))) {
            sdf = new SimpleDateFormat("dd-MM-yy|HH:mm|z");
        } else {
            sdf = new SimpleDateFormat("MM/dd/yyyy");
        }
        Calendar c = Calendar.getInstance();
        currentDate = sdf.format(c.getTime());
        SharedPreferences uuidPref = persistentStorage.createPreference("uuid");
        dbDate = uuidPref.getString("Date", "");
        if (dbDate.isEmpty()) {
            dbDate = currentDate;
        }
        // The later of the device date and the stored date is used
        try {
            if (currentDate.compareTo(dbDate) > 0) {
                return sdf.parse(currentDate);
            } else {
                return sdf.parse(dbDate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes a downloaded book. It clears the new flag, has the client delete the book and its
     * file location (passing the appUnistall flag), broadcasts a UI refresh with the id, then
     * drops the book's bookmarks. Any failure is only printed, and the steps after it are skipped.
     */
    public void deleteDownloadedBook(ShelfItem item, boolean appUnistall) {
        try {

            updateReadStatus(item.getId(), 0);
            this.client.deleteBook(item.getId(), item.getDownloadedFileLocation(), appUnistall);
            Intent deleted = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
            deleted.putExtra("item", item.getId());
            (this.context).sendBroadcast(deleted);
            deleteIndividualBookmarkDatabase(item.getId());
            item.isPDF();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void deleteIndividualBookmarkDatabase(String bookId) {
        // The bookmarks store is opened, the book's bookmarks are deleted and it is closed in one
        // call, so no connection is held between uses.
        BookmarksDAO bookDao = new BookmarksDAO(context);
        bookDao.open();
        bookDao.deleteBookmark(bookId);
        bookDao.close();

    }

    @Override
    public void downloadImageShelfConfigFile(String bookId) {
        // The broadcast carries the catalog item for the id from the client, not the shelf item.
        Intent downloadImageShel = new Intent("com.zendanor.ebindia.android.bookstore.downloadimageshelf");
        downloadImageShel.putExtra("book.id", client.getCatalogBook(bookId));
        context.sendBroadcast(downloadImageShel);
    }

    /**
     * Asks the user to stop a book's download. On OK, a successful cancelDownloading saves status
     * 7, clears both trackers and the catalog adapter's trackers, and resets the row. A failed
     * cancel is only logged. Both outcomes reload the page.
     */
    public void cancelwaitingbooks(final ShelfItem item1) {
        String messg = context.getString(R.string.stop_download_confirmation_msg_prefix) + " '" +
                Html.fromHtml(item1.getName()) + "' " + context.getString(R.string.stop_download_confirmation_msg_suffix);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.alert));
        builder.setMessage(messg).setCancelable(false)
                .setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (BookDownloadService1.cancelDownloading(item1.getId())) {
                            Storage storage = StorageFactory.getInstance(context)
                                    .getStorage();
                            storage.updateDownloadStatus(item1.getId(), 7, 0, null);
                            alselectedbooks.remove(item1.getId());
                            mapselectedbook.remove(item1.getId());

                            BooksVH viewholder1 = viewHolders.remove(item1.getId());

                            if (viewholder1 != null) {
                            viewholder1.progressLayout.setVisibility(View.GONE);
                            viewholder1.gridProgressBar.setVisibility(View.GONE);
                            viewholder1.percentText.setVisibility(View.GONE);
                            viewholder1.waitingText.setVisibility(View.GONE);
                            viewholder1.gridWhiteBg.setVisibility(View.GONE);
                            viewholder1.downloadIcon.setVisibility(View.VISIBLE);
                            viewholder1.typeIcon.setVisibility(View.GONE);
                            viewholder1.downloadImage.setVisibility(View.VISIBLE);
                            viewholder1.progress1.setVisibility(View.GONE);
                            viewholder1.listWhiteBg.setVisibility(View.GONE);
                            viewholder1.percentageText.setVisibility(View.GONE);
                            viewholder1.progressText.setVisibility(View.GONE);
                            viewholder1.progress3.setVisibility(View.GONE);
                            sProgNum = 0;

                            awsScreenAnalytics.bookshelfBookClickEvent("Bookshelf", "bookDownloadCancle", gridlayoutmode ? viewholder1.coverArt : viewholder1.cardViewList, item1);
                            }

                            try {
                                CatalogRecylerviewAdapter.alselectedbooks.remove(item1.getId());
                            } catch (Exception e) {

                                e.printStackTrace();
                            }
                            try {
                                CatalogRecylerviewAdapter.mapselectedbook.remove(item1.getId());
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                        } else {
                            Log.e("canceldownloading", "no boosk to download");
                        }
                        refreshPage();
                    }
                });

        builder.setNegativeButton(R.string.txt_cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        AlertDialog cancelDialog = builder.create();
        // The dialog is shown only while the activity behind the context is not finishing;
        // otherwise it is built and dropped.
        if (!((Activity) this.context).isFinishing()) {
            cancelDialog.show();
        }

    }

    @Override
    public void cancelwaitingbooksList(ArrayList selectedbooks) {

        // Cancels each id in the given list, turning entries into strings with String.valueOf. A
        // successful cancel saves status 7, removes the id from the list passed in and from
        // mapselectedbook, and resets its row. The catalog adapter's trackers lose the id whether
        // or not the cancel succeeded.
        for (int i = 0; i < selectedbooks.size(); i++) {
            String book_id = String.valueOf(selectedbooks.get(i));

            if (BookDownloadService1.cancelDownloading(book_id)) {

                Storage storage = StorageFactory.getInstance(context)
                        .getStorage();
                storage.updateDownloadStatus(book_id, 7, 0, null);
                if (selectedbooks != null)
                    selectedbooks.remove(book_id);
                if (mapselectedbook != null)
                    mapselectedbook.remove(book_id);

                BooksVH viewholder1 = viewHolders.get(book_id);

                if (viewholder1 != null) {
                    viewholder1.progressLayout.setVisibility(View.GONE);
                    viewholder1.gridProgressBar.setVisibility(View.GONE);
                    viewholder1.percentText.setVisibility(View.GONE);
                    viewholder1.waitingText.setVisibility(View.GONE);
                    viewholder1.gridWhiteBg.setVisibility(View.GONE);
                    viewholder1.downloadIcon.setVisibility(View.VISIBLE);
                    viewholder1.typeIcon.setVisibility(View.GONE);
                    viewholder1.downloadImage.setVisibility(View.VISIBLE);
                    viewholder1.progress1.setVisibility(View.GONE);
                    viewholder1.listWhiteBg.setVisibility(View.GONE);
                    viewholder1.percentageText.setVisibility(View.GONE);
                    viewholder1.progressText.setVisibility(View.GONE);
                    viewholder1.progress3.setVisibility(View.GONE);
                    sProgNum = 0;
                    viewHolders.remove(book_id);

                }
            }
            try {
                CatalogRecylerviewAdapter.alselectedbooks.remove(book_id);
            } catch (Exception e) {

                e.printStackTrace();
            }
            try {
                CatalogRecylerviewAdapter.mapselectedbook.remove(book_id);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Applies one progress step to the row registered for the book id in action. "100" switches
     * the row to processing, sets the tracked copy to status 2 and tells an open detail screen.
     * "-1" hides the processing views and unregisters the row. Any other number shows progress and
     * sets status 3. With no holders registered only the detail broadcast can happen, and a
     * missing holder or a non-numeric value throws, which is caught.
     */
    @Override
    public void updateprogress(final String progress_, final String action) {
        try {
            if (progress_.equals("100")) {
                if (BookDetailActivity.Book_detail_activity_state == true) {
                    final Intent i3 = new Intent("book_detail_activity_download");
                    i3.putExtra("status", "2");
                    i3.putExtra("bookid", action);
                    context.sendBroadcast(i3);
                }
            }
            if (this.viewHolders.size() > 0) {

                if (gridlayoutmode) {
                    this.recyclerViewItemHolder = viewHolders.get(action);
                    // In grid mode the bar takes the parsed argument but the label shows sProgNum.
                    // Both come from the same value when the call arrives through
                    // RefreshListHandler.
                    recyclerViewItemHolder.gridProgressBar.setProgress(Integer.parseInt(progress_));
                    recyclerViewItemHolder.percentText.setVisibility(View.VISIBLE);
                    recyclerViewItemHolder.percentText.setText(BookshelfRecyclerGridAdapter.sProgNum + "%");

                    recyclerViewItemHolder.waitingText.setVisibility(View.GONE);

                    if (progress_.equals("100")) {
                        try {
                            recyclerViewItemHolder.percentageText.setVisibility(View.GONE);
                            recyclerViewItemHolder.progress1.setVisibility(View.GONE);

                            recyclerViewItemHolder.progress3.setVisibility(View.VISIBLE);
                            recyclerViewItemHolder.listWhiteBg.setVisibility(View.GONE);
                            recyclerViewItemHolder.gridWhiteBg.setVisibility(View.GONE);
                            recyclerViewItemHolder.gridWhiteBg.setVisibility(View.GONE);
                            recyclerViewItemHolder.gridProgressBar.setVisibility(View.GONE);
                            recyclerViewItemHolder.gridProgressBar.setProgress(0);
                            recyclerViewItemHolder.percentText.setVisibility(View.GONE);
                            recyclerViewItemHolder.gridProcessingBar.setVisibility(View.VISIBLE);

                            recyclerViewItemHolder.waitingText.setVisibility(View.VISIBLE);
                            recyclerViewItemHolder.waitingText.setText(R.string.status_processing);

                            recyclerViewItemHolder.progressText.setText(R.string.status_processing);

                            this.viewHolders.put(action, recyclerViewItemHolder);
                        } catch (Exception exc) {
                            exc.printStackTrace();
                        }
                        // The tracked copy moves to status 2, so the next bind takes the finished
                        // branch and clears the tracking.
                        ShelfItem s1 = mapselectedbook.get(action);
                        s1.setDownloadStatus(2);
                        mapselectedbook.put(action, s1);
                        if (BookDetailActivity.Book_detail_activity_state == false) {
                            return;
                        }

                        final Intent i3 = new Intent("book_detail_activity_download");
                        i3.putExtra("status", "2");
                        i3.putExtra("bookid", action);
                        context.sendBroadcast(i3);
                    } else if (progress_.equals("-1")) {

                        // Completion in grid mode hides the bar and the processing spinner and
                        // unregisters the holder, so later progress for this id no longer finds a
                        // row.
                        recyclerViewItemHolder.gridProgressBar.setVisibility(View.GONE);
                        recyclerViewItemHolder.gridProgressBar.setProgress(0);
                        recyclerViewItemHolder.progressLayout.setVisibility(View.GONE);
                        recyclerViewItemHolder.percentText.setVisibility(View.GONE);
                        recyclerViewItemHolder.gridProcessingBar.setVisibility(View.GONE);
                        this.viewHolders.remove(action);

                    } else {
                        // Intermediate progress moves the tracked copy to status 3, so a rebind
                        // shows the progress overlay rather than the waiting state.
                        ShelfItem s1 = mapselectedbook.get(action);
                        s1.setDownloadStatus(3);
                        mapselectedbook.put(action, s1);

                        recyclerViewItemHolder.waitingText.setVisibility(View.VISIBLE);

                        recyclerViewItemHolder.gridWhiteBg.setVisibility(View.VISIBLE);

                        recyclerViewItemHolder.waitingText.setText("");
                        if (s1.isAudioBook()) {
                            recyclerViewItemHolder.typeIcon.setVisibility(View.VISIBLE);
                            recyclerViewItemHolder.typeIcon.setImageResource(R.drawable.audio_icon);

                        } else {

                            recyclerViewItemHolder.typeIcon.setVisibility(View.GONE);
                        }
                    }
                } else {

                    // List mode forces the list card visible and shows the list bar with the
                    // parsed value, labelling the button as downloading before the step-specific
                    // updates.
                    this.recyclerViewItemHolder = this.viewHolders.get(action);
                    ShelfItem s1 = mapselectedbook.get(action);

                    if (s1.isAudioBook()) {
                        recyclerViewItemHolder.typeIcon.setVisibility(View.VISIBLE);
                        recyclerViewItemHolder.typeIcon.setImageResource(R.drawable.audio_icon);

                    } else {

                        recyclerViewItemHolder.typeIcon.setVisibility(View.GONE);
                    }

                    recyclerViewItemHolder.cardView.setVisibility(View.GONE);
                    recyclerViewItemHolder.cardViewList.setVisibility(View.VISIBLE);

                    recyclerViewItemHolder.downloadImage.setVisibility(View.GONE);
                    String waiting = context.getResources().getString(R.string.btn_downloading);
                    recyclerViewItemHolder.actionButton.setText(waiting);

                    recyclerViewItemHolder.listProgressBar.setVisibility(View.VISIBLE);

                    recyclerViewItemHolder.listProgressBar.setProgress(Integer.parseInt(progress_));

                    if (progress_.equals("100")) {
                        try {
                            recyclerViewItemHolder.percentageText.setVisibility(View.GONE);
                            recyclerViewItemHolder.progress1.setVisibility(View.GONE);
                            recyclerViewItemHolder.listWhiteBg.setVisibility(View.GONE);
                            recyclerViewItemHolder.listProgressBar.setProgress(0);
                            recyclerViewItemHolder.listProgressBar.setVisibility(View.GONE);
                            recyclerViewItemHolder.listProcessingBar.setVisibility(View.VISIBLE);
                            recyclerViewItemHolder.actionButton.setText(R.string.status_processing);
                            recyclerViewItemHolder.waitingText.setVisibility(View.VISIBLE);
                            recyclerViewItemHolder.waitingText.setText(R.string.status_processing);
                            recyclerViewItemHolder.progress3.setVisibility(View.VISIBLE);
                            recyclerViewItemHolder.progressText.setText(R.string.status_processing);
                            this.viewHolders.put(action, recyclerViewItemHolder);
                        } catch (Exception exc) {
                            exc.printStackTrace();
                        }
                        s1.setDownloadStatus(2);
                        mapselectedbook.put(action, s1);
                        if (BookDetailActivity.Book_detail_activity_state == false) {
                            return;
                        }

                        final Intent i3 = new Intent("book_detail_activity_download");
                        i3.putExtra("status", "2");
                        i3.putExtra("bookid", action);
                        context.sendBroadcast(i3);

                    } else if (progress_.equals("-1")) {

                        // Completion in list mode turns the button green with the read label and
                        // unregisters the holder.
                        String read = context.getResources().getString(R.string.btn_read);
                        recyclerViewItemHolder.actionButton.setText(read);
                        recyclerViewItemHolder.actionButton.setBackgroundColor(context.getResources().getColor(com.pdftron.pdf.tools.R.color.read_green));
                        recyclerViewItemHolder.actionButton.setTextColor(context.getResources().getColor(com.pdftron.pdf.tools.R.color.white));

                        recyclerViewItemHolder.listProcessingBar.setVisibility(View.GONE);
                        this.viewHolders.remove(action);

                    } else {
                        s1.setDownloadStatus(3);
                        mapselectedbook.put(action, s1);

                        recyclerViewItemHolder.progressText.setVisibility(View.VISIBLE);
                        recyclerViewItemHolder.percentageText.setVisibility(View.VISIBLE);

                        recyclerViewItemHolder.listWhiteBg.setVisibility(View.VISIBLE);

                        recyclerViewItemHolder.progress1.setVisibility(View.VISIBLE);
                        // The secondary bar and percentage label both show the argument; for
                        // example, "64" sets the bar to 64 and the text to "64%".
                        recyclerViewItemHolder.progress1.setProgress(Integer.parseInt(progress_));

                        recyclerViewItemHolder.progressText.setText("");
                        recyclerViewItemHolder.percentageText.setText(progress_ + "%");

                        if (s1.isAudioBook()) {
                            recyclerViewItemHolder.typeIcon.setVisibility(View.VISIBLE);
                            recyclerViewItemHolder.typeIcon.setImageResource(R.drawable.audio_icon);

                        } else {

                            recyclerViewItemHolder.typeIcon.setVisibility(View.GONE);
                        }

                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a handler message from the handler's pool, with the book id and progress in its data
     * bundle and the given what code.
     */
    private Message prepareBundle(String bookid, long progress, int what) {
        //Prepare for sending the data to handler
        Message msg = mRefreshListHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putCharSequence("bookid", bookid);
        bundle.putLong("progress", progress);
        msg.what = what;
        msg.setData(bundle);
        return msg;
    }

    /**
     * Records the finished id and posts code 3, which redraws the row with "-1" once the handler
     * runs. When the service has no tasks left it also reloads, resets sProgNum and clears
     * alselectedbooks. Action 5 sets the book's new flag to 1, and action 99 resets its status to
     * 7 in the shelf and catalog records. A final refreshPage always runs.
     */
    @Override
    public void onBookDownloadFinished(int action, int progress, String bookId) {
        this.currentDownloadingID = bookId;
        // The prepared message is built but only the empty message below is sent, so the row
        // update relies on currentDownloadingID.
        prepareBundle(bookId, 100L, 0);
        mRefreshListHandler.sendEmptyMessage(ACTION_REFRESH_ANIMATION_DOWNLOADED_UNZIPPED);

        if (BookDownloadService1.concurrentHashMap_asynctask.size() <= 0) {
            refreshPage();
            try {

                BookshelfRecyclerGridAdapter.sProgNum = 0;
                alselectedbooks.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        BookshelfRecyclerGridAdapter.sProgNum = 0;

        int action1 = action;
        if (action1 == 5)
            this.updateReadStatus(this.currentDownloadingID, 1);
        if (action1 == 99) {
            this.updateDownloadStatus(this.currentDownloadingID);
        }

        refreshPage();
    }

    @Override
    public void onProgressupdate(int progress_, long action, String bookId) {
        this.currentDownloadingID = bookId;
        // The long argument is stored as the progress, for example 37. The handler then passes it
        // to updateprogress as "37" for this book.
        BookshelfRecyclerGridAdapter.sProgNum = action;
        mRefreshListHandler.sendEmptyMessage(ACTION_REFRESH_ANIMATION);

    }

    @Override
    public void fileSpaceNotAvailbale(int progress_, final ShelfItem shelfItem) {
        // Runs on the UI thread. It shows a low-space toast, drops the book from both trackers and
        // viewHolders, and resets the row for the current layout mode. If no holder was registered
        // it returns before sProgNum is reset.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, R.string.space_check, Toast.LENGTH_LONG).show();
                currentDownloadingID = shelfItem.getId();
                alselectedbooks.remove(shelfItem.getId());
                mapselectedbook.remove(shelfItem.getId());

                BooksVH viewholder1 = viewHolders.remove(shelfItem.getId());
                if (gridlayoutmode) {
                    if (viewholder1 == null)
                        return;

                    viewholder1.progressLayout.setVisibility(View.GONE);
                    viewholder1.gridProgressBar.setVisibility(View.GONE);
                    viewholder1.percentText.setVisibility(View.GONE);
                    viewholder1.waitingText.setVisibility(View.GONE);
                    viewholder1.gridWhiteBg.setVisibility(View.GONE);
                    viewholder1.downloadIcon.setVisibility(View.VISIBLE);
                    viewholder1.typeIcon.setVisibility(View.GONE);
                } else {

                    if (viewholder1 == null)
                        return;

                    viewholder1.cardView.setVisibility(View.GONE);
                    viewholder1.cardViewList.setVisibility(View.VISIBLE);
                    viewholder1.actionButton.setText(R.string.txt_download);
                    viewholder1.listProgressBar.setVisibility(View.GONE);
                    viewholder1.progressText.setVisibility(View.GONE);
                    viewholder1.percentageText.setVisibility(View.GONE);
                    viewholder1.downloadImage.setVisibility(View.VISIBLE);
                    viewholder1.listTypeIcon.setVisibility(View.GONE);
                }
                BookshelfRecyclerGridAdapter.sProgNum = 0;

            }
        });

    }

    @Override
    public void onBookDownloadStart(int progres, long action, String bookId) {
        Log.e(TAG, "Listener------Start " + bookId + " progress=" + action + " already progress=" + sProgNum);
        // The start callback stores the initial progress and only notifies dataObservable
        // observers; it does not touch any row.
        sProgNum = action;
        mRefreshListHandler.sendEmptyMessage(ACTION_REFRESH_VIEW);
    }

    @Override
    public void onBookDownloadError(String bookId, String error) {
        // Errors are only logged; the row keeps whatever overlay it showed.
        Log.i(TAG, "Listener------Error");

        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Log.i(TAG, "onBookDownloadError------------ : " + bookId);

            }
        });
    }

    //..............................to change Read Status

    private void updateReadStatus(String bookId, int itemStatus) {
        // Writes itemStatus through setNew to both the shelf and catalog records; a missing
        // catalog record is skipped. The shown callers pass 0 when a book is opened or deleted,
        // and 1 after a finished download reported with action 5.
        try {
            Storage storage = StorageFactory.getInstance(context).getStorage();
            ShelfItem item = storage.getBookshelfItem(bookId);
            item.setNew(itemStatus);
            storage.updateBookshelfBook(item);
            CatalogItem citem = storage.getCatalogBook(bookId);
            if (citem != null) {
                citem.setNew(itemStatus);
                storage.updateCatlogBook(citem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes a book whose id contains '_'. EPUB folders sit under the getcpUid user id and audio
     * folders under getuId. EPUB and PDF paths also delete the shelf record, while the audio path
     * only resets the status. The bookmarks are then removed, the options menu rebuilt and the
     * info banner hidden.
     */
    public void deleteCPBook(ShelfItem item, boolean appUnistall, Storage storage1) {
        String path = context.getExternalFilesDir(null).getPath();
        final String bookDirPath = path + File.separatorChar + "Android/data/com.lexisnexis.lexread/book";
        try {
            if (item.isEPUB()) {

                String uId = mGooglePreferences.getcpUid();
                String folderpath = bookDirPath + File.separatorChar + uId + File.separatorChar + item.getId() + File.separatorChar;
                File eFile = new File(folderpath);
                // When the EPUB folder exists but deleteDir fails, nothing in storage changes, but
                // bookmarks are still removed below.
                if (eFile.exists()) {
                    if (EPUBManager.getInstance().deleteDir(eFile)) {
                        Log.e("Adapter", "File deleted::" + folderpath);
                        storage1.updateDownloadStatus(item.getId(), 7, 0, null);
                        storage1.deleteBookshelfBook(item.getId());
                        alselectedbooks.remove(item.getId());
                        refreshPage();
                    }
                } else {
                    try {
                        storage1.updateDownloadStatus(item.getId(), 7, 0, null);
                        item.setDownloadStatus(7);
                        item.setDownloadedFileLocation(null);
                        storage1.deleteBookshelfBook(item.getId());
                        alselectedbooks.remove(item.getId());
                        refreshPage();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else if (item.isPDF()) {
                String path1 = item.getDownloadedFileLocation();
                Log.e("file path", "path=" + path1);
                if (path1 == null) {
                    try {
                        storage1.updateDownloadStatus(item.getId(), 7, 0, null);
                        item.setDownloadStatus(7);
                        item.setDownloadedFileLocation(null);
                        alselectedbooks.remove(item.getId());
                        storage1.deleteBookshelfBook(item.getId());
                        refreshPage();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    BookstoreClient.deleteFiles(path1);
                    storage1.updateDownloadStatus(item.getId(), 7, 0, null);
                    item.setDownloadStatus(7);
                    item.setDownloadedFileLocation(null);
                    storage1.deleteBookshelfBook(item.getId());
                    alselectedbooks.remove(item.getId());
                    refreshPage();
                }

            } else if (item.isAudioBook()) {
                String uId = mGooglePreferences.getuId();
                String folderpath = bookDirPath + File.separatorChar + uId + File.separatorChar + item.getId() + File.separatorChar;
                File eFile = new File(folderpath);
                if (eFile.exists()) {
                    if (EPUBManager.getInstance().deleteDir(eFile)) {
                        storage1.updateDownloadStatus(item.getId(), 7, 0, null);
                        alselectedbooks.remove(item.getId());
                        refreshPage();
                    }

                } else {
                    try {
                        storage1.updateDownloadStatus(item.getId(), 7, 0, null);
                        item.setDownloadStatus(7);
                        item.setDownloadedFileLocation(null);
                        alselectedbooks.remove(item.getId());
                        refreshPage();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Runs for every format once the branch above returns without throwing.
            deleteIndividualBookmarkDatabase(item.getId());
            try {
                activity.invalidateOptionsMenu();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                ((BookshelfRecyclerActivity) this.activity).UpdateInfoUI(false, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a menu from menuId with its own MenuBuilder (a NavigationMenu) and shows it through a
     * MenuPopupHelper anchored to v, with icons forced on.
     */
    private void createMenu(int menuId, View v, MenuBuilder.Callback menuCallback) {
        Context context = v.getContext();
        MenuBuilder menuBuilder = new NavigationMenu(context);
        menuBuilder.setCallback(menuCallback);
        SupportMenuInflater inflater = new SupportMenuInflater(context);
        inflater.inflate(menuId, menuBuilder);

        MenuPopupHelper helper = new MenuPopupHelper(context, menuBuilder, v);
        helper.setForceShowIcon(true);
        helper.show();
    }

    private void initMenu(View v) {
        // Details opens the detail screen with other_item and item, the rows last bound rather
        // than necessarily the one under v; delete only reports the item as handled.
        createMenu(R.menu.bookshelf_popupmenu, v, new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem menuItem) {
                int id = menuItem.getItemId();
                if (id == R.id.details) {
                    Intent moveToBookdetail = new Intent(activity, BookDetailActivity.class);
                    moveToBookdetail.putExtra("extracatalog", other_item);
                    moveToBookdetail.putExtra("extrashelf", item);
                    activity.startActivity(moveToBookdetail);
                } else if (id == R.id.delete) {
                    return true;
                }
                return true;
            }

            @Override
            public void onMenuModeChange(MenuBuilder menu) {
            }
        });
    }

    /**
     * Copies the dialog window's current attributes and sets width and height to wrap content.
     * getWindow must not be null, which holds once the dialog has been shown.
     */
    private static void doKeepDialog(Dialog dialog) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Holds every view of the single row layout: the grid card with its cover and progress
     * overlay, and the list card with its image, texts, action button and bars. onBindViewHolder
     * and updateprogress toggle between them.
     */
    class BooksVH extends RecyclerView.ViewHolder {

        ImageView listWhiteBg, listTypeIcon, gridWhiteBg, bookImage, downloadImage, typeIcon, downloadIcon, coverArt;
        CardView cardView, cardViewList;
        TextView percentText, waitingText, actionButton, bookDetailButton, bookTitle, bookAuthor, gridTitle, percentageText, progressText, bookDescription;
        RelativeLayout progressLayout, cardLayout, cardTextLayout;
        ProgressBar gridProgressBar, listProgressBar, progress1, progress3;
        ProgressBar gridProcessingBar, listProcessingBar;

        public BooksVH(View cover_view, RecyclerOnItemClickListener listener) {
            super(cover_view);
            // Each new holder also stores its row view in the adapter's cover_view, so that field
            // always holds the most recently created row.
            BookshelfRecyclerGridAdapter.this.cover_view = cover_view;
            this.progressText = ((TextView) cover_view.findViewById(R.id.progress_text));
            this.percentageText = ((TextView) cover_view.findViewById(R.id.percentage_text));
            this.listWhiteBg = (ImageView) cover_view.findViewById(R.id.img_whiteBg);
            this.progress1 = (ProgressBar) cover_view.findViewById(R.id.progress1);
            this.progress3 = (ProgressBar) cover_view.findViewById(R.id.progress3);
            this.downloadImage = (ImageView) cover_view.findViewById(R.id.img_download);
            this.listTypeIcon = (ImageView) cover_view.findViewById(R.id.img_new);
            this.cardView = (CardView) cover_view.findViewById(R.id.card_view);
            this.cardViewList = (CardView) cover_view.findViewById(R.id.card_view_list);
            this.gridTitle = (TextView) cover_view.findViewById(R.id.textView3);
            this.bookTitle = (TextView) cover_view.findViewById(R.id.store_home_book_title);
            this.bookAuthor = (TextView) cover_view.findViewById(R.id.store_home_book_info_1);
            this.bookDescription = (TextView) cover_view.findViewById(R.id.store_home_book_desc);
            this.bookImage = (ImageView) cover_view.findViewById(R.id.store_home_body_book_image);
            this.actionButton = (TextView) cover_view.findViewById(R.id.rel_text_update);
            this.bookDetailButton = (TextView) cover_view.findViewById(R.id.rel_book_detail);
            RelativeLayout relbtn = (RelativeLayout) cover_view.findViewById(R.id.store_home_book_tap_text);

            this.gridWhiteBg = (ImageView) cover_view.findViewById(R.id.img_white_bg);
            this.coverArt = (ImageView) cover_view.findViewById(R.id.coverart);
            this.downloadIcon = (ImageView) cover_view.findViewById(R.id.download_icon);
            this.typeIcon = (ImageView) cover_view.findViewById(R.id.imageView);
            this.gridProgressBar = (ProgressBar) cover_view.findViewById(R.id.progressBar1);
            this.listProgressBar = (ProgressBar) cover_view.findViewById(R.id.list_progressbar);
            this.progressLayout = (RelativeLayout) cover_view.findViewById(R.id.relative_progress);
            this.cardLayout = (RelativeLayout) cover_view.findViewById(R.id.rel_card_view);
            this.cardTextLayout = (RelativeLayout) cover_view.findViewById(R.id.rel_card_view_text);
            this.percentText = (TextView) cover_view.findViewById(R.id.text_perc);
            this.waitingText = (TextView) cover_view.findViewById(R.id.text_waiting);
            this.gridProcessingBar = (ProgressBar) cover_view.findViewById(R.id.progressBar3);
            this.listProcessingBar = (ProgressBar) cover_view.findViewById(R.id.progressbar4);
        }

    }
}
