/*
 * Shows the articles of one journal issue in a grid and lets the user sync them or queue them all
 * for download. onCreate reads the journal, issue and title extras, builds the toolbar and views,
 * then loadArticles either shows the stored articles at once or first fetches them through the
 * service client on a background task. Download work runs in ArticleDownloadService, and its
 * progress, missing-URL and lost-connection events come back as local broadcasts. Their receivers
 * are registered in onStart and unregistered in onStop. Handlers that touch articleListingAdapter
 * assume setRecyclerViewAdapter has already created it.
 */
package com.zendanor.ebindia.android.journal.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.impl.SqliteStorageImpl;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ebindia.android.journal.R;
import com.zendanor.ebindia.android.journal.adapter.ArticleListingAdapter;
import com.zendanor.ebindia.android.journal.util.ConnectionCheck;
import com.zendanor.ebindia.android.journal.webservice.download.ArticleDownloadService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class IPCArticleListingActivity extends AppCompatActivity {

    /**
     * Log tag used by the lifecycle methods.
     */
    public static final String TAG = "ArticleListingActivity";
    public static final int GRID_SPACE = 8;
    /**
     * Column counts that setRecyclerViewAdapter picks from the screen size class and orientation;
     * small and normal screens use GRID_SPAN_PHONES_LAND in both orientations.
     */
    public static final int GRID_SPAN_PHONES = 1;
    public static final int GRID_SPAN_10_INCH_PORTRAIT = 2;
    public static final int GRID_SPAN_10_INCH_LANDSCAPE = 3;
    public static final int GRID_SPAN_7_INCH_PORTRAIT = 2;
    public static final int GRID_SPAN_7_INCH_LANDSCAPE = 3;
    public static final int GRID_SPAN_PHONES_LAND = 1;

    private String mJournalId;
    private String mIssueId;
    private String mUserId;
    private RecyclerView recyclerView;
    private String issue_title;
    private ServiceClient client;
    private RelativeLayout rvContainer, errorMsgContainer;
    private TextView errorMsg, issueTitle, browseJournal, downloadAll, articlesTitle;
    private AlertDialog dialog, connectionlostalert, urlnotfountalert;
    private RefreshArticleReceiver refreshReceiver;
    private ArticleListingAdapter articleListingAdapter;
    private Context mContext;
    private UrlnotFoundReceiver urlnotReceiver;
    private CollapsingToolbarLayout collapsingToolbar;
    private com.google.android.material.appbar.AppBarLayout appBarLayout;
    private Toolbar toolbar;
    /**
     * Static so ConnectionCheck snackbars can be anchored to it from the nested receivers and
     * listeners; it is reassigned each time initViews runs.
     */
    public static CoordinatorLayout coordinatorLayout;
    IntentFilter connectionFilter;
    /**
     * System receiver for connectivity changes, registered in initViews and unregistered in
     * onDestroy.
     */
    public ConnectionCheck connectionCheck;
    private SharedPreferences mRatingPreferences;
    private Connectionchange connectionchange;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A boolean resource locks this screen to portrait on configurations that set it.
        if (getResources().getBoolean(R.bool.portrait_only_journal)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_ipc_article_listing);
        refreshReceiver = new RefreshArticleReceiver();
        urlnotReceiver = new UrlnotFoundReceiver();
        connectionchange = new Connectionchange();
        // Kept so dialogs, tasks and receivers built inside anonymous or inner classes can refer
        // to this activity as a Context.
        mContext = this;
        mJournalId = getIntent().getStringExtra("JOURNAL_ID");
        // The issue id drives every storage query, sync and adapter in this screen; it is null if
        // the launching intent did not supply it.
        mIssueId = getIntent().getStringExtra("issueId");
        issue_title = getIntent().getStringExtra("IssueName");

        client = BookstoreClient.getInstance(this);
        mUserId = client.getUserId();
        // Holds the firstrun flag and the nextRatingTime string read and written by
        // checkRatingTimeStamp.
        mRatingPreferences = getSharedPreferences("ratingPref", MODE_PRIVATE);
        initToolbar();
        // initViews must run before setUpToolbarOptions, because browseJournal is only found
        // there.
        initViews();
        setUpToolbarOptions();
        // Last, because it may call setRecyclerViewAdapter, which needs recyclerView from
        // initViews.
        loadArticles();
    }

    /**
     * records the next rating time on the first run, otherwise shows the stored one
     */
    public void checkRatingTimeStamp() {
        // A missing key defaults to true, so a fresh install counts as the first run.
        boolean firstrun = mRatingPreferences.getBoolean("firstrun", true);
        String nextrun = "", default_rating_time = "";
        if (firstrun) {
            Toast.makeText(mContext, "Time recorded", Toast.LENGTH_LONG).show();
            SharedPreferences.Editor editor = mRatingPreferences.edit();
            editor.putBoolean("firstrun", false);
            Calendar settime = Calendar.getInstance();
            settime.setTime(new Date());
            // The stored time is 30 days after the moment of the call, written as day/month/year,
            // e.g. a call on the 1st of a 31-day month stores the 31st.
            settime.add(Calendar.DATE, 30);
            Date rating_time = settime.getTime();
            SimpleDateFormat sdf_formate = new SimpleDateFormat("dd/MM/yyyy");
            default_rating_time = sdf_formate.format(rating_time);
            editor.putString("nextRatingTime", default_rating_time);
            editor.apply();
        } else {
            // If the key is missing the toast shows this empty string.
            default_rating_time = "";
            nextrun = mRatingPreferences.getString("nextRatingTime", default_rating_time);
            Toast.makeText(mContext, nextrun, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * initialise the toolbar
     */
    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The platform title is hidden because the issue name is shown in the two TextViews
            // set below.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeAsUpIndicator(R.drawable.journal_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        articlesTitle = findViewById(R.id.collapsing_title);
        issueTitle = findViewById(R.id.issue_title);
        articlesTitle.setText(issue_title);
        issueTitle.setText(issue_title);
        setCollapsingToolbarLayout();
    }

    /**
     * Sync click: online runs SyncArticles to refetch the issue's articles; offline shows the
     * connection snackbar.
     */
    private void articleSync() {
        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (ConnectionCheck.isOnline) {
                    new SyncArticles().execute();
                } else if (ConnectionCheck.snackbar == null || !ConnectionCheck.snackbar.isShown()) {
                    ConnectionCheck.customSnackbar(null, coordinatorLayout, 2);
                }
            }
        });
    }

    /**
     * Assigned in initViews before articleSync attaches its listener.
     */
    ImageView syncButton;

    /**
     * initialise the view variables
     */
    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        rvContainer = (RelativeLayout) findViewById(R.id.rv_container);
        errorMsgContainer = (RelativeLayout) findViewById(R.id.error_msg_container);
        errorMsg = (TextView) findViewById(R.id.error_msg);
        browseJournal = (TextView) findViewById(R.id.browseJournal);
        downloadAll = (TextView) findViewById(R.id.downloadAll);
        syncButton = (ImageView) findViewById(R.id.imv_sync);
        // Found before ConnectionCheck is built, since it is the snackbar anchor passed in.
        coordinatorLayout = findViewById(R.id.content);

        connectionCheck = new ConnectionCheck(null,
                coordinatorLayout, 2);
        connectionFilter = new IntentFilter();
        connectionFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // This receiver stays registered from creation until onDestroy(), which unregisters it.
        registerReceiver(connectionCheck, connectionFilter);
        // Click listeners are attached only after every view they use has been found.
        downloadAll();
        articleSync();
    }

    private void loadArticles() {
        SqliteStorageImpl storage = new SqliteStorageImpl(mContext);
        //query the stored articles of the issue
        List<ShelfItem> list = storage.getArticlesBasedOnIssueId(mIssueId, mContext);
        // A null or empty list both mean nothing is stored: getArticles fetches first and builds
        // the adapter in its onPostExecute; otherwise the adapter is built at once.
        if (list != null) {
            if (list.size() <= 0) {
                // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
                // waiting in the serial queue.
                new getArticles().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                setRecyclerViewAdapter();
            }
        } else {
            new getArticles().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * initialise the toolbar listener
     */
    private void setUpToolbarOptions() {
        browseJournal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Browse Journal closes this screen and returns to whatever launched it.
                finish();

            }
        });
    }

    /**
     * expand collapsing toolbar
     */
    private void setCollapsingToolbarLayout() {
        appBarLayout = (com.google.android.material.appbar.AppBarLayout) findViewById(R.id.appBarLayout);
        // Starts with the collapsing header fully open.
        appBarLayout.setExpanded(true);
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Null when the articles were never loaded; broadcasts are not received while stopped, so
        // this refresh is the catch-up on return.
        if (articleListingAdapter != null) {
            articleListingAdapter.refreshPage();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e(TAG, "onStart method");
        // Local receivers live only between onStart and onStop, so progress and error events are
        // handled only while the screen is visible.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("article_downloading"));
        LocalBroadcastManager.getInstance(this).registerReceiver(urlnotReceiver, new IntentFilter("article_urlnot_found"));
        LocalBroadcastManager.getInstance(this).registerReceiver(connectionchange, new IntentFilter("article_no_connection"));
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume method");
    }


    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "onPause method");
    }


    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG, "onStop method");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(urlnotReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(connectionchange);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the system receiver registered in initViews before the activity goes away.
        if (connectionCheck != null) unregisterReceiver(connectionCheck);
        super.onDestroy();
        Log.e(TAG, "on Destory method");
    }

    /* select all the articles for
    * Download*/
    private void downloadAll() {
        // Download All: when online, queues each listed article whose stored status is not 2, 3 or
        // 5; when offline, shows the snackbar instead.
        downloadAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final List<ShelfItem> alselectedbooks = new ArrayList<>();

                if (ConnectionCheck.isOnline) {
                    // Example: four items with statuses 0, 2, 5 and 1 queue two downloads, the
                    // first and the last.
                    for (int i = 0; i < articleListingAdapter.getItemCount(); i++) {
                        ArticleListingAdapter.ArticleListingViewHolder holder = (ArticleListingAdapter.ArticleListingViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
                        try {
                            CatalogItem item = articleListingAdapter.getItem(i);
                            // A storage object is opened per item to read its current status.
                            SqliteStorageImpl database = new SqliteStorageImpl(mContext);
                            // A missing record or any failure inside this block is caught below
                            // and only that item is skipped.
                            final ShelfItem arl = database.getArticleItem(item.getId());
                            if (arl.getDownloadStatus() != 2 && arl.getDownloadStatus() != 3 && arl.getDownloadStatus() != 5) {
                                alselectedbooks.add(arl);
                                // Status 5 is written to storage before the service starts, so a
                                // second tap skips this item.
                                arl.setDownloadStatus(5);
                                database.updateDownloadStatus(arl.getId(), arl.getDownloadStatus(), 0, null);
                                // start the download service for the article
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        Intent intent = new Intent(mContext,
                                                ArticleDownloadService.class);
                                        intent.putExtra("bookId", arl.getId());
                                        startService(intent);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // With nothing queued the user gets an explanatory alert; otherwise the list
                    // is refreshed to show the new states.
                    if (alselectedbooks.size() <= 0) {
                        noArticleForDownload();
                    } else {
                        articleListingAdapter.refreshPage();
                    }
                } else if (ConnectionCheck.snackbar == null || !ConnectionCheck.snackbar.isShown()) {
                    ConnectionCheck.customSnackbar(null, coordinatorLayout, 2);
                }
            }
        });
    }

    private void noArticleForDownload() {
        //Default Alert Dialog
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle(R.string.alert_title);
        alertDialog.setMessage(R.string.no_article_for_download);
        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog dialog_ = alertDialog.create();

        // The dialog was just created, so this check always passes and it is shown.
        if (!dialog_.isShowing()) {
            dialog_.show();
            // Applied after show; the dialog can then only be closed with the OK button or back
            // key.
            dialog_.setCanceledOnTouchOutside(false);
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishes on the toolbar up arrow but still passes the event to the superclass.
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Manual sync: a blocking progress dialog while the issue's article details are fetched again,
     * then a list refresh.
     */
    class SyncArticles extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(mContext, null,
                    getResources().getString(R.string.bookshelfSync_notification));
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Exceptions are swallowed so onPostExecute still runs and the dialog is always
                // dismissed.
                client.getAllArticleDetails(null, mIssueId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Dismiss and refresh are guarded separately so a failure in one does not skip the
            // other; refresh fails if the adapter was never created.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                articleListingAdapter.refreshPage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * First-load fetch used when storage holds no articles for the issue; the adapter is built
     * only after the fetch ends.
     */
    private class getArticles extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... voids) {
            try {
                client.getAllArticleDetails(null, mIssueId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the wait dialog and stores it in the dialog field dismissed in onPostExecute.
            dispatchProgress();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Built even if the fetch failed, so the grid is always attached after the first load.
            setRecyclerViewAdapter();
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * helper method to show progress dialog
     */
    private void dispatchProgress() {
        System.out.println("Test_syn--> Testing_dispatch dialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the back key cannot close it while the fetch runs.
        builder.setCancelable(false);
        // Overwrites the dialog field; if two loads overlap, only the latest dialog is dismissed.
        dialog = builder.create();
        dialog.setMessage(getResources().getString(R.string.txt_wait));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Handles article_downloading broadcasts: a refresh extra equal to refreshUI redraws the whole
     * list; otherwise the progress and bookId extras go to the adapter for that one item.
     */
    class RefreshArticleReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!(intent.getStringExtra("refresh") == null) && intent.getStringExtra("refresh").equals("refreshUI")) {
                articleListingAdapter.refreshPage();
            } else {
                // Registered only for this action in onStart, so any broadcast without the
                // refreshUI extra reaches this branch.
                if (intent.getAction().equals("article_downloading")) {
                    String progress = null;
                    try {
                        progress = intent.getStringExtra("progress");
                        String bookId = intent.getStringExtra("bookId");
                        articleListingAdapter.updateProgress(progress, bookId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * helper method to set advisory when user is offline
     *
     */
    public void showAlert(final String txt, final String title) {
        // Log message reused for both the new-dialog and reused-dialog paths.
        String p = "show Alert for network error";

        // The dialog is built once and cached, so later calls show it again with the first title
        // and text, ignoring the new arguments.
        if (connectionlostalert == null) {
            //Default Alert Dialog
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
            alertDialog.setTitle(title);
            alertDialog.setMessage(txt);
            alertDialog.setIcon(R.drawable.ic_dialog_alert);
            alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    try {
                        // Closing the alert refreshes the list so item states match storage after
                        // the connection loss.
                        articleListingAdapter.refreshPage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            connectionlostalert = alertDialog.create();

            Log.e("ArticleListing", p);
            // Freshly created, so this branch is always taken here.
            if (!connectionlostalert.isShowing()) {
                connectionlostalert.show();
                connectionlostalert.setCanceledOnTouchOutside(false);
                doKeepDialog(connectionlostalert);
            } else {
                Log.e("ArticleListing", p + " is showing " + connectionlostalert.isShowing());
            }
        } else {
            // Reusing the cached dialog: show on an already showing dialog only brings it forward;
            // failures are logged.
            try {
                connectionlostalert.show();

                connectionlostalert.setCanceledOnTouchOutside(false);
                doKeepDialog(connectionlostalert);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("ArticleListing", p + " is showing " + connectionlostalert.isShowing());
        }

    }

    /**
     * set the recyclerview adapter with a column count for the screen size
     */
    public void setRecyclerViewAdapter() {
        // A new adapter is created on every call, replacing any earlier one.
        articleListingAdapter = new ArticleListingAdapter(mContext, client, mIssueId, this, mJournalId, this);
        // Small and normal screens get 1 column; large gives 2 in portrait and 3 otherwise; xlarge
        // gives 2 or 3 the same way. Any other size class leaves the new adapter unattached.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL
                || (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            int orientation = getResources().getConfiguration().orientation;
            prepareGridAdapter(recyclerView, GRID_SPAN_PHONES_LAND);
        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                prepareGridAdapter(recyclerView, GRID_SPAN_7_INCH_PORTRAIT);
            } else {
                prepareGridAdapter(recyclerView, GRID_SPAN_7_INCH_LANDSCAPE);
            }
        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                prepareGridAdapter(recyclerView, GRID_SPAN_10_INCH_PORTRAIT);
            } else {
                prepareGridAdapter(recyclerView, GRID_SPAN_10_INCH_LANDSCAPE);
            }
        }
    }


    public void prepareGridAdapter(RecyclerView browseGrid, int columns) {
        // Nothing is set up when the view is missing.
        if (browseGrid == null) {
            return;
        }
        // Vertical grid with the given column count, not reversed.
        browseGrid.setLayoutManager(new GridLayoutManager(this, columns, LinearLayoutManager.VERTICAL, false));
        browseGrid.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);

        browseGrid.setAdapter(articleListingAdapter);

        // Each call adds another listener; both callbacks only forward to the superclass.
        browseGrid.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Alert for an article whose download URL was not found; OK marks that item in the adapter
     * again through urlnotfound.
     */
    private void urlnotfoundalert(final String id) {

        //Default Alert Dialog
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle(R.string.alert_title);
        alertDialog.setMessage(R.string.alert_no_url);
        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                articleListingAdapter.urlnotfound(id);

            }
        });
        urlnotfountalert = alertDialog.create();

        // Always true for a freshly created dialog, so the alert is shown.
        if (!urlnotfountalert.isShowing()) {
            urlnotfountalert.show();
            urlnotfountalert.setCanceledOnTouchOutside(false);
            doKeepDialog(urlnotfountalert);
        }
    }

    public void updateUI() {
        // Swaps the article grid and Download All button for the error message container.
        rvContainer.setVisibility(View.GONE);
        errorMsgContainer.setVisibility(View.VISIBLE);
        downloadAll.setVisibility(View.GONE);
    }

    /* sizes the dialog window to wrap its content */
    private static void doKeepDialog(Dialog dialog) {

        // Copies the current window attributes first so only width and height change; each caller
        // runs this after show.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Handles article_urlnot_found: the item from the ItemId extra is marked in the adapter at
     * once. With a canceltask extra it only logs; without one it also shows the alert.
     */
    class UrlnotFoundReceiver extends BroadcastReceiver {

        @Override

        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("article_urlnot_found")) {
                String mItemId = intent.getStringExtra("ItemId");
                articleListingAdapter.urlnotfound(mItemId);
                String canceltask = intent.getStringExtra("canceltask");
                if (canceltask != null) {
                    Log.e("Receiver", "UrlnotFoundReceiver cancel the task canceltask=" + canceltask);
                } else {
                    Log.e("Receiver", "UrlnotFoundReceiver from server");
                    urlnotfoundalert(mItemId);
                }
            }
        }
    }


    /**
     * Converts density-independent pixels to whole pixels, e.g. 8 dp is 16 px at density 2.0 and
     * 12 px at density 1.5.
     */
    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    /**
     * Handles article_no_connection: shows the snackbar, then cancels every article id held in the
     * adapter's static selection list.
     */
    class Connectionchange extends BroadcastReceiver {

        @Override

        public void onReceive(Context context, Intent intent) {
            if (ConnectionCheck.snackbar == null || !ConnectionCheck.snackbar.isShown()) {
                ConnectionCheck.customSnackbar(null, coordinatorLayout, 2);
            }
            try {
                Storage db = StorageFactory.getInstance(context).getStorage();

                // Example: three selected ids, one with status 2, leave that one as is and set the
                // other two to 7; cancel and stopService run for all three.
                if (ArticleListingAdapter.alselectedbooks != null && ArticleListingAdapter.alselectedbooks.size() > 0) {

                    int count = ArticleListingAdapter.alselectedbooks.size();
                    for (int i = 0; i < count; i++) {
                        String bookId = ArticleListingAdapter.alselectedbooks.get(i);

                        // A missing record throws here, which the outer catch takes, skipping the
                        // remaining ids and the clearing below.
                        if (db.getBookshelfItem(bookId).getDownloadStatus() == 2) {
                            Log.e("book", "book is already downloaded");
                        } else {
                            Log.e("book", "book is in downloading/ waiting");
                            db.updateDownloadStatus(bookId, 7, 0, null);
                        }
                        try {
                            ArticleDownloadService.cancelDownloading(bookId);
                            Intent i1 = new Intent(context, ArticleDownloadService.class);
                            // Stops the whole download service, not just this article's download.
                            context.stopService(i1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Both static selection structures are emptied so a later connection loss does
                    // not cancel these ids again.
                    ArticleListingAdapter.alselectedbooks.clear();
                    ArticleListingAdapter.mapselectedbook.clear();
                    articleListingAdapter.refreshPage();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
