/*
 * Binds a page of catalogue books into one recycler row layout, which holds both a grid card and a
 * list card; a static flag picks which card is shown and the other is hidden. fetchData asks the
 * ServiceClient for a total count and for up to 20 items using the current offset, sort, keyword
 * and filter, reports an empty or normal state to the hosting CatalogRecylerviewActivity, and
 * rebinds every row, while additems appends the next page. Taps go through BookshelfListener,
 * which starts a download through BookDownloadService1, offers to cancel a waiting or downloading
 * book, or opens a downloaded book in a reader; long presses open a popup with details or delete.
 * Download callbacks store the book id and progress in fields and post messages to
 * RefreshListHandler, which repaints the holder recorded for that id in holdersById. The static
 * alselectedbooks, mapselectedbook, gridlayoutmode and sProgNum are shared by every instance of
 * the adapter.
 */
package com.zendanor.client.android.bookstore.catalog.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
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
import android.view.MenuInflater;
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
import com.zendanor.client.android.bookstore.reader.provider.BookmarksDAO;
import com.zendanor.bowker.android.reader.common.Utility;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.activity.BaseActivity;
import com.zendanor.client.android.bookstore.adapters.BaseAdapter;
import com.zendanor.client.android.bookstore.awsanalytics.AppNameScreenAnalytics;
import com.zendanor.client.android.bookstore.catalog.activity.CatalogBookinfoActivity;
import com.zendanor.client.android.bookstore.catalog.activity.CatalogRecylerviewActivity;
import com.zendanor.client.android.bookstore.paginationAdapters.BookshelfRecyclerGridAdapter;
import com.zendanor.client.android.bookstore.paginationAdapters.RecyclerOnItemClickListener;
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
import com.zendanor.ioffline.sdk.eservice.net.PersistentStorage;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.DateUtility;
import com.lexisnexis.lexread.R;
import com.squareup.picasso.Picasso;

import java.io.File;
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

/**
 * Adapter used for Catalog Recyclerview
 */
public class CatalogRecylerviewAdapter extends RecyclerView.Adapter<CatalogRecylerviewAdapter.BooksVH>
        implements  RecyclerOnItemClickListener , AdapterView.OnItemLongClickListener, BaseAdapter , BookFileDownloadListner{


    /**
     * Log tag for the download listener callbacks; most other log calls use their own literal
     * tags.
     */
    private static final String TAG = CatalogRecylerviewAdapter.class.getSimpleName();

    private static final int SORT_TYPE                          = 5;
    /**
     * Page size for every catalogue query: fetchData and additems each ask the client for at most
     * 20 items starting at an offset.
     */
    private static final int BOOKS_PER_PAGE                     = 20;
    /**
     * Minimum gap in milliseconds between two accepted taps or two accepted grid long presses. For
     * example, taps at 1000 ms and 1200 ms: 1200 - 1000 = 200 is below 300, so the second tap is
     * dropped.
     */
    private static final long CLICK_TIME_INTERVAL               = 300;


    /**
     * Result codes for isExpired. That method returns only NOT_EXPIRED, EXPIRED or NEARLY_EXPIRE.
     */
    public static final int NEW = -1;
    public static final int EXPIRED = 0;
    public static final int EXPIRED_TODAY = 1;
    public static final int NEARLY_EXPIRE = 3;
    public static final int NOT_EXPIRED = 4;

    /**
     * Ids of books the adapter treats as waiting or downloading. It is static, so it outlives any
     * one adapter and is shared by all of them. Binding adds an id when the stored status is 3 or
     * 5 and removes it when the status is 2. Cancel, delete and a failed space check also remove
     * the id, and onBookDownloadFinished clears the whole list once no download tasks remain.
     */
    public static ArrayList<String> alselectedbooks = new ArrayList<>();
    /**
     * Snapshot of each tracked book, keyed by id. Binding draws a tracked row from this snapshot's
     * status, not from the freshly loaded item, and updateprogress rewrites the snapshot to 3 or
     * 2. Keep it in step with alselectedbooks: binding calls get for every id found in the list
     * and uses the result without a null check.
     */
    public static HashMap<String, CatalogItem> mapselectedbook = new HashMap<String, CatalogItem>();
    /* Cover ad views keyed by item id */
    public Map<String, View> coverAdCollection;

    /**
     * what codes for RefreshListHandler messages: repaint observers, repaint progress, and finish
     * after download and unzip.
     */
    private static final int ACTION_REFRESH_VIEW = 0;
    private static final int ACTION_REFRESH_ANIMATION = 1;
    private static final int ACTION_REFRESH_ANIMATION_DOWNLOADED_UNZIPPED = 3;
    /**
     * Static, so updatelayoutmode switches every instance at once. True shows the grid card in
     * each row and false shows the list card. Binding, click handling and progress updates all
     * branch on it.
     */
    public static boolean gridlayoutmode                        = true;
    /**
     * The one progress percentage shown for downloads. Every row drawn as downloading shows this
     * same value, whichever book it belongs to. It is written by the download callbacks, read from
     * BookDownloadService1.bookdownlod_progress during binds, and reset to 0 on cancel or finish.
     */
    public static long sProgNum                                 = 0;

    public boolean makevisiablerecyler                          = false;
    /**
     * Observers registered through registerDataSetObserver. This is separate from RecyclerView's
     * own notify calls, and only the ACTION_REFRESH_VIEW message triggers it.
     */
    public final DataSetObservable dataObservable               = new DataSetObservable();

    private Context context;
    private ServiceClient client;

    private Activity activity;
    private int viewCount;
    private int pageColumnCount;
    private int pageItemCount;
    /**
     * Holder last bound or clicked for each tracked book id. It lets progress callbacks repaint a
     * row directly without a rebind. Binding and the download click add entries; cancel, a failed
     * space check and the -1 progress case remove them.
     */
    HashMap<String, BooksVH> holdersById                        = new HashMap<String, BooksVH>();


    private int totalCount;
    /**
     * Query state read by fetchData and additems. The sortBy and filterByCategory methods set it
     * before they call refreshPage.
     */
    private int currentPage                                     = 1;
    private int sortBy;

    private String keyword                                      = null;
    private String filter                                       = null;

    /**
     * The loaded catalogue page. It is null until the first fetchData, so getItemCount,
     * onBindViewHolder and additems require a refresh to have run first.
     */
    public List<CatalogItem> items;

    /**
     * Size of the page last loaded by fetchData, used by getLastPosition. additems does not update
     * it.
     */
    private int itemsCount;
    private int maxRowHeight                                    = -1;

    /**
     * Plain values returned by getItemId() and getConnectionId() until their setters replace them.
     */
    private String ItemId                                       = "itemId12";
    private String Connection                                   = "networkerror";
    /**
     * Start index that refreshPage passes to fetchData. setOffSet changes it and nothing else
     * does.
     */
    private int offset                                          = 0;
    /**
     * Book id that the next handler message repaints. The progress and finish callbacks write it
     * before they post, so a later callback replaces it before an earlier message is handled.
     */
    private String currentDownloadingID                         = null;
    /**
     * Items queued by the inner confirmation dialog in BookshelfListener. A book is added at most
     * once, and deleteDownloadedItem empties the list.
     */
    private List<CatalogItem> concurrentList;

    /**
     * Separate timestamps for tap and long-press debouncing. Both start at construction time, so a
     * tap or grid long press within 300 ms of creating the adapter is ignored.
     */
    private long mLastClickTime                                 = System.currentTimeMillis();
    private long mLastLongClickTime                             = System.currentTimeMillis();
    private List<ShelfItem> deleteList;
    /**
     * While true, download and cancel clicks stop early, and a downloaded book asks for delete
     * confirmation instead of opening.
     */
    private boolean deleteMode;
    /**
     * Item from the most recent bind. Each bind overwrites it, so clearbookdelete acts on whatever
     * row was drawn last.
     */
    CatalogItem currentItem;
    /**
     * Storage permissions required before a download or delete action. If any are missing, they
     * are requested with request code 77 and the tap is dropped.
     */
    private String[] permGroup = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private BooksVH recyclerviewitemholder;
    private String DownloadUrl;
    int permissionStatus;
    private GoogleVersionPreferences mGooglePreferences;
    protected SharedPreferences pendingDownloadPrefs;
    /**
     * Key and IV values read from pendingDownloadPrefs just before a downloaded PDF is opened,
     * then passed to the reader as extras.
     */
    private String key_string;
    private String iv_string;
    AppNameScreenAnalytics analytics;
    View currentView;
    public boolean isDeviceTimeSettingChanged;
    /**
     * Created in the constructor with Handler's no-argument constructor, so it uses the looper of
     * the thread that builds the adapter. Messages posted by the download callbacks are handled on
     * that thread.
     */
    public RefreshListHandler mRefreshListHandler;
    /**
     * Preference store holding the saved "Date" value that getComparedCurrentDate compares with
     * the clock.
     */
    PersistentStorage persistentStorage;

    /**
     * Stores its collaborators, then copies the download service's current progress into sProgNum
     * so rows bound before the next callback show it. init must run last because it uses
     * pageItemCount, pageColumnCount and client.
     */
    public CatalogRecylerviewAdapter(Activity activity, Context context, ServiceClient client, int pageItemCount,
                                     int pageColumnCount, int maxRowHeight,boolean gridlayoutmode,AppNameScreenAnalytics analytics) {

        this.activity = activity;
        this.client = client;
        this.context = context;
        this.pageColumnCount = pageColumnCount;
        this.pageItemCount = pageItemCount;
        this.maxRowHeight = maxRowHeight;
        this.mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
        // Per-book pending key and IV strings, keyed "<id>_<format>".
        this.pendingDownloadPrefs = context.getSharedPreferences("pending_download_url", Context.MODE_PRIVATE);
        this.persistentStorage = PersistentStorage.newInstance(context);
        mRefreshListHandler = new RefreshListHandler();
        sProgNum = BookDownloadService1.bookdownlod_progress;
        this.analytics=analytics;
        init();

    }
    /**
     * Seeds totalCount from the bookshelf count; fetchData later replaces it with the catalogue
     * count. viewCount uses integer division, so 20 items over 3 columns gives 6. A column count
     * of zero throws ArithmeticException.
     */
    private void init() {

        totalCount = client.getBookShelfItemsCount();
        viewCount = pageItemCount / pageColumnCount;
        this.concurrentList= new ArrayList<CatalogItem>();
        coverAdCollection = new HashMap<>();
    }

    public List<ShelfItem> getMarkedDeleteItems() {

        return deleteList;

    }

    public int getFirstPosition() {

        return 1;
    }

    /**
     * Counts the loaded page plus any pages appended by additems; items must already be set by
     * fetchData.
     */
    public int getItemCount() {

        return items.size();
    }

    /**
     * Each position is its own view type, so RecyclerView reuses a holder only for the position it
     * was created for. onCreateViewHolder ignores the type and inflates the same layout every
     * time.
     */
    @Override
    public int getItemViewType(int position) {

        return position;
    }

    /**
     * Assigns the static flag, so every adapter switches. Rows change only when they are bound
     * again; this method triggers no notify call.
     */
    public void updatelayoutmode(boolean  gridlayoutmode) {
        this.gridlayoutmode = gridlayoutmode;
    }

    public boolean getLayoutModeStatus(){
        return this.gridlayoutmode;
    }

    /**
     * Holds the widgets of both the grid card and the list card from one inflated layout. Binding
     * shows one card and hides the other, and progress callbacks reach these fields through
     * holdersById.
     */
    public class BooksVH extends RecyclerView.ViewHolder {
        ImageView cover;
        ImageView badge;
        RelativeLayout progressLayout;
        ProgressBar progressBar;
        ImageView downloadIcon;
        ImageView newIcon;
        ProgressBar listProgressBar;
        RelativeLayout cardLayout;
        RelativeLayout cardTextLayout;
        TextView percentText;
        TextView waitingText;

        CardView gridCard;
        CardView listCard;
        TextView gridTitle;
        TextView listTitle;
        ImageView downloadImage;
        TextView description;
        ImageView listCover;
        TextView actionText;
        RelativeLayout actionLayout;
        ProgressBar gridUnzipProgress;
        ProgressBar listUnzipProgress;
        TextView progressText;
        TextView percentageText;
        ImageView whiteBackground;
        ProgressBar progressOne;
        ProgressBar progressThree;

        public BooksVH(View view, RecyclerOnItemClickListener mOnItemClickListener) {

            super(view);

            // Stores the newest inflated row in the adapter's currentView field, which each new
            // holder overwrites.
            currentView = view;

            gridCard            = (CardView) itemView.findViewById(R.id.card_view);
            listCard            = (CardView) itemView.findViewById(R.id.card_view_list);
            gridTitle           = (TextView) itemView.findViewById(R.id.textView3);
            listTitle           = (TextView) itemView.findViewById(R.id.store_home_book_title);
            downloadImage       = (ImageView) itemView.findViewById(R.id.img_download);
            description         = (TextView) itemView.findViewById(R.id.store_home_book_info_1);
            listCover           = (ImageView) itemView.findViewById(R.id.store_home_body_book_image);
            actionText          = (TextView) itemView.findViewById(R.id.rel_text_update);
            actionLayout        = (RelativeLayout) itemView.findViewById(R.id.store_home_book_tap_text);
            gridUnzipProgress   = (ProgressBar) itemView.findViewById(R.id.progressBar3);
            listUnzipProgress   = (ProgressBar) itemView.findViewById(R.id.progressbar4);

            cover               = (ImageView) itemView.findViewById(R.id.coverart);
            badge               = (ImageView) itemView.findViewById(R.id.imageView);
            progressLayout      = (RelativeLayout) itemView.findViewById(R.id.relative_progress);
            progressBar         = (ProgressBar) itemView.findViewById(R.id.progressBar1);
            progressText        = (TextView) itemView.findViewById(R.id.progress_text);
            percentageText      = (TextView) itemView.findViewById(R.id.percentage_text);
            whiteBackground     = (ImageView) itemView.findViewById(R.id.img_whiteBg);
            progressOne         = (ProgressBar) itemView.findViewById(R.id.progress1);
            progressThree       = (ProgressBar) itemView.findViewById(R.id.progress3);

            downloadIcon        = (ImageView) itemView.findViewById(R.id.download_icon);
            newIcon             = (ImageView) itemView.findViewById(R.id.img_new);
            listProgressBar     = (ProgressBar) itemView.findViewById(R.id.list_progressbar);
            cardLayout          = (RelativeLayout) itemView.findViewById(R.id.rel_card_view);
            cardTextLayout      = (RelativeLayout) itemView.findViewById(R.id.rel_card_view_text);

            percentText         = (TextView)itemView.findViewById(R.id.text_perc);
            waitingText         =(TextView)itemView.findViewById(R.id.text_waiting);
        }
    }

    /**
     * Draws one row in two steps: it picks the grid or list card from gridlayoutmode, then
     * branches on the item's stored download status. A status of 3 or 5 registers the book in the
     * static tracking sets and in holdersById. A tracked row is then drawn from the snapshot in
     * mapselectedbook rather than from the fresh item, so progress that updateprogress records
     * shows until the next refresh. Finally it loads the cover with Picasso and attaches the click
     * listeners.
     */
    @Override
    public void onBindViewHolder(BooksVH mHolder, final int position) {

        final BooksVH holder = mHolder;
        // currentItem and item are the same object; the field copy is what clearbookdelete reads
        // later.
        currentItem = items.get(position);
        final CatalogItem item = items.get(position);
        int downloadStatus = currentItem.getDownloadStatus();


        // Sets a first guess for the badge. The grid branch below resets it and sets it again from
        // format and status.
        if(currentItem.isAudioBook()){
            holder.badge.setVisibility(View.VISIBLE);
            holder.badge.setImageResource(R.drawable.audio_icon);
        }else {
            holder.badge.setVisibility(View.GONE);
        }



        if( gridlayoutmode){


            holder.gridCard.setVisibility(View.VISIBLE);
            holder.cardLayout.setVisibility(View.VISIBLE);
            holder.cardTextLayout.setVisibility(View.VISIBLE);
            holder.listCard.setVisibility(View.GONE);

            // The cover's tag holds the book id. The long-press handler reads it back with
            // getTag().toString(), so the tag must be set before any long press.
            holder.cover.setTag(currentItem.getId());
            holder.downloadImage.setVisibility(View.GONE);
            holder.badge.setVisibility(View.GONE);
            holder.downloadIcon.setVisibility(View.GONE);

            holder.gridTitle.setVisibility(View.INVISIBLE);
            String shortTitleStr = currentItem.getShortTitle();

            // When the short title is null, the condition assigns the full name to shortTitleStr
            // and tests that instead. If both are null, the title keeps whatever text this holder
            // had before.
            if (shortTitleStr != null || (shortTitleStr = currentItem.getName()) != null) {
                holder.gridTitle.setText(Html.fromHtml(shortTitleStr));
            }

            // A format value of 2 gets the audio icon in grid mode, independent of isAudioBook.
            if(currentItem.getFormat()==2){
                holder.badge.setVisibility(View.VISIBLE);
                holder.badge.setImageResource(R.drawable.audio_icon);
            }else{
                holder.badge.setVisibility(View.GONE);
            }

            // The download icon appears only for a signed-in user when the status is 7.
            if (client.isSignedUp() && downloadStatus == 7) {
                holder.downloadIcon.setVisibility(View.VISIBLE);

            } else {
                holder.downloadIcon.setVisibility(View.GONE);

            }

            // Status 2 drops the id from alselectedbooks, so a finished book is no longer drawn as
            // tracked. The badge then shows the new icon first and the audio icon second.
            if (downloadStatus == 2)
            {
                holder.progressLayout.setVisibility(View.GONE);

                alselectedbooks.remove(currentItem.getId());
                if (currentItem.isNew()) {
                    holder.badge.setVisibility(View.VISIBLE);
                    holder.badge.setImageResource(R.drawable.new_icon);
                } else {
                    if (currentItem.isAudioBook()) {
                        holder.badge.setVisibility(View.VISIBLE);
                        holder.badge.setImageResource(R.drawable.audio_icon);
                    } else {
                        holder.badge.setVisibility(View.GONE);
                    }
                }
            } else {
                // Downloading or waiting books are tracked in the selection list
                if (downloadStatus == 3 || downloadStatus == 5) {
                    if (alselectedbooks.contains(currentItem.getId())) {
                        Log.e("adapter", "catalogadapter status book is in list");
                    } else {

                        Log.e("adapter", "catalogadapter status book is in not list");
                        alselectedbooks.add(currentItem.getId());
                        holdersById.put(currentItem.getId(), holder);
                        mapselectedbook.put(currentItem.getId(), currentItem);

                    }
                }

                // Draws tracked rows from the snapshot. For example, the item loads with status 5,
                // but updateprogress has set the snapshot to 3, so the row shows the downloading
                // label and the bar at sProgNum.
                if (alselectedbooks.contains(currentItem.getId())) {

                    CatalogItem currentlyupdating = mapselectedbook.get(currentItem.getId());
                    if (currentlyupdating.getDownloadStatus() == 3) {


                        holder.actionText.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.progressLayout.setVisibility(View.VISIBLE);
                        holder.progressBar.setProgress((int) sProgNum);
                        holder.percentText.setVisibility(View.VISIBLE);
                        holder.percentText.setText(sProgNum + "%");
                        holder.waitingText.setVisibility(View.VISIBLE);
                        holder.waitingText.setText(R.string.btn_downloading);
                        holdersById.put(currentItem.getId(), holder);
                        Log.e("adapter", "catalogadapter status downloading ");
                    } else if (currentlyupdating.getDownloadStatus() == 5) {
                        holder.actionText.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.progressLayout.setVisibility(View.VISIBLE);
                        holder.progressBar.setProgress(0);
                        holder.waitingText.setVisibility(View.VISIBLE);
                        holder.waitingText.setText(R.string.waiting);
                        holder.percentText.setVisibility(View.VISIBLE);
                        holder.percentText.setText("0%");
                        holdersById.put(currentItem.getId(), holder);
                        Log.e("adapter", "catalogadapter status waiting ");
                    } else if (currentlyupdating.getDownloadStatus() == 2) {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.progressBar.setProgress(0);
                        holder.percentText.setText("0%");
                        holder.percentText.setVisibility(View.GONE);
                        holder.waitingText.setVisibility(View.GONE);
                        holder.progressLayout.setVisibility(View.GONE);
                        mapselectedbook.remove(currentItem.getId());
                        holdersById.remove(currentItem.getId());
                        alselectedbooks.remove(currentItem.getId());

                        if (currentItem.isNew()) {
                            holder.badge.setVisibility(View.VISIBLE);
                            holder.badge.setImageResource(R.drawable.new_icon);
                        } else {
                            if (currentItem.isAudioBook()) {
                                holder.badge.setVisibility(View.VISIBLE);
                                holder.badge.setImageResource(R.drawable.audio_icon);
                                holder.actionText.setText(R.string.status_play);
                            } else {
                                holder.badge.setVisibility(View.GONE);


                            }
                        }
                        Log.e("adapter", "catalogadapter status STATUS_DOWNLOADED ");
                    } else {

                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.percentText.setVisibility(View.VISIBLE);
                        holder.waitingText.setVisibility(View.VISIBLE);
                        holder.waitingText.setVisibility(View.VISIBLE);
                        holder.waitingText.setText(R.string.waiting);
                        Log.e("adapter", "catalogadapter status something went wrong ");
                        if (currentItem.isAudioBook()) {
                            holder.badge.setVisibility(View.VISIBLE);
                            holder.badge.setImageResource(R.drawable.audio_icon);
                        } else {
                            holder.badge.setVisibility(View.GONE);

                        }
                    }

                } else if (downloadStatus == 0) {

                    holder.badge.setVisibility(View.GONE);
                    holder.downloadImage.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.percentText.setVisibility(View.GONE);
                    holder.waitingText.setVisibility(View.GONE);

                    holder.progressLayout.setVisibility(View.GONE);
                    Log.e("adapter", "catalogadapter status NOT_SUBSCRIBED ");
                    if (currentItem.getFormat() == 2) {
                        holder.badge.setVisibility(View.VISIBLE);
                        holder.badge.setImageResource(R.drawable.audio_icon);
                    } else {
                        holder.badge.setVisibility(View.GONE);


                    }
                } else if (downloadStatus == 7) {

                    holder.badge.setVisibility(View.GONE);
                    holder.downloadImage.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.percentText.setVisibility(View.GONE);
                    holder.waitingText.setVisibility(View.GONE);

                    holder.progressLayout.setVisibility(View.GONE);
                    if (currentItem.getFormat() == 2) {
                        holder.badge.setVisibility(View.VISIBLE);
                        holder.badge.setImageResource(R.drawable.audio_icon);
                    } else {
                        holder.badge.setVisibility(View.GONE);

                    }
                    Log.e("adapter", "catalogadapter status STATUS_SUBSCRIBED ");
                } else {
                    holder.badge.setVisibility(View.GONE);
                    holder.downloadImage.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.percentText.setVisibility(View.GONE);
                    holder.waitingText.setVisibility(View.GONE);
                    holder.progressLayout.setVisibility(View.GONE);
                    if (currentItem.getFormat() == 2) {
                        holder.badge.setVisibility(View.VISIBLE);
                        holder.badge.setImageResource(R.drawable.audio_icon);
                    } else {
                        holder.badge.setVisibility(View.GONE);
                    }
                }
            }

            // Prefers the medium image URI and falls back to the download URL. Picasso shows the
            // loading placeholder meanwhile and the no-download image if loading fails.
            if (currentItem.getMediumImageURI() != null) {
                Picasso.get()
                        .load(currentItem.getMediumImageURI())
                        .placeholder(R.drawable.coverart_load_anim)
                        .error(R.drawable.book_no_download_placeholder)
                        .into(holder.cover);
            } else {
                Picasso.get()
                        .load(currentItem.getMediumImageDownloadURL())
                        .placeholder(R.drawable.coverart_load_anim)
                        .error(R.drawable.book_no_download_placeholder)
                        .into(holder.cover);
            }

            holder.cover.setContentDescription(currentItem.getName());


            // A signed-out user's cover tap opens book info; a signed-in user's tap runs the
            // download, cancel or open action.
            if (!client.isSignedUp()) {

                holder.cover.setOnClickListener(new BookshelfListener(BookshelfListener.ACTION_BOOK_INFO, currentItem, holder));

            } else {
                holder.cover.setOnClickListener(new BookshelfListener(BookshelfListener.ACTION_DOWNLOAD, currentItem, holder));
            }
            holder.cover.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    String bookId = v.getTag().toString();
                    long currentTime = System.currentTimeMillis();
                    // Uses the same 300 ms guard as taps, but keeps its own time in
                    // mLastLongClickTime. A rejected press returns true, so the event is consumed.
                    // An accepted press also returns true, so the click listener does not fire
                    // when the finger lifts.
                    if (currentTime - mLastLongClickTime < CLICK_TIME_INTERVAL) {
                        Log.e("Fast", "fast tap restricted");
                        return true;
                    }
                    mLastLongClickTime = currentTime;
                    showPopupMenu(v, bookId, position);
                    return true;
                }
            });

        }else{
            holder.gridCard.setVisibility(View.GONE);
            holder.cardLayout.setVisibility(View.GONE);
            holder.cardTextLayout.setVisibility(View.GONE);
            holder.listCard.setVisibility(View.VISIBLE);
            holder.listCard.setTag(currentItem.getId());
            holder.whiteBackground.setVisibility(View.GONE);
            holder.actionLayout.setVisibility(View.GONE);
            holder.actionText.setVisibility(View.GONE);
            holder.listProgressBar.setVisibility(View.GONE);
            holder.progressText.setVisibility(View.GONE);
            holder.percentageText.setVisibility(View.GONE);

            // Unlike the grid cover, the list card's long press has no 300 ms guard, so each long
            // press opens the menu.
            holder.listCard.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {


                    String bookId = v.getTag().toString();
                    showPopupMenu(v, bookId, position);
                    return true;
                }
            });

            String shortTitleStr = currentItem.getShortTitle();

            if (shortTitleStr != null || (shortTitleStr = currentItem.getName()) != null) {
                holder.listTitle.setText(Html.fromHtml(shortTitleStr));
            }

            // A new and downloaded book gets the new icon; otherwise an audio book gets the audio
            // icon and the play label.
            if(currentItem.isNew() && downloadStatus == 2){
                holder.newIcon.setVisibility(View.VISIBLE);
                holder.newIcon.setImageResource(R.drawable.new_icon);
            }
            else {

                if(currentItem.isAudioBook()){
                    holder.newIcon.setVisibility(View.VISIBLE);
                    holder.newIcon.setImageResource(R.drawable.audio_icon);
                    holder.actionText.setText(R.string.status_play);
                }
                else
                holder.newIcon.setVisibility(View.GONE);

            }


            // Flattens the HTML description to one line. For example, " Line one \nLine two\n":
            // removing " \n" gives " Line oneLine two\n", removing "\n" gives " Line oneLine two",
            // and trim gives "Line oneLine two". Line breaks are removed without adding a space,
            // so the words run together.
            String desc=Html.fromHtml(currentItem.getDescription()).toString().replace(" \n","").replace("\n","");
            String trimmedString = desc.trim();
            String newText = trimmedString.replaceAll("^\\s+","");
            Log.e("DESCR",newText);

            holder.description.setText(newText);

            if (client.isSignedUp() && downloadStatus == 7) {
                holder.downloadIcon.setVisibility(View.VISIBLE);

            } else {
                holder.downloadIcon.setVisibility(View.GONE);

            }


            // A downloaded book shows the action bar. Signed-in users get the theme colours, and
            // other users get fixed green and white.
            if (downloadStatus == 2) {

                holder.actionText.setVisibility(View.VISIBLE);
                holder.actionLayout.setVisibility(View.VISIBLE);
                if (client.isSignedUp() && downloadStatus == 2) {
                    holder.actionLayout.setBackgroundColor(context.getResources().getColor(com.pdftron.pdf.tools.R.color.read_green));
                    holder.actionText.setTextColor(context.getResources().getColor(com.pdftron.pdf.tools.R.color.white));
                    holder.listProgressBar.setVisibility(View.GONE);
                } else {

                    holder.actionLayout.setBackgroundColor(Color.parseColor("#4CAF50"));
                    holder.actionText.setTextColor(Color.parseColor("#FFFFFF"));
                }
                holder.listProgressBar.setVisibility(View.GONE);

                alselectedbooks.remove(currentItem.getId());

                holder.downloadImage.setVisibility(View.GONE);
                // For a signed-in user and a new book, the label is play for audio and read
                // otherwise, and the new icon is shown. Otherwise non-audio books hide the icon
                // and audio books show the audio icon.
                if (currentItem.isNew() && client.isSignedUp()) {
                    if(currentItem.isAudioBook() && downloadStatus==2){

                        holder.actionText.setText(R.string.status_play);
                        holder.newIcon.setVisibility(View.VISIBLE);
                        holder.newIcon.setImageResource(R.drawable.new_icon);

                    }

                else if(downloadStatus==2){

                    holder.actionText.setText(R.string.btn_read);
                    holder.newIcon.setVisibility(View.VISIBLE);
                    holder.newIcon.setImageResource(R.drawable.new_icon);
                }

                } else if (!currentItem.isAudioBook() ) {
                    holder.newIcon.setVisibility(View.GONE);


                } else {

                    holder.newIcon.setVisibility(View.VISIBLE);
                    holder.newIcon.setImageResource(R.drawable.audio_icon);

                }

            } else {

                // Same registration as in grid mode: a waiting or downloading book not yet tracked
                // is added to the static sets and holdersById.
                if ((downloadStatus == 3 || downloadStatus == 5)
                        && !alselectedbooks.contains(currentItem.getId())) {
                    alselectedbooks.add(currentItem.getId());
                    holdersById.put(currentItem.getId(), holder);
                    mapselectedbook.put(currentItem.getId(), currentItem);
                }

                if (alselectedbooks.contains(currentItem.getId())) {
                    CatalogItem currentlyupdating = mapselectedbook.get(currentItem.getId());
                    // Snapshot status 3: the action bar turns black and reads downloading, and
                    // both bars and both percentage texts show the service's current progress.
                    if (currentlyupdating.getDownloadStatus() == 3) {

                        if (client.isSignedUp() && downloadStatus == 3) {
                            holder.actionLayout.setBackgroundColor(context.getResources().getColor(R.color.black));
                            holder.actionText.setTextColor(context.getResources().getColor(com.pdftron.pdf.tools.R.color.white));
                            holder.listProgressBar.setVisibility(View.GONE);
                            holder.progressText.setTextColor(context.getResources().getColor(com.pdftron.pdf.tools.R.color.white));
                        } else {
                            holder.actionLayout.setBackgroundColor(context.getResources().getColor(com.pdftron.pdf.tools.R.color.read_green));
                            holder.actionText.setTextColor(context.getResources().getColor(com.pdftron.pdf.tools.R.color.white));
                        }

                        holder.downloadImage.setVisibility(View.GONE);

                        holder.downloadIcon.setVisibility(View.GONE);
                        holder.progressThree.setVisibility(View.GONE);

                        String downloadingString = context.getResources().getString(R.string.btn_downloading);
                        holder.actionText.setText(downloadingString);
                        holder.actionLayout.setVisibility(View.VISIBLE);
                        holder.actionText.setVisibility(View.VISIBLE);

                        holder.progressText.setText(downloadingString);
                        holder.progressText.setVisibility(View.VISIBLE);
                        holder.listProgressBar.setVisibility(View.VISIBLE);
                        // Reads the service's progress value directly, so the row shows the latest
                        // percentage even before the next callback.
                        sProgNum = BookDownloadService1.bookdownlod_progress;
                        holder.listProgressBar.setProgress((int) sProgNum);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        sProgNum = BookDownloadService1.bookdownlod_progress;
                        holder.progressBar.setProgress((int) sProgNum);
                        holder.percentText.setVisibility(View.VISIBLE);
                        String progress2= sProgNum + "%";
                        holder.percentText.setText(progress2);
                        holder.percentageText.setVisibility(View.VISIBLE);
                        holder.percentageText.setText("" + progress2);
                        holder.whiteBackground.setVisibility(View.VISIBLE);
                        holdersById.put(currentItem.getId(), holder);

                    } else if (currentlyupdating.getDownloadStatus() == 5) {



                        if (client.isSignedUp() && downloadStatus == 5) {
                            holder.actionLayout.setBackgroundColor(context.getResources().getColor(R.color.black));
                            holder.actionText.setTextColor(context.getResources().getColor(com.pdftron.pdf.tools.R.color.white));
                            holder.listProgressBar.setVisibility(View.GONE);
                        } else {
                            holder.actionLayout.setBackgroundColor(context.getResources().getColor(com.pdftron.pdf.tools.R.color.read_green));
                            holder.actionText.setTextColor(context.getResources().getColor(com.pdftron.pdf.tools.R.color.white));
                        }


                        holder.downloadImage.setVisibility(View.GONE);
                        holder.downloadIcon.setVisibility(View.GONE);
                        holder.listProgressBar.setVisibility(View.VISIBLE);
                        holder.actionLayout.setVisibility(View.VISIBLE);
                        holder.actionText.setText(R.string.waiting);
                        holder.actionText.setVisibility(View.VISIBLE);
                        holder.progressText.setText(R.string.waiting);
                        holder.progressText.setVisibility(View.VISIBLE);
                        holder.actionLayout.setVisibility(View.VISIBLE);
                        holder.listProgressBar.setProgress(0);
                        holdersById.put(currentItem.getId(), holder);

                        Log.e("listview ", "book status waiting =" + downloadStatus + "with book id=" + currentItem.getId());
                        Log.e("listview", "book name "+currentItem.getShortTitle());
                    }else if (currentlyupdating.getDownloadStatus() == 2) {

                        if (client.isSignedUp() && downloadStatus == 2) {
                            holder.actionLayout.setBackgroundColor(context.getResources().getColor(com.pdftron.pdf.tools.R.color.read_green));
                            holder.actionText.setTextColor(context.getResources().getColor(com.pdftron.pdf.tools.R.color.white));
                            holder.listProgressBar.setVisibility(View.GONE);
                        } else {
                            holder.actionLayout.setBackgroundColor(context.getResources().getColor(com.pdftron.pdf.tools.R.color.read_green));
                            holder.actionText.setTextColor(context.getResources().getColor(com.pdftron.pdf.tools.R.color.white));
                        }

                        holder.actionText.setVisibility(View.VISIBLE);
                        holder.actionLayout.setVisibility(View.VISIBLE);
                        holder.actionLayout.setBackgroundColor(context.getResources().getColor(com.pdftron.pdf.tools.R.color.read_green));
                        holder.actionText.setTextColor(context.getResources().getColor(com.pdftron.pdf.tools.R.color.white));
                        holder.listProgressBar.setVisibility(View.GONE);
                        Log.e("listview ", "book status download =" + downloadStatus + " updated book="+currentlyupdating.getDownloadStatus()+"with book id=" + currentItem.getId());
                        Log.e("listview", "book name "+currentItem.getShortTitle());


                        if (currentlyupdating.isNew()&&client.isSignedUp() ) {
                            holder.newIcon.setVisibility(View.VISIBLE);
                            holder.newIcon.setImageResource(R.drawable.new_icon);


                            if(currentlyupdating.isAudioBook() ){


                                holder.actionText.setText(R.string.status_play);
                            }


                            else{



                                holder.actionText.setText(R.string.btn_read);
                            }

                        }
                        else if (client.isSignedUp() ) {


                            if(!(currentItem.isAudioBook() )){


                                holder.newIcon.setVisibility(View.GONE);

                            }
                            else{
                                holder.newIcon.setVisibility(View.VISIBLE);
                                holder.newIcon.setImageResource(R.drawable.audio_icon);

                            }

                        }
                    }
                    else {

                        Log.e("listview ", "book status unknown =" + downloadStatus + " updated book="+currentlyupdating.getDownloadStatus()+" with book id=" + currentItem.getId());
                        Log.e("listview", "book name "+currentItem.getShortTitle());
                        holder.actionText.setText(R.string.downloading);
                        holder.actionLayout.setVisibility(View.VISIBLE);
                        holder.actionText.setVisibility(View.VISIBLE);
                        holder.listProgressBar.setProgress((int) sProgNum);
                        holder.listProgressBar.setVisibility(View.VISIBLE);
                        Log.e("adapter", "catalogadapter listview status somthing went wrong ");


                    }
                } else {
                    // Untracked status 0 hides the action bar (INVISIBLE keeps its space) and
                    // every progress view.
                    if ( downloadStatus == 0) {



                        holder.actionText.setVisibility(View.INVISIBLE);
                        holder.actionLayout.setVisibility(View.INVISIBLE);
                        holder.actionText.setVisibility(View.INVISIBLE);
                        holder.listProgressBar.setVisibility(View.GONE);
                        holder.progressText.setVisibility(View.GONE);
                        holder.percentageText.setVisibility(View.GONE);
                        holder.progressOne.setVisibility(View.GONE);
                        holder.progressThree.setVisibility(View.GONE);
                        holder.whiteBackground.setVisibility(View.GONE);
                        holder.downloadImage.setVisibility(View.GONE);
                        Log.e("adapter", "catalogadapter listview status NOT_SUBSCRIBED ");

                    } else {
                        // Status 7 shows the download label on a black bar plus the download
                        // image.
                        if (downloadStatus == 7) {

                            if (client.isSignedUp() && downloadStatus == 7) {
                                holder.actionLayout.setBackgroundColor(context.getResources().getColor(R.color.black));
                                holder.actionText.setTextColor(context.getResources().getColor(com.pdftron.pdf.tools.R.color.white));
                                holder.listProgressBar.setVisibility(View.GONE);
                            } else {
                                holder.actionLayout.setBackgroundColor(context.getResources().getColor(com.pdftron.pdf.tools.R.color.read_green));
                                holder.actionText.setTextColor(context.getResources().getColor(com.pdftron.pdf.tools.R.color.white));
                            }
                            String downloadStr = context.getResources().getString(R.string.txt_download);

                            holder.actionText.setText(downloadStr);

                            holder.actionLayout.setBackgroundColor(context.getResources().getColor(R.color.black));
                            holder.actionText.setTextColor(context.getResources().getColor(com.pdftron.pdf.tools.R.color.white));


                            holder.downloadImage.setVisibility(View.VISIBLE);
                            holder.actionText.setVisibility(View.VISIBLE);

                            holder.actionLayout.setVisibility(View.VISIBLE);
                            holder.progressBar.setVisibility(View.GONE);
                            holder.percentText.setVisibility(View.GONE);
                            holder.waitingText.setVisibility(View.GONE);

                            holder.progressLayout.setVisibility(View.GONE);
                            if (currentItem.isAudioBook()) {
                                holder.badge.setVisibility(View.VISIBLE);
                                holder.badge.setImageResource(R.drawable.audio_icon);
                            } else {
                                holder.badge.setVisibility(View.GONE);


                            }
                        } else {
                            Log.v("@@@@@", "In listview else");
                            holder.downloadImage.setVisibility(View.GONE);
                        }

                        holder.listProgressBar.setVisibility(View.GONE);
                        // A video book replaces the action label with the video play text and
                        // hides the download image.
                        if (currentItem.isVideoBook()) {



                            String downloadStr = context.getResources().getString(R.string.statusvideo_play);

                            holder.actionText.setText(downloadStr);

                            holder.downloadImage.setVisibility(View.GONE);

                        }


                    }

                }
            }

            // Loads the list cover with the same URI fallback and placeholders as the grid cover.
            if (currentItem.getMediumImageURI() != null) {
                Picasso.get()
                        .load(currentItem.getMediumImageURI())
                        .placeholder(R.drawable.coverart_load_anim)
                        .error(R.drawable.book_no_download_placeholder)
                        .into(holder.listCover);
            } else {
                Picasso.get()
                        .load(currentItem.getMediumImageDownloadURL())
                        .placeholder(R.drawable.coverart_load_anim)
                        .error(R.drawable.book_no_download_placeholder)
                        .into(holder.listCover);
            }


            // Signed out: the whole list card opens book info and the action bar is hidden.
            if (!client.isSignedUp()) {
                holder.listCard.setOnClickListener(new BookshelfListener(BookshelfListener.ACTION_BOOK_INFO, currentItem, holder));
                holder.actionLayout.setVisibility(View.GONE);
                holder.listProgressBar.setVisibility(View.GONE);
                holder.actionText.setVisibility(View.INVISIBLE);
                holder.actionLayout.setVisibility(View.INVISIBLE);
                holder.actionText.setVisibility(View.INVISIBLE);
                Log.e("ListView", "ListView user not login");

            } else {

                // Showing the right action label according to book status
                if (client.isSignedUp()) {

                    if (currentItem.isAudioBook() && downloadStatus == 2) {
                        holder.actionText.setText(R.string.status_play);
                        }


                    else if (!(currentItem.isAudioBook())&& downloadStatus == 2  ) {

                        holder.actionText.setText(R.string.status_read);
                    }





                }
                // Signed in: the list cover opens book info, while the action bar runs the
                // download, cancel or open action.
                holder.listCover.setOnClickListener(new BookshelfListener(BookshelfListener.ACTION_BOOK_INFO, currentItem, holder));
                holder.actionLayout.setOnClickListener(new BookshelfListener(BookshelfListener.ACTION_DOWNLOAD, currentItem, holder));
                holder.listProgressBar.setVisibility(View.GONE);
                holder.progressOne.setVisibility(View.GONE);
                holder.progressThree.setVisibility(View.GONE);

                Log.e("ListView", "ListView user login");

            }
            // Also sets listeners on the grid cover, which stays hidden in list mode, so they take
            // effect only after a later grid bind.
            if (!client.isSignedUp()) {

                holder.cover.setOnClickListener(new BookshelfListener(BookshelfListener.ACTION_BOOK_INFO, currentItem, holder));
                holder.badge.setVisibility(View.GONE);

            } else {
                holder.cover.setOnClickListener(new BookshelfListener(BookshelfListener.ACTION_DOWNLOAD, currentItem, holder));
            }
        }




    }




    /**
     * Every row inflates the same combined layout whatever the view type. The adapter is passed as
     * the holder's click listener.
     */
    @Override
    public BooksVH onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookshelf_grid_item, parent, false);
        BooksVH ct = new BooksVH(view,this);
        return ct;
    }


    /**
     * Reloads the page at the current offset. Every sort, filter, cancel and delete path ends
     * here.
     */
    @Override
    public void refreshPage() {
        Log.d("refreshPage()ABR", "refreshingPage dataobservvable = " + dataObservable + "offset = " + offset);
        fetchData(offset);
    }

    /**
     * Replaces items with a new query result, asking the client for the total count and up to 20
     * items with the current sort, keyword and filter. It then tells the activity what to show: a
     * search gives code 1, or 0 with the empty-search text; a non-null BaseActivity.map gives 5,
     * or 0 with the empty-category text; anything else gives 1, or -1 with the empty-catalogue
     * text. The context must be a CatalogRecylerviewActivity, or the cast throws
     * ClassCastException.
     */
    private void fetchData(int offset) {


        items = new ArrayList<CatalogItem>();
        int totalcount=client.getCategoryCount(sortBy,keyword,filter);
        setTotalCount(totalcount);
        items = client.getCatalogs(offset, BOOKS_PER_PAGE,sortBy,keyword,filter);
        itemsCount = items.size();
        int count = itemsCount;
        if (keyword != null) {



            if (count == 0) {
                String info=context.getResources().getString(R.string.info_empty_serach);
                Log.e("count","count value is="+count);
                ((CatalogRecylerviewActivity) context).updateUI(0,info);
            } else {
                ((CatalogRecylerviewActivity) context).updateUI(1,"");
            }
            // Search analytics send the result count as a string, for example "0" when nothing
            // matched.
            HashMap param= new HashMap();
            param.put("totalSearchResults",""+itemsCount);
            param.put("searchKeyword",keyword);

            analytics.ClickEventWithAttr("Catalog","catalogSearchResult",param);
        } else if(BaseActivity.map !=null){



            if (count == 0) {
                String info=context.getResources().getString(R.string.info_empty_category);
                Log.e("count","count value is="+count);
                ((CatalogRecylerviewActivity) context).updateUI(0,info);
            } else {
                ((CatalogRecylerviewActivity) context).updateUI(5,"");
            }

        }else{
            if (count == 0) {
                String info=context.getResources().getString(R.string.info_empty_catalog);
                ((CatalogRecylerviewActivity) context).updateUI(-1,info);
            } else {
                ((CatalogRecylerviewActivity) context).updateUI(1,"");
            }
        }


        // Rebinds every row, because the whole list object was replaced.
        notifyDataSetChanged();
    }

    /**
     * Resets sorting to 0 and clears the search. Category 0 means no filter; any other category
     * filters by value.
     */
    public void filterByCategory(int category, String value) {

        sortBy = 0;
        keyword = null;
        if (category == 0)
            filter = null;
        else
            filter = value;

        refreshPage();
    }

    /**
     * Uses layoutstyle as the sort. Category 0 clears the filter, sets the static checkMenu flag
     * and restores the default toolbar; any other category filters by value and titles the toolbar
     * with the selected category name.
     */
    @Override
    public void filterByCategory(int category, String value, int layoutstyle) {
        sortBy = layoutstyle;
        keyword = null;
        if (category == 0) {
            filter = null;
            CatalogRecylerviewActivity.checkMenu=true;
            ((CatalogRecylerviewActivity) activity).initToolbar();
        }
        else {
            filter = value;
            CatalogRecylerviewActivity.checkMenu=false;
            ((CatalogRecylerviewActivity) activity).initToolbar(BaseActivity.selected_category_name);
            Log.e("category","selected category is "+value);
        }

        refreshPage();
    }

    /**
     * Reads the "format", "download_status" and "categories" lists from the map. With a format
     * list, it refreshes once per entry, so the last entry decides the filter; for example, [0, 1]
     * runs two queries and ends with filter equal to value. An empty map, or one without these
     * keys, runs no refresh, but sortBy and keyword have still changed.
     */
    public void filterByCategory(HashMap category, String value, int sortBy) {

        this.sortBy =  sortBy;
        keyword = null;

        if(!category.isEmpty()) {
            //... process the current format/status/categories HashMap;

            List<Integer> format = (List<Integer>) category.get("format");
            List<Integer> download_status = (List<Integer>) category.get("download_status");
            List<String> categories = (List<String>) category.get("categories");


            if(format!=null) {

                for (int i = 0; i < format.size(); i++) {
                    if (format.get(i).equals(0))
                        filter = null;
                    else
                        filter = value;

                    refreshPage();
                }
            }else if(download_status!=null||categories!=null){
                filter= value;
                refreshPage();
            }
        }

    }

    @Override
    public void sortBy(int sortBy, String keyword) {

        this.sortBy = sortBy;
        this.keyword = keyword;
        // A search (3) drops the filter, so it covers the whole catalogue. A value such as 4
        // matches none and leaves the previous filter in place.
        if (sortBy == 0 || sortBy == 3 || sortBy == 5 || sortBy == 6 || sortBy == 77)
            filter = null;
        // Values 1, 2, 20 and 21 set the fixed filter strings passed to the client query.
        if (sortBy == 1)
            filter = "one";
        if (sortBy == 2)
            filter = "two";
        if (sortBy == 20)
            filter = "three";
        if (sortBy == 21)
            filter = "four";

        refreshPage();
    }

    /**
     * Index just past the loaded page: offset 40 with 20 items gives 60. Rows appended by additems
     * are not counted.
     */
    public int getLastPosition() {

        return offset + itemsCount;
    }

    /**
     * A sortValue of 0 takes layoutstyle as the sort key, so (0, null, 5) sorts by 5 with no
     * filter. Values 1 and 2 also set a fixed toolbar title.
     */
    @Override
    public void sortBy(int sortValue, String query, int layoutstyle) {
        //checking for empty filter value passed

        if(sortValue == 0){
            this.sortBy = layoutstyle;
        }else{
            this.sortBy = sortValue;
        }
        this.keyword = query;
        // A value of 3, like 0, clears the filter and resets the toolbar. Values 20 and 21 change the
        // filter and the menu flag but leave the toolbar title alone.
        if (sortValue == 0 || sortValue == 3) {
            filter = null;

            CatalogRecylerviewActivity.checkMenu = true;
            ((CatalogRecylerviewActivity) activity).initToolbar();

        }
        if (sortValue == 1) {
            filter = "one";

            CatalogRecylerviewActivity.checkMenu=false;
            ((CatalogRecylerviewActivity) activity).initToolbar("Yet to download");
        }

        if (sortValue == 2) {
            filter = "two";

            CatalogRecylerviewActivity.checkMenu=false;
            ((CatalogRecylerviewActivity) activity).initToolbar("Downloaded");
        }
        if (sortValue == 20) {
            filter = "three";

            CatalogRecylerviewActivity.checkMenu=false;

        }
        if (sortValue == 21) {
            filter = "four";

            CatalogRecylerviewActivity.checkMenu=false;
        }


        refreshPage();
    }

    /**
     * Shows a dialog that only its OK button closes, then widens its window to wrap its content.
     */
    public void showAlert(String messageText, String title) {

        doKeepDialog(new AlertDialog.Builder(context)
                .setIcon(R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setMessage(messageText)
                .setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();

                    }
                })

                .setCancelable(false)
                .show());
    }
    /**
     * Asks for confirmation, then asks the download service to cancel. On success, the stored
     * status goes back to 7, the id leaves the tracking sets of this adapter and of
     * BookshelfRecyclerGridAdapter, and the row's progress views are hidden. refreshPage runs
     * whether or not the cancel succeeded.
     */
    public void cancelwaitingbooks(final CatalogItem item) {

        String message = context.getString(R.string.stop_download_confirmation_msg_prefix) + " '" + Html.fromHtml(item.getName())
                + "' " + context.getString(R.string.stop_download_confirmation_msg_suffix);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.alert));
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.txt_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int id) {


                                if (BookDownloadService1.cancelDownloading(item.getId())) {

                                    StorageFactory.getInstance(context).getStorage()
                                            .updateDownloadStatus(item.getId(), 7, 0,
                                                    null);
                                    alselectedbooks.remove(item.getId());
                                    mapselectedbook.remove(item.getId());
                                    BooksVH holder=holdersById.remove(item.getId());
                                    if (holder != null) {
                                    holder.progressLayout.setVisibility(View.GONE);
                                    holder.progressBar.setVisibility(View.GONE);
                                    holder.percentText.setVisibility(View.GONE);
                                    holder.waitingText.setVisibility(View.GONE);
                                    holder.badge.setVisibility(View.VISIBLE);
                                    sProgNum = 0;


                                    if(gridlayoutmode){
                                        analytics.catalogBookClickEvent("Catalog","bookDownloadCancle",holder.cover,item);
                                    }else {
                                        analytics.catalogBookClickEvent("Catalog","bookDownloadCancle",holder.listCard,item);
                                    }
                                    }


                                    try {
                                        BookshelfRecyclerGridAdapter.alselectedbooks.remove(item.getId());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        BookshelfRecyclerGridAdapter.mapselectedbook.remove(item.getId());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Log.e("canceldownloading", "no boosk to download");
                                }


                                refreshPage();
                            }
                        });
        builder.setNegativeButton(R.string.txt_cancle,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();

    }

    /**
     * Receives the dialog already shown, so the wrap-content size applies to the visible window;
     * the other attributes are copied unchanged.
     */
    private static void doKeepDialog(Dialog dialog) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }


    /**
     * Returns null for any id with no stored view. Each stored value must be a CoverAd, or the
     * cast throws ClassCastException.
     */
    @Override
    public CoverAd getCoverColl(String itemId) {
        return (CoverAd) coverAdCollection.get(itemId);
    }

    /**
     * Takes effect at the next refreshPage; additems ignores this field.
     */
    public void setOffSet(int offset) {
        this.offset = offset;
    }




    @Override
    public void moveNext() {

    }

    @Override
    public void movePrevious() {

    }

    /**
     * Recomputes rows per page with integer division: 20 items over 4 columns gives 5. A column
     * count of zero throws ArithmeticException.
     */
    @Override
    public void update(int pageItemCount, int colCount, int rowHeight) {
        this.pageColumnCount = colCount;
        this.pageItemCount = pageItemCount;
        this.maxRowHeight = rowHeight;
        viewCount = (pageItemCount / colCount);

    }

    @Override
    public void setCurrentPage(int position) {
        this.currentPage = position;

    }

    /**
     * Required by the BaseAdapter interface. Rows here come from onBindViewHolder, so this returns
     * no view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;

    }

    /**
     * Based on rows per page, not on the loaded items, so it can be false while items is empty.
     */
    @Override
    public boolean isEmpty() {
        return (viewCount == 0);
    }

    /**
     * Observers added here are notified only when RefreshListHandler handles ACTION_REFRESH_VIEW.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        Log.d("registerDataSetObserver", "adapter registered");
        dataObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        dataObservable.unregisterObserver(observer);
    }

    /**
     * Returns rows per page from init or update, not the number of loaded items.
     */
    @Override
    public int getCount() {

        return viewCount;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    /**
     * This signature also overrides RecyclerView's getItemId, so ids equal positions.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * Returns false, so the long-press event is not consumed here.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public String getItemId() {

        return ItemId;
    }

    @Override
    public void setItemId(String itemID) {
        this.ItemId = itemID;
    }

    @Override
    public String getConnectionId() {


        return Connection;
    }

    @Override
    public void setConnectionId(String connectionId) {
        this.Connection = connectionId;


    }

    /**
     * Total reported by the client in the last fetchData.
     */
    @Override
    public int getTotalItemsCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public void onItemClicked(View view, final int position) {
        notifyItemRemoved(position);

    }

    /**
     * Records the starting progress and posts a message that notifies the registered data
     * observers.
     */
    @Override
    public void onBookDownloadStart(int downloadStatus, long progress, String bookid) {
        Log.e(TAG, "Listener------Start " + bookid + " progress=" + progress + " already progress=" + sProgNum);
        sProgNum=progress;
        mRefreshListHandler.sendEmptyMessage(ACTION_REFRESH_VIEW);

    }

    /**
     * Records the finished id and posts the unzip-finished message, whose handler repaints the row
     * as done and refreshes. When no download tasks remain, it refreshes at once and clears the
     * whole tracking list. A finishing status of 5 marks the book new, and 99 resets its stored
     * status to 7. A final refresh picks up those stored changes.
     */
    @Override
    public void onBookDownloadFinished(int downloadStatus, int reasonStatus, String bookid) {
        Log.i(TAG, "Listener------Finished " + bookid);
        this.currentDownloadingID=bookid;
        Message msg1UnzipBroadcast =prepareBundle(bookid,100,0);
        mRefreshListHandler.sendEmptyMessage(ACTION_REFRESH_ANIMATION_DOWNLOADED_UNZIPPED);

        // A size of zero or less means the service has no queued or running tasks, so every
        // tracked id can be dropped.
        if (BookDownloadService1.concurrentHashMap_asynctask.size() <= 0) {
            refreshPage();
            try {

                sProgNum = 0;
                alselectedbooks.clear();
            } catch (Exception e) {
            }


        }

        Log.e(TAG, "Listener------Finished " + bookid + " progress=" + sProgNum);
        sProgNum=0;
        if (downloadStatus == 5) {
            updateReadStatus(bookid, 1);
        }

        if (downloadStatus == 99) {

            updateDownloadStatus(bookid);

        }


        refreshPage();
    }

    /**
     * Sets both the bookshelf record and the catalogue record of the book to status 7. Any
     * failure, such as a missing record, is printed and the method returns.
     */
    private void updateDownloadStatus(String DownloadstatusBookshelf) {
        try {
            Storage storage = StorageFactory.getInstance(context).getStorage();
            ShelfItem shelfItem = storage.getBookshelfItem(DownloadstatusBookshelf);
            shelfItem.setDownloadStatus(7);
            storage.updateBookshelfBook(shelfItem);
            CatalogItem catalogItem = storage.getCatalogBook(DownloadstatusBookshelf);
            catalogItem.setDownloadStatus(7);
            storage.updateCatlogBook(catalogItem);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the same new flag to both the bookshelf record and the catalogue record: 0 when a
     * book is opened or deleted, 1 after a finish with status 5. Failures are printed and
     * swallowed.
     */
    private void updateReadStatus(String newbookshelf, int newStatus) {
        try {
            Storage storage = StorageFactory.getInstance(context).getStorage();
            ShelfItem shelfItem = storage.getBookshelfItem(newbookshelf);
            shelfItem.setNew(newStatus);
            storage.updateBookshelfBook(shelfItem);
            CatalogItem catalogItem = storage.getCatalogBook(newbookshelf);
            catalogItem.setNew(newStatus);
            storage.updateCatlogBook(catalogItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs, on the UI thread; the row's state and the tracking sets are left as they were.
     */
    @Override
    public void onBookDownloadError(final String bookid, String errorMessage) {

        Log.i(TAG, "Listener------Error");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "onBookDownloadError------------ : " + bookid);
            }
        });

    }

    /**
     * Stores the id and percentage in fields, then posts a message whose handler calls
     * updateprogress with them. If a second callback arrives before that message is handled, the
     * message uses the second values.
     */
    @Override
    public void onProgressupdate(int downloadStatus, long progress, String bookid) {

        this.currentDownloadingID=bookid;
        sProgNum = progress;
        mRefreshListHandler.sendEmptyMessage(ACTION_REFRESH_ANIMATION);
    }

    @Override
    public void refreshAdapter() {
    }

    /**
     * Broadcasts the catalogue record of the book so a receiver can fetch its shelf image
     * configuration.
     */
    @Override
    public void downloadImageShelfConfigFile(String bookId) {

        Log.d("IMAGESHELF", "BookshelfAdapter bookId = " + bookId);
        CatalogItem book = client.getCatalogBook(bookId);
        Intent shelfIntent = new Intent("com.zendanor.ebindia.android.bookstore.downloadimageshelf");
        shelfIntent.putExtra("book.id", book);
        context.sendBroadcast(shelfIntent);
    }

    /**
     * On the UI thread: shows a toast, stops tracking the book, then resets its row for the
     * current layout. If no holder is recorded for the id, it returns before resetting sProgNum.
     */
    @Override
    public void fileSpaceNotAvailbale(int status, final ShelfItem item) {

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(context, R.string.space_check, Toast.LENGTH_LONG).show();
                currentDownloadingID=item.getId();
                alselectedbooks.remove(item.getId());
                mapselectedbook.remove(item.getId());

                BooksVH holder = holdersById.remove(item.getId());
                if(gridlayoutmode) {
                    if(holder==null){
                        return;
                    }
                    holder.progressLayout.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.percentText.setVisibility(View.GONE);
                    holder.waitingText.setVisibility(View.GONE);
                    holder.badge.setVisibility(View.VISIBLE);
                }else {
                    if(holder==null){
                        return;
                    }
                    holder.gridCard.setVisibility(View.GONE);
                    holder.listCard.setVisibility(View.VISIBLE);
                    holder.actionText.setText(R.string.txt_download);
                    holder.listProgressBar.setVisibility(View.GONE);

                }
                sProgNum=0;



            }
        });

    }

    @Override
    public void cancelwaitingbooksList(ArrayList waitingList) {

    }

    /**
     * Syncs online and offline bookmarks plus notes for PDFs, or bookmarks plus highlights for
     * EPUBs, off the main thread. Each group stops at its first exception, which is printed. Other
     * formats do nothing.
     */
    class syncbookdetails extends AsyncTask<ShelfItem, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(ShelfItem... params) {
            ShelfItem book = params[0];
            if (book.isPDF()) {
                try {
                    BookstoreClient.getInstance(activity).syncOnlineBookMarksPDF(book);
                    BookstoreClient.getInstance(activity).syncOfflineBookMarksPDF(book);
                    BookstoreClient.getInstance(activity).syncOnlineNotesPDF(book);
                    BookstoreClient.getInstance(activity).syncOfflineNotesPDF(book);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (book.isEPUB()) {
                try {

                    BookstoreClient.getInstance(activity).syncOnlineBookMarks(book);
                    BookstoreClient.getInstance(activity).syncOfflineBookMarks(book);
                    BookstoreClient.getInstance(activity).syncOnlineHighlights(book);
                    BookstoreClient.getInstance(activity).syncOfflineHighlights(book);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Appends the next page starting after the rows already loaded. For example, with 20 rows it
     * asks for offset 20 and, if 20 more come back, notifies an insert of positions 20 to 39.
     */
    public void additems() {
        int offset = items.size();
        List<CatalogItem> newitems = client.getCatalogs(offset, BOOKS_PER_PAGE,sortBy,keyword,filter);
        items.addAll(newitems);
        notifyItemRangeInserted(offset, newitems.size());

    }

    /**
     * Confirms, then deletes the book by id and marks it status 7 so it shows as downloadable
     * again. Ids containing "_" go to deletecpBook. EPUBs remove the folder under the per-user
     * book path, and PDFs remove the stored file path. A missing folder or null path still resets
     * the status.
     */
    private void bookdelete(final String bookId , int position) {
        final String ebooksPath = context.getExternalFilesDir(null).getPath() + File.separatorChar + "Android/data/com.lexisnexis.lexread/book";
        final int pos =position;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.alert_title));
        builder.setMessage(R.string.delete_book).setPositiveButton(context.getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        updateReadStatus(bookId, 0);
                        Storage storage = StorageFactory.getInstance(context).getStorage();

                        Log.e("position","selected posiiton="+pos);
                        // The book is looked up by bookId, so a list reload while the dialog is
                        // open does not change which book is deleted.
                        final CatalogItem book = storage.getCatalogitem(bookId);
                        if(book.getId().contains("_")){
                            alselectedbooks.remove(book.getId());
                            deletecpBook(book, true, storage);
                        } else if (book.isEPUB()) {

                            String uID = mGooglePreferences.getuId();

                            String bookFileLocation = ebooksPath + File.separatorChar + uID
                                    + File.separatorChar + book.getId()
                                    + File.separatorChar;

                            File myDir = new File(bookFileLocation);

                            // The folder is already gone, so only the stored status is reset.
                            if (!myDir.exists()) {
                                // book already deleted

                                try {
                                    storage.updateDownloadStatus(book.getId(), 7, 0, null);
                                    book.setDownloadStatus(7);
                                    book.setDownloadedFileLocation(null);
                                    alselectedbooks.remove(book.getId());
                                    refreshPage();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return;
                            }


                            // If the folder cannot be deleted, the method returns and the stored
                            // status stays as it was.
                            boolean dirDeleted = EPUBManager.getInstance().deleteDir(myDir);

                            if (dirDeleted) {
                                Log.e("Adapter", "File deleted::" + bookFileLocation);
                            } else {
                                return;
                            }

                            storage.updateDownloadStatus(book.getId(), 7, 0, null);
                            alselectedbooks.remove(book.getId());
                            refreshPage();
                        } else if (book.isPDF()) {

                            String path = book.getDownloadedFileLocation();
                            Log.e("file path","path="+path);
                            if(path!=null){
                                BookstoreClient.deleteFiles(path);
                                storage.updateDownloadStatus(book.getId(), 7, 0, null);
                                book.setDownloadStatus(7);
                                book.setDownloadedFileLocation(null);
                                alselectedbooks.remove(book.getId());
                                refreshPage();

                            }else{
                                try {
                                    storage.updateDownloadStatus(book.getId(), 7, 0, null);
                                    book.setDownloadStatus(7);
                                    book.setDownloadedFileLocation(null);
                                    alselectedbooks.remove(book.getId());
                                    refreshPage();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Acts on the item bound last, not on a chosen one.
     */
    private void clearbookdelete() {
        alselectedbooks.remove(currentItem.getId());
        mapselectedbook.remove(currentItem.getId());
    }

    /**
     * Empties concurrentList, then walks the loaded items, checking for statuses 2 and 6. An error
     * on one item is printed and the loop moves on to the next.
     */
    public void deleteDownloadedItem(){

        concurrentList.clear();
        for(int i=0;i<items.size();i++){
            try {
                CatalogItem item= items.get(i);
                if(item.getDownloadStatus()==2||item.getDownloadStatus()==6){

                    ArrayList downloadedbooks=new ArrayList();
                    downloadedbooks.add(item.getId());

                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Clears the new flag, asks the client to delete the files, broadcasts a UI refresh for the
     * id, then drops the book's bookmarks. The first exception stops the remaining steps and is
     * printed.
     */
    public void deleteDownloadedBook(CatalogItem bookItem, boolean isFromStore) {
        try {
            updateReadStatus(bookItem.getId(), 0);
            client.deleteBook(bookItem.getId(), bookItem.getDownloadedFileLocation(), isFromStore);
            Intent refreshUIIntent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
            refreshUIIntent.putExtra("item", bookItem.getId());
            context.sendBroadcast(refreshUIIntent);

            deleteIndividualBookmarkDatabase(bookItem.getId());
            bookItem.isPDF();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The DAO must be opened before the delete and is closed afterwards.
     */
    public void deleteIndividualBookmarkDatabase(String parentid){


        BookmarksDAO bookmarksDAO  = new BookmarksDAO(context);
        bookmarksDAO.open();
        bookmarksDAO.deleteBookmark(parentid);
        bookmarksDAO.close();
    }


    /**
     * Like the delete dialog's path, but uses the cp user id for the EPUB folder and also removes
     * the bookshelf record. Afterwards it always drops bookmarks, rebuilds the options menu and
     * updates the activity, each of the last two in its own try.
     */
    public void deletecpBook(CatalogItem book,boolean isFromStore,Storage storage)  {
        final String ebooksPath = context.getExternalFilesDir(null).getPath() + File.separatorChar + "Android/data/com.lexisnexis.lexread/book";
        String uID ="";
        try {
        if (book.isEPUB()) {
            uID = mGooglePreferences.getcpUid();

            String bookFileLocation = ebooksPath + File.separatorChar + uID
                    + File.separatorChar + book.getId()
                    + File.separatorChar;

            File myDir = new File(bookFileLocation);

            if (!myDir.exists()) {
                // book already deleted

                try {
                    storage.updateDownloadStatus(book.getId(), 7, 0, null);
                    book.setDownloadStatus(7);
                    book.setDownloadedFileLocation(null);
                    storage.deleteBookshelfBook(book.getId());
                    alselectedbooks.remove(book.getId());
                    refreshPage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (EPUBManager.getInstance().deleteDir(myDir)) {
                Log.e("Adapter", "File deleted::" + bookFileLocation);

                storage.updateDownloadStatus(book.getId(), 7, 0, null);
                storage.deleteBookshelfBook(book.getId());
                alselectedbooks.remove(book.getId());
                refreshPage();
            }
        } else if (book.isPDF()) {

            String path = book.getDownloadedFileLocation();
            Log.e("file path","path="+path);
            if(path!=null){
                BookstoreClient.deleteFiles(path);
                storage.updateDownloadStatus(book.getId(), 7, 0, null);
                book.setDownloadStatus(7);
                book.setDownloadedFileLocation(null);
                storage.deleteBookshelfBook(book.getId());
                alselectedbooks.remove(book.getId());
                refreshPage();
            }
            else {
                try {
                    storage.updateDownloadStatus(book.getId(),7, 0, null);
                    book.setDownloadStatus(7);
                    book.setDownloadedFileLocation(null);
                    alselectedbooks.remove(book.getId());
                    storage.deleteBookshelfBook(book.getId());
                    refreshPage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
            deleteIndividualBookmarkDatabase(book.getId());
        try {

            activity.invalidateOptionsMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ((CatalogRecylerviewActivity) activity).UpdateInfoUI(false,"");
        } catch (Exception e) {
            e.printStackTrace();
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On OK, deletes the downloaded files and refreshes the page; Cancel only closes the dialog.
     */
    public void showAlertMessage(String messageText, String title, final CatalogItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(messageText)
                .setCancelable(false)
                .setPositiveButton(R.string.txt_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                deleteDownloadedBook(item, false);
                                Intent refreshUIIntent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
                                refreshUIIntent.putExtra("item", item.getId());
                                context.sendBroadcast(refreshUIIntent);
                                refreshPage();
                            }
                        });
        builder.setNegativeButton(R.string.txt_cancle,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Passes a ShelfItem where a CatalogItem is expected, so ShelfItem must be assignable to
     * CatalogItem. Here the delete uses isFromStore true.
     */
    public void showAlertMessageError(String messageText, String title, final ShelfItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(messageText)
                .setCancelable(false)
                .setNegativeButton(R.string.txt_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                deleteDownloadedBook(item, true);
                            }
                        });
        builder.create().show();
    }

    /**
     * Each listener binds one action and one item at bind time. The download action replaces the
     * item with the stored record when tapped.
     */
    class BookshelfListener implements View.OnClickListener {

        public static final int ACTION_DELETE = 0;
        public static final int ACTION_DOWNLOAD = 1;
        public static final int ACTION_BOOK_INFO = 2;
        private CatalogItem item;
        private int action;
        BooksVH holder;


        public BookshelfListener(int action, CatalogItem item, BooksVH holder) {
            this.item = item;
            this.action = action;
            this.holder = holder;

        }

        /**
         * mLastClickTime belongs to the adapter, so a tap on one book also blocks taps on any
         * other book for 300 ms.
         */
        @Override
        public void onClick(View v) {


            long currentTime = System.currentTimeMillis();
            if (currentTime - mLastClickTime < CLICK_TIME_INTERVAL) {
                Log.e("Fast", "fast tap restricted");
                return;
            }
            mLastClickTime = currentTime;
            checkdownload(v);
        }

        /**
         * Book info opens the details screen. Download runs on the stored status: 7, 8 or 6 starts
         * a download, 5 offers to cancel a queued task, 3 offers to stop the running download, and
         * 2 opens the book. Any exception stops the action and is printed.
         */
        private void checkdownload(View view) {
            if (this.action == ACTION_BOOK_INFO) {
                if (Logger.isDebugLevel())
                    Logger.debug(BookshelfListener.class, " Show Bookinfo ");

                permissionStatus = ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.READ_EXTERNAL_STORAGE);

                if(gridlayoutmode){
                    analytics.catalogBookClickEvent("Catalog","bookInfoClick",this.holder.cover,this.item);
                }else {
                    analytics.catalogBookClickEvent("Catalog","bookInfoClick",this.holder.actionLayout,this.item);
                }

                final Intent intent = new Intent(activity, CatalogBookinfoActivity.class);
                intent.putExtra("extracatalog", this.item);
                activity.startActivity(intent);
            } else if (this.action == ACTION_DELETE) {
                if (!Utility.hasPermissions(context, permGroup)) {
                    ActivityCompat.requestPermissions(activity, permGroup, 77);
                    return;
                }
                if (Logger.isDebugLevel()) {
                    View view1=view;
                    int position= view1.getId();
                    Logger.debug(BookshelfListener.class, " Sending Bookself Item delete Intent =" + position);

                }

            } else if (this.action == ACTION_DOWNLOAD) {

                // Without storage permission, it requests it and drops the tap; the user must tap
                // again after granting.
                if (!Utility.hasPermissions(context, permGroup)) {
                    ActivityCompat.requestPermissions(activity, permGroup, 77);
                    return;
                }

                try {
                    final Storage storage = StorageFactory.getInstance(context).getStorage();

                    permissionStatus = ContextCompat.checkSelfPermission(activity,
                            Manifest.permission.READ_EXTERNAL_STORAGE);


                    // Reloads the stored record, so the status checked is the current one rather
                    // than the one from bind time.
                    this.item = storage.getBookshelfItem(this.item.getId());


                    if (item.getDownloadStatus() == 7 || item.getDownloadStatus() == 8 || item.getDownloadStatus() == 6 ) {
                        if(gridlayoutmode){
                            analytics.catalogBookClickEvent("Catalog","bookDownloadClick",this.holder.cover,this.item);
                        }else {
                            analytics.catalogBookClickEvent("Catalog","bookDownloadClick",this.holder.actionLayout,this.item);
                        }

                        if (deleteMode)
                            return;

                        Logger.debug(getClass(), " Sending Bookself Item  file download Intent =" + view.getId());

                        // Offline: shows an alert and changes no state.
                        if (!isOnline()) {

                            String messagne = context.getResources().getString(R.string.network_not_available);
                            String titile = context.getResources().getString(R.string.network);

                            showAlert(messagne, titile);
                            return;
                        }

                        ShelfItem bookItem =storage.getBookshelfItem(this.item.getId());
                        new Intent("com.zendanor.ebindia.android.bookstore.downloadbook").putExtra("book.id", bookItem);

                        // Hands the record to the service, then marks the row as waiting at once
                        // so the user sees feedback before the service starts.
                        BookDownloadService1.updateBookItem(bookItem);
                        alselectedbooks.add(this.item.getId());

                        if(gridlayoutmode) {
                            holder.progressBar.setVisibility(View.VISIBLE);
                            holder.progressBar.setProgress(0);
                            holder.percentText.setVisibility(View.VISIBLE);
                            holder.percentText.setText("0%");
                            holder.waitingText.setVisibility(View.VISIBLE);
                            holder.progressLayout.setVisibility(View.VISIBLE);
                            holder.badge.setVisibility(View.GONE);
                        }else{
                            holder.actionText.setText(context.getResources().getString(R.string.waiting));
                            holder.downloadImage.setVisibility(View.GONE);
                            holder.downloadIcon.setVisibility(View.GONE);
                            holder.progressText.setVisibility(View.VISIBLE);
                            holder.listProgressBar.setVisibility(View.VISIBLE);

                            sProgNum=BookDownloadService1.bookdownlod_progress;
                            holder.listProgressBar.setProgress((int) sProgNum);
                            holder.progressBar.setVisibility(View.VISIBLE);

                            sProgNum=BookDownloadService1.bookdownlod_progress;
                            holder.progressBar.setProgress((int) sProgNum);
                            holder.percentText.setVisibility(View.VISIBLE);
                            String progress= sProgNum + "%";
                            holder.percentText.setText(progress);
                            holder.percentageText.setVisibility(View.VISIBLE);
                             holder.percentageText.setText("" + progress);
                            holder.whiteBackground.setVisibility(View.VISIBLE);
                        }
                       if (item.isAudioBook()) {
                            holder.badge.setVisibility(View.VISIBLE);
                            holder.downloadImage.setVisibility(View.GONE);
                            holder.badge.setImageResource(R.drawable.audio_icon);
                        } else {
                           holder.badge.setVisibility(View.GONE);

                        }

                        // Records the holder, stores status 5 in memory and storage, and saves the
                        // snapshot, so the next bind draws the row as waiting.
                        holdersById.put(this.item.getId(), holder);
                        item.setDownloadStatus(5);

                        storage.updateDownloadStatus(item.getId(), 5, 0, null);
                        mapselectedbook.put(this.item.getId(), item);

                        // Starts the download service with the book id as its only extra.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent serviceIntent = new Intent(activity,BookDownloadService1.class);
                                serviceIntent.putExtra("bookId", item.getId() );
                                activity.startService(serviceIntent);
                            }
                        });

                        // Runs the bookmark sync on the thread pool, so several books can sync in
                        // parallel.
                        try {
                            syncbookdetails task = new syncbookdetails();
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bookItem);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (item.getDownloadStatus() == 5) {
                        if (deleteMode)
                            return;

                        Log.e("status", "Status is waiting");
                        if (BookDownloadService1.concurrentHashMap_asynctask != null) {
                            Log.e("contains the key", "key is contains " + BookDownloadService1.concurrentHashMap_asynctask.containsKey(item.getId()));
                            // Offers to cancel only when the service holds a task for this id;
                            // otherwise the tap does nothing.
                            if (BookDownloadService1.concurrentHashMap_asynctask.containsKey(item.getId())) {
                                String info = context.getString(R.string.stop_download_confirmation_msg_prefix) + " '" + Html.fromHtml(item.getName())
                                        + "' " + context.getString(R.string.stop_download_confirmation_msg_suffix);
                                   cancelwaitingbooks(this.item);
                            }
                        }

                    } else if (item.getDownloadStatus() == 3) {
                        if (deleteMode)
                            return;

                        Log.e("status", "Status is Downloading");
                        if (isOnline()) {
                            String info = context.getString(R.string.stop_download_confirmation_msg_prefix) + " '" + Html.fromHtml(item.getName())
                                    + "' " + context.getString(R.string.stop_download_confirmation_msg_suffix);
                            showStop(info, context.getResources().getString(R.string.alert), this.item);
                        } else {

                            String messagne = context.getResources().getString(R.string.network_not_available);
                            String titile = context.getResources().getString(R.string.network);

                            showAlert(messagne, titile);
                            return;
                        }
                    } else if (item.getDownloadStatus() == 2) {

                        // Key and IV of a pending download are stored as "...@key@iv"
                        key_string = null;
                        iv_string = null;
                        if (pendingDownloadPrefs.contains(item.getId() + "_" + item.getFormat())) {
                            // The stored value must split into at least three parts on '@'. With
                            // fewer parts, ArrayIndexOutOfBoundsException is thrown, the outer
                            // catch swallows it and the book does not open. When this id has no
                            // entry, key_string and iv_string stay null.
                            String pendingValue = pendingDownloadPrefs.getString(item.getId() + "_" + item.getFormat(), "");
                            key_string = pendingValue.split("@")[1];
                            iv_string = pendingValue.split("@")[2];
                        }

                        if(gridlayoutmode){
                            analytics.catalogBookClickEvent("Catalog","readBookClick",this.holder.cover,this.item);
                        }else {
                            analytics.catalogBookClickEvent("Catalog","readBookClick",this.holder.actionLayout,this.item);
                        }

                        // Opening a new book clears its new flag in both records.
                        if (item.isNew()) {
                            updateReadStatus(item.getId(), 0);
                        }
                        downloadImageShelfConfigFile(item.getId());

                        // In delete mode, asks to delete. Otherwise it opens the reader with a
                        // file URI and extras for id, path, name, key, IV and the encryption key
                        // from the shelf record. A null file location makes the File constructor
                        // throw NullPointerException, which the outer catch prints.
                        if (item.isPDF()) {


                            if (deleteMode) {
                                String info = context.getString(R.string.delete_confirmation_msg_prefix) + " '" + item.getName()
                                        + "' " + context.getString(R.string.delete_confirmation_msg_suffix);
                                CatalogRecylerviewAdapter.this.showAlertMessage(info, context.getString(R.string.confirm), this.item);

                            } else {
                                    Bundle bundle = new Bundle();

                                    Uri path = Uri.fromFile(new File(item.getDownloadedFileLocation()));

                                    Intent i = new Intent(Intent.ACTION_VIEW, path);
                                    i.setClass(context, PDFTronMainActivity.class);
                                    i.putExtras(new Bundle());
                                    i.putExtra("ReaderConstants.BOOK_ID", this.item.getId());
                                    i.putExtra("filepathbsa", item.getDownloadedFileLocation());
                                    i.putExtra("book-name", item.getName());

                                    i.putExtras(bundle);
                                    i.putExtra("iv_string", iv_string);

                                    ShelfItem bkobject = client.getShelfItem(item.getId());
                                    i.putExtra("BK_string", bkobject.getEncKey());
                                    i.putExtra("key_string", key_string);
                                    context.startActivity(i);


                            }
                        } else if (item.isEPUB()) {

                            if (deleteMode) {
                                String info = context.getString(R.string.delete_confirmation_msg_prefix) + " '" + item.getName()
                                        + "' " + context.getString(R.string.delete_confirmation_msg_suffix);
                                CatalogRecylerviewAdapter.this.showAlertMessage(info, context.getString(R.string.confirm), this.item);
                            } else {

                                String info = context.getResources().getString(
                                        R.string.opening_book);
                                Toast.makeText(context, info,
                                        Toast.LENGTH_LONG).show();

                                // REORDER_TO_FRONT brings an existing reader activity forward
                                // instead of stacking a new one.
                                Intent i = new Intent();
                                i.setClass(context, ReaderActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                i.putExtra("com.zendanor.ebindia.android.bookstore.reader.catalog", item.getId());
                                i.putExtra("app.bookid", item.getId());
                                i.putExtra("app.mybookshelfitem", this.item);
                                context.startActivity(i);
                            }
                        } else {
                            String info = context.getResources().getString(
                                    R.string.file_not_supported);
                            Toast.makeText(context, info,
                                    Toast.LENGTH_SHORT).show();
                        }


                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }


            }


        }

        /**
         * On OK, adds the item to concurrentList if absent and broadcasts a download request
         * carrying it.
         */
        public void showAlertMessage(String messageText, String title, final View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(messageText)
                    .setCancelable(false)
                    .setPositiveButton(R.string.txt_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    if (!concurrentList.contains(item)) {
                                        concurrentList.add(item);
                                    }

                                    Intent downloadIntent = new Intent("com.zendanor.ebindia.android.bookstore.downloadbook");
                                    downloadIntent.putExtra("book.id",
                                            item);
                                    context.sendBroadcast(downloadIntent);
                                    dialog.dismiss();
                                }

                            });
            builder.setNegativeButton(R.string.txt_cancle,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }

        /**
         * OK has no handler of its own, so the dialog only closes.
         */
        public void showAlertMessage(String messageText, String title) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(messageText)
                    .setCancelable(false)
                    .setPositiveButton(R.string.txt_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
            builder.create().show();
        }
    }

    /**
     * Like cancelwaitingbooks, but the storage update and cleanup share one try, so an exception
     * skips the rest of the cleanup. The page is refreshed either way.
     */
    public void showStop(String messageText, String title, final CatalogItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(messageText)
                .setCancelable(false)
                .setPositiveButton(R.string.txt_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int id) {


                                if (BookDownloadService1.cancelDownloading(item.getId())) {
                                    try {
                                        StorageFactory.getInstance(context).getStorage()
                                                .updateDownloadStatus(item.getId(), 7, 0,
                                                        null);
                                        alselectedbooks.remove(item.getId());
                                        mapselectedbook.remove(item.getId());
                                        try {
                                            BookshelfRecyclerGridAdapter.alselectedbooks.remove(item.getId());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            BookshelfRecyclerGridAdapter.mapselectedbook.remove(item.getId());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        BooksVH holder= holdersById.remove(item.getId());

                                        if(holder!=null) {
                                        if(gridlayoutmode){
                                            analytics.catalogBookClickEvent("Catalog","bookDownloadCancle",holder.cover,item);
                                        }else {
                                            analytics.catalogBookClickEvent("Catalog","bookDownloadCancle",holder.listCard,item);
                                        }


                                            holder.progressLayout.setVisibility(View.GONE);
                                            holder.progressBar.setVisibility(View.GONE);
                                            holder.percentText.setVisibility(View.GONE);
                                            holder.waitingText.setVisibility(View.GONE);
                                            holder.badge.setVisibility(View.VISIBLE);
                                            sProgNum = 0;
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Log.e("downloading", "no books to downloads");
                                }
                                refreshPage();
                            }
                        });
        builder.setNegativeButton(R.string.txt_cancle,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Without an end date, the book counts as NOT_EXPIRED. Otherwise DateUtility.findExpired
     * compares the later of the clock and the saved date with the end date: 0 maps to EXPIRED, 3
     * maps to NEARLY_EXPIRE, and any other value leaves NOT_EXPIRED.
     */
    public Integer isExpired(ShelfItem shelfItem) throws ParseException {

        int isexpired = NOT_EXPIRED;
        if (shelfItem.getSubscriptionEndDate() != null) {
            Date currentDate = getComparedCurrentDate();
            Date subEndDate = DateUtility
                    .formateDate(shelfItem.getSubscriptionEndDate());


            String currentDateString=String.valueOf(currentDate);
            Logger.debug(CatalogRecylerviewAdapter.class, "comparedDate::"+currentDateString);

            String subEndDateString=String.valueOf(subEndDate);
            String dateString=shelfItem.getSubscriptionEndDate();
            Logger.debug(CatalogRecylerviewAdapter.class, "subEndDate::"+subEndDateString+"::"+dateString);
            Integer isMinus = DateUtility.findExpired(currentDate,
                    subEndDate);

            if (isMinus.compareTo(Integer.valueOf(0)) == 0) {
                // Subscription Expired case
                isexpired = EXPIRED;

            } else if (isMinus.compareTo(Integer.valueOf(3)) == 0) {
                isexpired = NEARLY_EXPIRE;
            }

        }


        return isexpired;
    }
    /**
     * Formats the clock and parses it back, dropping seconds, so both dates have minute precision.
     * Returns whichever is later, the clock or the saved "Date" value, so setting the clock back
     * still compares against the saved time. If either string fails to parse, it returns null.
     */
    private Date getComparedCurrentDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy|HH:mm|z");
        String currentDateTimeString = sdf.format(Calendar.getInstance().getTime());
        String savedDateString = persistentStorage.createPreference("uuid").getString("Date","");

        try {
            Date parsedCurrentDate = sdf.parse(currentDateTimeString);
            Date parsedSavedDate = sdf.parse(savedDateString);
            if(parsedCurrentDate.compareTo(parsedSavedDate)>0){
                return parsedCurrentDate;
            }

            return parsedSavedDate;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }
    /**
     * Does nothing while no holder is recorded. It then looks up the holder for bookid; a missing
     * holder throws NullPointerException, which the outer catch prints. "100" swaps the bar for
     * the unzip spinner, sets the snapshot to 2 and tells an open detail screen. "-1" ends the
     * row's progress and forgets the holder. Any other value, such as "42", sets the bar and marks
     * the snapshot 3.
     */
    public void updateprogress(String progress, String bookid) {

        try {


            if (holdersById.size() > 0) {



                if(gridlayoutmode){

                    Log.e(TAG,"catalog adapter progress Update in update method "+progress);
                    recyclerviewitemholder = holdersById.get(bookid);
                    recyclerviewitemholder.progressBar.setProgress(Integer.parseInt(progress));
                    recyclerviewitemholder.percentText.setVisibility(View.VISIBLE);
                    // The percentage text shows sProgNum rather than the progress argument; the
                    // handler passes the same value, except in the "-1" case.
                    recyclerviewitemholder.percentText.setText(sProgNum + "%");
                    recyclerviewitemholder.waitingText.setVisibility(View.VISIBLE);
                    String downloadingStr = context.getResources().getString(R.string.btn_downloading);
                    recyclerviewitemholder.waitingText.setText(downloadingStr);
                    if (progress.equals("100")) {

                        recyclerviewitemholder.progressBar.setVisibility(View.GONE);
                        recyclerviewitemholder.progressBar.setProgress(0);
                        recyclerviewitemholder.percentText.setVisibility(View.GONE);
                        recyclerviewitemholder.gridUnzipProgress.setVisibility(View.VISIBLE);
                        CatalogItem currentlyupdating = mapselectedbook.get(bookid);
                        currentlyupdating.setDownloadStatus(2);
                        mapselectedbook.put(bookid,currentlyupdating);
                        if(CatalogBookinfoActivity.catalog_detail_activity_state==true) {
                            Intent intent = new Intent("book_detail_activity_download");
                            intent.putExtra("status", "2");
                            intent.putExtra("bookid", bookid);
                            context.sendBroadcast(intent);
                        }

                    } else if (progress.equals("-1")) {

                        recyclerviewitemholder.progressBar.setVisibility(View.GONE);
                        recyclerviewitemholder.progressBar.setProgress(0);
                        recyclerviewitemholder.progressLayout.setVisibility(View.GONE);
                        recyclerviewitemholder.percentText.setVisibility(View.GONE);
                        recyclerviewitemholder.gridUnzipProgress.setVisibility(View.GONE);
                        holdersById.remove(bookid);

                    } else {

                        CatalogItem currentlyupdating = mapselectedbook.get(bookid);
                        currentlyupdating.setDownloadStatus(3);
                        mapselectedbook.put(bookid, currentlyupdating);

                    }
                }else{

                    // In list mode, it first redraws the whole downloading state, then applies the
                    // same three cases as the grid branch.
                    recyclerviewitemholder = holdersById.get(bookid);
                    {
                        recyclerviewitemholder.downloadImage.setVisibility(View.GONE);
                        recyclerviewitemholder.downloadIcon.setVisibility(View.GONE);
                        recyclerviewitemholder.progressThree.setVisibility(View.GONE);
                        String downloadingString = context.getResources().getString(R.string.btn_downloading);
                        recyclerviewitemholder.actionText.setText(downloadingString);

                        recyclerviewitemholder.actionLayout.setVisibility(View.VISIBLE);
                        recyclerviewitemholder.actionText.setVisibility(View.VISIBLE);
                        recyclerviewitemholder.progressText.setText(downloadingString);
                        recyclerviewitemholder.progressText.setVisibility(View.VISIBLE);
                        recyclerviewitemholder.listProgressBar.setVisibility(View.VISIBLE);
                        recyclerviewitemholder.progressOne.setVisibility(View.VISIBLE);
                        recyclerviewitemholder.progressOne.setProgress(Integer.parseInt(progress));
                        recyclerviewitemholder.progressBar.setVisibility(View.VISIBLE);
                        sProgNum = BookDownloadService1.bookdownlod_progress;
                        recyclerviewitemholder.progressBar.setProgress(Integer.parseInt(progress));
                        recyclerviewitemholder.percentText.setVisibility(View.VISIBLE);
                        String bookDownloadProgress = sProgNum + "%";
                        recyclerviewitemholder.percentText.setText(bookDownloadProgress);
                        recyclerviewitemholder.percentageText.setVisibility(View.VISIBLE);
                        recyclerviewitemholder.percentageText.setText("" + progress);
                        recyclerviewitemholder.whiteBackground.setVisibility(View.VISIBLE);

                        recyclerviewitemholder.gridCard.setVisibility(View.GONE);
                        recyclerviewitemholder.listCard.setVisibility(View.VISIBLE);
                        recyclerviewitemholder.listProgressBar.setVisibility(View.VISIBLE);
                        recyclerviewitemholder.listProgressBar.setProgress(Integer.parseInt(progress));



                    }



                    if (progress.equals("100")) {

                        try {
                            recyclerviewitemholder.listProgressBar.setProgress(0);
                            recyclerviewitemholder.listProgressBar.setVisibility(View.GONE);
                            recyclerviewitemholder.listUnzipProgress.setVisibility(View.VISIBLE);
                            holdersById.put(bookid, recyclerviewitemholder);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        CatalogItem currentlyupdating = mapselectedbook.get(bookid);
                        currentlyupdating.setDownloadStatus(2);
                        mapselectedbook.put(bookid,currentlyupdating);

                        if(CatalogBookinfoActivity.catalog_detail_activity_state==true) {
                            Intent intent = new Intent("book_detail_activity_download");
                            intent.putExtra("status", "2");
                            intent.putExtra("bookid", bookid);

                            context.sendBroadcast(intent);
                        }

                    } else if (progress.equals("-1")) {

                        // In list mode, the finished case turns the action bar into a green read
                        // button.
                        recyclerviewitemholder.actionText.setText(context.getResources().getString(R.string.btn_read));
                        recyclerviewitemholder.actionLayout.setBackgroundColor(context.getResources().getColor(com.pdftron.pdf.tools.R.color.read_green));
                        recyclerviewitemholder.actionText.setTextColor(context.getResources().getColor(com.pdftron.pdf.tools.R.color.white));
                        recyclerviewitemholder.listUnzipProgress.setVisibility(View.GONE);

                        holdersById.remove(bookid);
                        holdersById.remove(bookid);

                    } else {

                        CatalogItem currentlyupdating = mapselectedbook.get(bookid);
                        currentlyupdating.setDownloadStatus(3);
                        mapselectedbook.put(bookid, currentlyupdating);
                    }

                }

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the book from storage by id. A signed-in user with a downloaded book (status 2) gets
     * the bookshelf popup menu; every other case gets the details menu. All three paths force
     * icons and attach the same click handler.
     */
    private void showPopupMenu(View view,final String bookId, final int position) {
        CatalogItem item = StorageFactory.getInstance(context).getStorage().getCatalogitem(bookId);
        if (client.isSignedUp()) {
            if(item.getDownloadStatus()==2) {
                PopupMenu popup = new PopupMenu(context, view, Gravity.CENTER);

                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.bookshelf_popupmenu, popup.getMenu());
              popup.setOnMenuItemClickListener(new MyMenuItemClickListener(bookId, position));
                setForceShowIcon(popup);
                popup.show();
            }else {
                PopupMenu popup = new PopupMenu(context, view, Gravity.CENTER);

                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.bookshelf_details_popupmenu, popup.getMenu());
               popup.setOnMenuItemClickListener(new MyMenuItemClickListener(bookId, position));
                setForceShowIcon(popup);
                popup.show();

            }
        }else{

            PopupMenu popup = new PopupMenu(context, view, Gravity.CENTER);

            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.bookshelf_details_popupmenu, popup.getMenu());
          popup.setOnMenuItemClickListener(new MyMenuItemClickListener(bookId, position));
            setForceShowIcon(popup);
            popup.show();
        }

    }
    /**
     * Uses reflection to find the popup's declared "mPopup" field and call setForceShowIcon(true)
     * on its helper. Only fields declared on the runtime class are searched. Any Throwable is
     * printed, and the menu then shows without icons.
     */
    public void setForceShowIcon(PopupMenu popupMenu) {
        try {
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
        /**
         * Builds the menu and shows it in a popup anchored to the view, forcing icons directly
         * without reflection.
         */
        private void createMenu(int menuRes, View view, MenuBuilder.Callback callback) {
        final Context context = view.getContext();

        MenuBuilder menu = new NavigationMenu(context);
        menu.setCallback(callback);

        SupportMenuInflater inflater = new SupportMenuInflater(context);
        inflater.inflate(menuRes, menu);

        MenuPopupHelper menuHelper = new MenuPopupHelper(context, menu, view);
        menuHelper.setForceShowIcon(true);
        menuHelper.show();


    }

    /**
     * The callback consumes every selection without acting on it.
     */
    private void initMenu(View view) {
        createMenu(R.menu.bookshelf_popupmenu, view, new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                item.getItemId();
                return true;
            }

            @Override
            public void onMenuModeChange(MenuBuilder menu) {
            }
        });
    }

    /**
     * Details opens the book info screen. Delete opens the confirmation dialog, and its analytics
     * event is logged right away, before the user answers.
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        String bookId;
        int position;
        public MyMenuItemClickListener(String bookId , int position) {
            this.bookId = bookId;
            this.position = position;
        }



        @Override
        public boolean onMenuItemClick(MenuItem item) {

            CatalogItem catalogitem;
            HashMap<String, String> param = new HashMap<>();
            switch (item.getItemId()) {
                case R.id.details:

                    Storage storage = StorageFactory.getInstance(context).getStorage();
                    catalogitem = storage.getCatalogitem(bookId);
                    final Intent intent = new Intent(activity, CatalogBookinfoActivity.class);
                    intent.putExtra("extracatalog", catalogitem);
                    activity.startActivity(intent);

                    param.put("selectOption", context.getResources().getString(R.string.menu_details));
                    analytics.catalogBookMenuClickEvent("Catalog","bookLongPress",item,catalogitem,param);

                    return true;
                case R.id.delete:

                    Storage storages = StorageFactory.getInstance(context).getStorage();
                    catalogitem = storages.getCatalogitem(bookId);
                    bookdelete(bookId, position);

                    param.put("selectOption", context.getResources().getString(R.string.menu_book_delete));
                    analytics.catalogBookMenuClickEvent("Catalog","bookLongPress",item,catalogitem,param);

                    return true;
            }
                return false;
            }

    }


    /**
     * Maps each message code to its update: refresh observers, repaint progress for the current
     * id, or end progress with "-1" and reload the page.
     */
    public class RefreshListHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_REFRESH_VIEW:
                    dataObservable.notifyChanged();
                    break;
                case ACTION_REFRESH_ANIMATION:
                    updateprogress("" + sProgNum, currentDownloadingID);
                    break;
                case ACTION_REFRESH_ANIMATION_DOWNLOADED_UNZIPPED:
                    Log.e(TAG,"Listener ACTION_REFRESH_ANIMATION_DOWNLOADED_UNZIPPED");
                    updateprogress("-1", currentDownloadingID);
                    refreshPage();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }


    /**
     * Connected or connecting both count as online. A missing service or any exception counts as
     * offline.
     */
    boolean isOnline() {


        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();;
        }
        return false;
    }

    /**
     * Builds a message carrying bookid and progress in its bundle. It is only returned; the caller
     * decides whether to send it.
     */
    private Message prepareBundle(String bookid,long progress,int what){


        Message msg1 = mRefreshListHandler.obtainMessage();

        Bundle b = new Bundle();
        b.putCharSequence("bookid", bookid);
        b.putLong("progress",progress);
        msg1.what = what;
        msg1.setData(b);

        return msg1;


    }
}
