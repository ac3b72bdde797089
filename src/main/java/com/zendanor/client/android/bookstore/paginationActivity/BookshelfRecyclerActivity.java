/*
 * Shows the user's bookshelf as a paged RecyclerView grid or list. The screen also has search, a
 * navigation drawer, menu actions for sort and categories, pull-to-refresh sync, a periodic rating
 * prompt and a Play in-app update check. onCreate wires the views and calls
 * addRecyclerGridAdapter, which resets the adapter and paging and hands a column count to
 * prepareGridAdapter; that method's scroll listener calls onLoadMore, which after networkDelay
 * runs fakeCallback to append items through the adapter. Search state travels through currentQuery
 * and reloadPending across onQueryTextChange, onSaveInstanceState, onCreate and onResume, while
 * listState carries the scroll position from onPause into each rebuild. onStop sets
 * check_adapter_fliter so refreshOnResume resets the sort, and the broadcast receiver only raises
 * a preference flag that refreshOnResume clears.
 */
package com.zendanor.client.android.bookstore.paginationActivity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.baoyz.widget.PullRefreshLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.zendanor.android.commons.AWSEvents;
import com.zendanor.android.commons.TouchScreen;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.audioebookreader.AudioPlayerFragment;
import com.zendanor.audioebookreader.AudioReaderActivity;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.activity.AndroidVersion;
import com.zendanor.client.android.bookstore.activity.BaseActivity;
import com.zendanor.client.android.bookstore.activity.SplashScreen;
import com.zendanor.client.android.bookstore.activity.SyncNotificationActivity;
import com.zendanor.client.android.bookstore.adapters.CategoryAdapter;
import com.zendanor.client.android.bookstore.asynctask.BackgroundSync;
import com.zendanor.client.android.bookstore.asynctask.Sync;
import com.zendanor.client.android.bookstore.awsanalytics.AppNameScreenAnalytics;
import com.zendanor.client.android.bookstore.catalog.activity.CatalogRecylerviewActivity;
import com.zendanor.client.android.bookstore.zendanorSSO.SSOLoginActivity;
import com.zendanor.client.android.bookstore.pagination.Paginate;
import com.zendanor.client.android.bookstore.paginationAdapters.BookshelfRecyclerGridAdapter;
import com.zendanor.client.android.bookstore.reader.activity.PermissionsUtil;
import com.zendanor.client.android.bookstore.view.CopySQLiteContent;
import com.zendanor.client.android.bookstore.view.FullScreenDialog;
import com.zendanor.client.android.bookstore.webservice.download.BookDownloadService1;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.lexisnexis.lexread.R;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements Paginate.Callbacks so that onLoadMore, isLoading and hasLoadedAllItems drive the
 * endless scroll; the scroll listener built in prepareGridAdapter calls them directly.
 */
public class BookshelfRecyclerActivity extends BaseActivity implements Paginate.Callbacks {

    private final static int GRID_SPACE = 1;

    private SharedPreferences mDownloadUrlPreferences;
    /**
     * Column counts chosen by addRecyclerGridAdapter from the screen size bucket and orientation;
     * for example an extra-large screen in landscape gets 5 columns, and a small or normal screen
     * in portrait gets 2.
     */
    private final static int GRID_SPAN_10_INCH_Landscape = 5;
    private final static int GRID_SPAN_7_INCH_Landscape = 4;

    private final static int GRID_SPAN_10_INCH_PORTRAIT = 4;
    private final static int GRID_SPAN_7_INCH_PORTRAIT = 3;
    private final static int GRID_SPAN_PHONES_LAND = 3;
    private final static int GRID_SPAN_PHONES = 2;

    /**
     * Holds the grid manager installed by prepareGridAdapter; the declared type works because
     * GridLayoutManager extends LinearLayoutManager. onPause saves its state into listState.
     */
    private LinearLayoutManager mLayoutManager;
    private BookshelfRecyclerGridAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * loading is true from onLoadMore until fakeCallback has appended a page; page counts pages
     * appended since the last rebuild and is reset to 0 by addRecyclerGridAdapter and
     * prepareGridAdapter.
     */
    private boolean loading = false;
    private int page = 0;
    /**
     * reloadPending marks a search in progress: set by a query change or submit, it makes onResume
     * skip the background sync and makes onSaveInstanceState keep the query;
     * updateNavigationStatus and collapsing the search view clear it. dialogRequested is set to
     * false before several dialogs are shown here.
     */
    boolean reloadPending, dialogRequested;
    /**
     * Milliseconds onLoadMore waits before fakeCallback appends the next page; with 1000, new
     * items appear one second after the scroll threshold is crossed.
     */
    public long networkDelay = 1000;
    /**
     * Static, so it keeps the column count of the last prepareGridAdapter call beyond this
     * instance; it is 1 in list mode.
     */
    public static int grid_static_gridspan = 0;
    /**
     * Scroll position captured in onPause and reapplied after each rebuild, so coming back to the
     * screen keeps the place in the list.
     */
    Parcelable listState;

    public TouchScreen screen;

    public PermissionsUtil permission;

    private SharedPreferences mybookshelf_view_type;

    private Handler handler;

    SearchView searchView;

    ProgressBar progressBar;

    WindowManager.LayoutParams layoutParams;
    RelativeLayout loginInfoLayout, emptyBooksLayout, searchInfoLayout;
    Button loginSubmitButton;
    TextView emptyInfoText, usernameText, searchInfoText;


    /**
     * How close to the end of the list scrolling must come before the next load starts; see the
     * worked case in onScrolled.
     */
    public int threshold = 4;

    ImageView bannerImage;


    private boolean isDeviceSettingChanged = false;

    /**
     * Set in onStop; refreshOnResume then resets the sort and hides the search bar instead of only
     * refreshing the page, and clears the flag again.
     */
    public boolean check_adapter_fliter = false;

    private Paginate paginate;
    private RecyclerView.OnScrollListener scrollListener;
    private Activity activity;

    private PullRefreshLayout mPullRefreshLayout;

    DrawerLayout drawerLayout;

    NavigationView navigationView;

    private SharedPreferences mRatingPreferences;

    AWSEvents analyticsEvents;

    AppNameScreenAnalytics screenAnalytics;

    private GoogleVersionPreferences mVersionPreferences;

    /**
     * Live search text. It is saved under "searchText" by onSaveInstanceState, read back in
     * onCreate, put back into the search view in onCreateOptionsMenu and rerun once by onResume,
     * which then clears it.
     */
    public String currentQuery;

    private BookshelfRecyclerActivity.LoadBookshelfReceiver loadBookshelfReceiver;

    /**
     * Request code that ties the immediate update flow started in appUpdateStatusCheck to its
     * result in onActivityResult.
     */
    private static final int RC_APP_UPDATE = 11;

    /**
     * The same object as the activity, used where a Context is needed for resources and for the
     * adapter constructor.
     */
    private Context mContext=this;
    public List<ShelfItem> items;
    /**
     * Options menu kept from onCreateOptionsMenu so updateMenuItem can retitle the layout mode
     * item; it is null until the menu is first created.
     */
    private Menu menu;

    /**
     * Asks Play for update info and, only when an update is available and the immediate type is
     * allowed, starts the blocking update flow; any other state, including a flexible-only update,
     * does nothing. The task completes asynchronously, so this returns before the answer arrives.
     */
    private void appUpdateStatusCheck() {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE){
                    if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        try {
                            // The outcome reaches onActivityResult with RC_APP_UPDATE; a failure
                            // to send the intent is only printed and the app carries on.
                            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE,BookshelfRecyclerActivity.this,RC_APP_UPDATE);
                        } catch (IntentSender.SendIntentException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Other request codes are left to the base class; for the update code the log records that
        // the flow returned and warns when the result is not OK.
        if (requestCode == RC_APP_UPDATE) {
            Log.i(BookshelfRecyclerActivity.class.getSimpleName(), "In-App Upgrade, download start");

            if (resultCode != RESULT_OK) { // Result is RESULT_OK if download is started, RESULT_CANCELLED if user cancels and RESULT_IN_APP_UPDATE_FAILED if there is some error.
                Log.w(BookshelfRecyclerActivity.class.getSimpleName(), "In-App Upgrade, update flow failed" + requestCode);
            }
        }
    }

    /**
     * Shows the rating prompt once the stored next-rating day has been reached. The day is parsed
     * as midnight at its start, so compareTo gives 0 or 1 from the first moment of that day
     * onward. Before the first-run flag is cleared nothing happens, and an empty or unreadable
     * stored date throws ParseException, which is only printed, so no prompt appears.
     */
    private void checkAppRating() {
        if (!mRatingPreferences.getBoolean("firstrun", true)) {
            String nextRatingTime = mRatingPreferences.getString("nextRatingTime", "");
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            try {
                Date nextRatTime = sdf.parse(nextRatingTime);
                Date nowDate = new Date();
                int timeCMP = nowDate.compareTo(nextRatTime);
                if (timeCMP >= 0) {
                    showRatingAlert(R.string.rate_app_msg, R.string.rate_our_app);
                }
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * On the first run it only schedules the first prompt 30 days ahead and clears the flag; on
     * later runs it defers to checkAppRating. For example, on the 10th of a 31-day month the
     * stored day is the 9th of the next month, since Calendar rolls the month over.
     */
    public void checkRatingTimeStamp() {
        if (mRatingPreferences.getBoolean("firstrun", true)) {
            SharedPreferences.Editor editor = mRatingPreferences.edit();
            editor.putBoolean("firstrun", false);
            Calendar calendar = Calendar.getInstance();
            Date date = new Date();
            calendar.setTime(date);
            calendar.add(Calendar.DAY_OF_MONTH, 30);
            date = calendar.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            String newdateString = sdf.format(date);
            editor.putString("nextRatingTime", newdateString);
            editor.apply();
        } else {
            mRatingPreferences.getString("nextRatingTime", "");
            checkAppRating();
        }
    }
    /**
     * Moves the next prompt remindTime days from now, using the same "ratingPref" file and
     * dd/MM/yyyy format that checkAppRating reads, and clears the first-run flag so the date is
     * honoured. The dialog passes 1 for later and 90 after a review or a refusal.
     */
    public void setNextRatingTime(int remindTime) {
        SharedPreferences.Editor editor = context.getSharedPreferences("ratingPref", 0).edit();
        editor.putBoolean("firstrun", false);
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH,remindTime);
        date = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String newdateString = sdf.format(date);
        editor.putString("nextRatingTime", newdateString);
        editor.apply();
    }

    /**
     * Non-cancelable three-way prompt: rate now starts the in-app review, not really defers 90
     * days and then offers to email support, later defers one day.
     */
    public void showRatingAlert(int tittleResId, int messageResId) {
        AlertDialog builder = new AlertDialog.Builder(context)
                .setTitle(messageResId)
                .setMessage(tittleResId)
                .setPositiveButton(R.string.yes_rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        callGoogleInAppReviewFlow();

                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.not_really, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        setNextRatingTime(90);
                        showAlertMessage(R.string.contact_support_msg, R.string.contact_support);
                        dialog.dismiss();
                    }
                })
                .setNeutralButton(R.string.later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setNextRatingTime(1);
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show();
        // Styled after show(), because AlertDialog creates its buttons only when shown and
        // getButton returns null before that.
        Button positiveText = builder.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveText.setBackground(getResources().getDrawable(R.drawable.button_primary_bg));
        positiveText.setTextColor(getResources().getColor(com.pdftron.pdf.tools.R.color.white));
        BaseActivity.doKeepDialog(builder);
    }

    private ReviewManager reviewManager;
    private ReviewInfo reviewInfo;

    /**
     * Requests review info and, when that succeeds, launches the review flow; the next prompt
     * moves 90 days out when the flow completes, whatever the user did in it. If the request fails
     * nothing is rescheduled, so the date already stored stays in force and the prompt stays due.
     * Exceptions thrown while creating the manager or the request are only printed.
     */
    private void callGoogleInAppReviewFlow() {
        try {
            reviewManager = ReviewManagerFactory.create(this);

            // Creating a Task object
            Task<ReviewInfo> task = reviewManager.requestReviewFlow();

            // Checking whether task is completed
            task.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                public void onComplete(Task<ReviewInfo> task) {
                    if (task.isSuccessful()) {
                        reviewInfo = task.getResult();
                        Task<Void> flow = reviewManager.launchReviewFlow(BookshelfRecyclerActivity.this, reviewInfo);
                        flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                            public void onComplete(Task<Void> task) {
                                setNextRatingTime(90);
                            }
                        });
                    }
                }
            });
        } catch(Exception rollbar){
            rollbar.printStackTrace();
        }
    }

    /**
     * Asks whether to contact support; OK opens a mail chooser with a prefilled report template
     * holding the app version, Android release, maker and model and free RAM. If no app can handle
     * the mail intent, a toast is shown instead of letting ActivityNotFoundException escape.
     */
    public void showAlertMessage(int tittleResId, int messageResId) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle(messageResId);
        builder.setMessage(tittleResId).setCancelable(false).setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
                String message = "Summary: \n .... \n\n Steps To Reproduce: \n .... \n\n " +
                        "-------------------------------\n" +
                        "DEVICE INFO\n\n" +
                        "App Version: " + getAppVersion() +
                        "\nAndroid Version: " + Build.VERSION.RELEASE +
                        "\nDevice Name: " + Build.MANUFACTURER + " - " + Build.MODEL +
                        "\nAvailable RAM: " + getFreeRAM() +
                        "\n-------------------------------\n\n" +
                        "Thank you for the feedback";
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                // message/rfc822 restricts the chooser to apps that handle email-style messages.
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"recipient@example.com"});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "[" + appName + "] Feedback");
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                try {
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(BookshelfRecyclerActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Reports memory the system counts as available, in whole megabytes: availMem is divided by
     * 1048576 (1024 squared) with integer division, so 3,221,225,472 bytes gives "3072 MB" and any
     * remainder is dropped.
     */
    private String getFreeRAM() {
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryInfo(memInfo);
        long availableMegs = memInfo.availMem / 1048576L;
        return availableMegs + " MB";
    }

    /**
     * Formats the version for the support mail as name followed by the code in parentheses; with
     * the values assigned here it returns "8.0.1 (11)".
     */
    private String getAppVersion() {
        int appVersionCode = 0;
        String appVersion = "";
        try {
            appVersion = "8.0.1";
            appVersionCode = 11;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appVersion + " (" + appVersionCode + ")";
    }

    /**
     * Shows the sign-in panel and rebinds its button to open dialog 1, replacing the SSO listener
     * set in onCreate.
     */
    private void info_login() {
        loginInfoLayout.setVisibility(View.VISIBLE);
        loginSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogRequested = false;
                showDialog(1);
            }
        });
    }

    @Override
    protected void createView(Bundle bookshelfRecyclerActivity) {


    }

    /**
     * Order matters here: mVersionPreferences must be loaded before initAnalytics reads the tenant
     * and site ids from it, the info layouts and the handler must exist before
     * addRecyclerGridAdapter touches them, and mRatingPreferences must be set just before
     * checkAppRating reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An RTL default locale switches resources to Arabic before the layout is inflated, so the
        // views are created with the matching strings and direction.
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
                == View.LAYOUT_DIRECTION_RTL) {
            setLanguage(context,"ar");
        }
        setContentView(R.layout.bookshelf_recyclerview);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Log.e ("oncreate ","oncreate method starts");
        // A recreated activity recovers the search text saved by onSaveInstanceState; it is
        // applied later in onCreateOptionsMenu and onResume.
        if(savedInstanceState!=null)
        {
            currentQuery=savedInstanceState.getString("searchText");
        }
        Log.e ("oncreate ","oncreate method starts"+currentQuery);
        mVersionPreferences=GoogleVersionPreferences.getGoogleAppVersion(this);

        //analytics
        initAnalytics();

        activity = this;
        mPullRefreshLayout = (PullRefreshLayout) findViewById(R.id.simpleSwipeRefreshLayout);
        // The pull-to-refresh spinner takes four colours; all four are the same value here, so it
        // shows a single colour.
        int[] colors = new int[4];
        colors[0] = Color.parseColor("#009795");
        colors[1] = Color.parseColor("#009795");
        colors[2] = Color.parseColor("#009795");
        colors[3] = Color.parseColor("#009795");
        mPullRefreshLayout.setColorSchemeColors(colors);
        mPullRefreshLayout.setRefreshing(false);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        bannerImage = (ImageView) (findViewById(R.id.store_header_banner));
        int color = Color.parseColor("#074467");
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        handler = new Handler();
        mDownloadUrlPreferences = getSharedPreferences("pending_download_url", 0);
        permission = new PermissionsUtil(activity, this);
        // Window attributes are kept so refreshOnResume can change only screenBrightness and
        // reapply them.
        layoutParams = getWindow().getAttributes();
        searchInfoLayout = (RelativeLayout) findViewById(R.id.rel_info_search);
        searchInfoText = (TextView) findViewById(R.id.tv_info_search);

        // The saved view type sets the starting mode: a missing key defaults to grid, and any
        // other stored value, such as "list", starts in list mode.
        mybookshelf_view_type = getSharedPreferences("mybookshelf_view", 0);
        String view_type = mybookshelf_view_type.getString("view_type", "grid");

        BookshelfRecyclerGridAdapter.gridlayoutmode = view_type.equals("grid") ? true : false;

        mVersionPreferences.setIsListViewEnabled(false);
        loadBookshelfReceiver = new BookshelfRecyclerActivity.LoadBookshelfReceiver();
        // Registered here and again in refreshOnResume, and unregistered in onPause, which catches
        // the failure when the receiver is not registered.
        registerReceiver(loadBookshelfReceiver, new IntentFilter("com.zendanor.ebindia.android.bookstore.refresh.bookshelf"));


        initToolbar();
        setupDrawerLayout();
        loginInfoLayout = (RelativeLayout) findViewById(R.id.rel_info_login);
        loginSubmitButton = (Button) findViewById(R.id.store_login_submit);
        emptyBooksLayout = (RelativeLayout) findViewById(R.id.rel_empty_books);
        emptyInfoText = (TextView) findViewById(R.id.tv_empty_info);
        // First build of the list; it needs the views found above and the handler, since it
        // removes pending callbacks from it.
        addRecyclerGridAdapter();
        mRatingPreferences = getSharedPreferences("ratingPref", 0);
        checkAppRating();
        appUpdateStatusCheck();
        loginSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("CLIENT_TYPE", "kIsZendanorSSOEnabled");
                loadZendanorSSOLogin(BookshelfRecyclerActivity.this);
            }
        });

        mPullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onSwipeRefresh();
            }
        });

        // A missing login level counts as "1", so only a signed-up user whose level is "2" is
        // asked to sign in again at institution level; the OK button only dismisses the prompt.
        String loginLevel = null;
        if (bookstoreClient.getSetting().get("loginlevel")==null){
            loginLevel="1";
        }else{
            loginLevel = bookstoreClient.getSetting().get("loginlevel");
        }
        if (loginLevel != null) {
            if (bookstoreClient.isSignedUp() && !loginLevel.equals("1")) {
                if (loginLevel.equals("2")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(getResources().getString(R.string.sign_in_to_access_bookmarks));
                    builder.setMessage(getResources().getString(R.string.welcome_to_brainstorm));
                    builder.setPositiveButton(getResources().getString(R.string.btn_signin), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String instId = bookstoreClient.getSetting().get("institutionID");
                            String insName = accountPreferences.getString("UserName", "");
                            showSecondLevelLogin(instId, insName);
                        }
                    });
                    builder.setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    android.app.AlertDialog alert = builder.create();
                    alert.show();

                }

            }
        }

    }

    /**
     * Installs the toolbar as the action bar with a blank title, the launcher logo and a hamburger
     * as up icon; android.R.id.home then opens the drawer in onOptionsItemSelected. onResume calls
     * this again, which re-expands the app bar each time.
     */
    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setHomeAsUpIndicator(R.drawable.hamburger_icon);
            actionBar.setLogo(R.drawable.launch_icon);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
        }
        getSupportActionBar().setHomeActionContentDescription("Show Navigation Drawer");
        setCollapsingToolbarLayout();
    }

    private void setCollapsingToolbarLayout() {
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        appBarLayout.setExpanded(true);
    }

    /**
     * Inflates the shelf menu and swaps it for the empty menu when the first page of shelf items
     * (up to 20 from offset 0) is empty; a null result is only logged and keeps the shelf menu.
     * When the resulting menu has a sync item, it wires the search action view (only when
     * AndroidVersion reports 11 or more) and retitles the layout item. Any exception in the wiring
     * is printed and the menu is still returned.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        mVersionPreferences.getonbookshelf();
        inflater.inflate(R.menu.shelfmenu_cp, menu);
        List<ShelfItem> items = bookstoreClient.getBookShelfItems(0, bookstoreClient.getIssueCount(), 20, 0, null, null);
        if (items != null) {
            if (items.size() <= 0) {
                menu.clear();
                inflater.inflate(R.menu.empty_menu, menu);
            }
        } else {
            Log.e("items", "from db geting null value");

        }
        try {
            this.menu=menu;
            MenuItem syncItem = menu.findItem(R.id.shelf_sync);
            // Signed-out users do not see the category action.
            if (!bookstoreClient.isSignedUp()) {
                menu.findItem(R.id.category_icon_new_shelf).setVisible(false);
            }

            if (syncItem != null) {
                //Get the search item and the searchmanager
                SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
                if (AndroidVersion.getVersion() >= 11) {
                    final MenuItem searchitem = menu.findItem(R.id.search_icon_new_shelf);
                    MenuItemCompat.setOnActionExpandListener(searchitem, new MenuItemCompat.OnActionExpandListener() {
                        @Override
                        public boolean onMenuItemActionCollapse(MenuItem item) {
                            return true; // Return true to collapse action view
                        }

                        @Override
                        public boolean onMenuItemActionExpand(MenuItem item) {
                            return true; // Return true to expand action view
                        }
                    });
                    // A restored query is put back without submitting, and focus is dropped so the
                    // keyboard does not open over the shelf.
                    searchView = (SearchView) MenuItemCompat.getActionView(searchitem);
                    if(currentQuery!=null && !currentQuery.isEmpty())
                    {
                        searchitem.expandActionView();
                        searchView.setQuery(currentQuery,false);
                        searchView.clearFocus();
                    }
                    searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
                    searchView.setIconifiedByDefault(false);
                    searchView.setSubmitButtonEnabled(false);
                    EditText searchEditText = (EditText) searchView.findViewById(com.pdftron.pdf.tools.R.id.search_src_text);
                    String search_view=null;
                    if (searchEditText != null) {
                        Log.e("activity", "edittext is not null "+searchEditText);
                        search_view="cursor visible is "+searchEditText.isCursorVisible();
                    } else {
                        search_view="edittext is  null "+searchEditText;
                    }
                    Log.e("activity",search_view);

                    // Reflection swaps the private cursor drawable of the text field; if the field
                    // is absent or inaccessible on this platform version, the exception is printed
                    // and the default cursor stays.
                    try {
                        Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                        mCursorDrawableRes.setAccessible(true);
                        mCursorDrawableRes.set(searchEditText, R.drawable.cursor);
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                    // Integer.MAX_VALUE lets the expanded search view take the full toolbar width.
                    searchView.setMaxWidth(Integer.MAX_VALUE);  //to set search view
                    //Changes made for search view label size begins
                    View editPlate = searchView.findViewById(com.pdftron.pdf.tools.R.id.search_plate);
                    LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    View textFrame = searchView.findViewById(com.pdftron.pdf.tools.R.id.search_edit_frame);
                    LinearLayout.LayoutParams textFrameParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    editParams.setMargins(0, 5, 0, 5);
                    editPlate.setLayoutParams(editParams);
                    textFrameParams.setMargins(4, 0, 0, 0);
                    textFrame.setLayoutParams(textFrameParams);
                    //Changes made for search view label size  ends
                    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                        @Override
                        public boolean onQueryTextChange(String newText) {
                            // Only non-empty text runs a search, with sort key 3 from offset 0,
                            // after which reloadActivity marks the reload pending and rebuilds the
                            // list; clearing the field keeps the current results on screen.
                            // Returning false leaves the default handling to SearchView.
                            if (newText.length() >= 1) {
                                currentQuery=newText;
                                adapter.setOffSet(0);
                                adapter.sortBy(3, newText);
                                reloadActivity(newText);
                            }
                            UpdateInfoUI(false, "");

                            return false;
                        }

                        // Submitting only marks the reload pending, which keeps the query in saved
                        // state and stops onResume syncing when it has no query to rerun;
                        // returning false lets SearchView carry out its default submit using the
                        // searchable info set above.
                        @Override
                        public boolean onQueryTextSubmit(String query) {
                            menu.findItem(R.id.search_icon_new_shelf);
                            reloadPending = true;
                            return false;
                        }
                    });
                    // A menu item holds a single expand listener, so this one replaces the
                    // pass-through listener set above. Collapsing clears the query and the pending
                    // flag and restores sort key 0 with the current sort order.
                    MenuItemCompat.setOnActionExpandListener(searchitem, new MenuItemCompat.OnActionExpandListener() {
                        @Override
                        public boolean onMenuItemActionCollapse(MenuItem item) {
                            currentQuery = null;
                            reloadPending = false;
                            adapter.sortBy(0, null, currentSortOrder);
                            return true;
                        }

                        @Override
                        public boolean onMenuItemActionExpand(MenuItem item) {
                            UpdateInfoUI(false, "");
                            return true;
                        }
                    });
                }


                updateMenuItem();
            } else {
                Log.e("menu items", "Menu items are null");
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Update menu item title based on current layout mode
     */
    private void updateMenuItem() {
        final MenuItem modeMenuItem = menu.findItem(R.id.layoutmode_change);
        // The title names the mode the item switches to, so in grid mode it reads list mode. It
        // needs menu to be set, which is why it is only called after onCreateOptionsMenu stores
        // it.
        final int title =
                BookshelfRecyclerGridAdapter.gridlayoutmode ? R.string.list_mode : R.string.grid_mode;
        modeMenuItem.setTitle(title);
    }

    /**
     * true shows the search info bar with the given text; false hides it and leaves the old text
     * in place.
     */
    public void UpdateInfoUI(boolean b, String catInfoText) {
        if (b) {
            searchInfoLayout.setVisibility(View.VISIBLE);
            searchInfoText.setVisibility(View.VISIBLE);
            searchInfoText.setText(catInfoText);

        } else {
            searchInfoLayout.setVisibility(View.GONE);
            searchInfoText.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the drawer header greeting, hides the catalog and privacy entries and routes drawer
     * selections. The greeting wraps the stored user name in bold HTML; an empty name leaves the
     * header blank.
     */
    private void setupDrawerLayout() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);

        View headerView = navigationView.inflateHeaderView(R.layout.drawer_header);
        usernameText = (TextView) (headerView.findViewById(R.id.tv_username));
        String username = accountPreferences.getString("UserName", "");
        if (username.equals("")) {
            usernameText.setText("");
        } else {
            String signedInAsText = getResources().getString(R.string.Signed_in_as) + " ";
            StringBuilder sb = new StringBuilder();
            sb.append(signedInAsText);
            sb.append("<b>").append(username).append("</b>");
            usernameText.setText(Html.fromHtml(sb.toString()));
        }
        drawerlistner();
        Menu navMenu = navigationView.getMenu();
        navMenu.findItem(R.id.drawer_catalog).setVisible(false);
        navMenu.findItem(R.id.drawer_privacyPolicy).setVisible(false);

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Each selection first re-checks the bookshelf entry, so after FAQ, account or
                // other dialogs the bookshelf stays highlighted.
                navigationView.setCheckedItem(R.id.recent_download_icon_new_shelf);
                switch (menuItem.getItemId()) {
                    case R.id.recent_download_icon_new_shelf:
                        // The bookshelf entry resets CategoryAdapter.az and, for signed-up users
                        // only, reloads from offset 0 with sort key 21 and hides the search info
                        // bar; signed-out users just get the drawer closed.
                        CategoryAdapter.az = 0;
                        if (bookstoreClient.isSignedUp()) {
                            menuItem.setChecked(true);
                            categoryName = " My Book";
                            adapter.setOffSet(0);
                            adapter.sortBy(21, null, currentSortOrder);
                            UpdateInfoUI(false, "");
                        }
                        drawerLayout.closeDrawers();
                        screenAnalytics.navigationDrawerClickEvent("Bookshelf", "bookshelfOpen", menuItem);
                        break;
                    case R.id.drawer_faq:
                        menuItem.setChecked(false);
                        dialogRequested = false;
                        showDialog(4);
                        // Closing drawer on item click
                        drawerLayout.closeDrawers();
                        screenAnalytics.navigationDrawerClickEvent("Bookshelf", "faqClick", menuItem);
                        break;
                    // Signed-up users with an institution ID and login level "2" get the
                    // second-level dialog, others get dialog 1, and the analytics event is sent
                    // only on that second path; signed-out users go to the SSO login.
                    // SplashScreen.mPresentActivity is set before either path.
                    case R.id.drawer_account:
                        menuItem.setChecked(false);
                        dialogRequested = false;
                        SplashScreen.mPresentActivity = "BookshelfRecyclerActivity";
                        drawerLayout.closeDrawers();
                        if (bookstoreClient.isSignedUp()) {
                            String insName = bookstoreClient.getSetting().get("institutionID");
                            String loginlevel = bookstoreClient.getSetting().get("loginlevel");
                            String insName1 = accountPreferences.getString("UserName", "");
                            if (insName != null && "2".equals(loginlevel)) {
                                showSecondLevelLogin(insName, insName1);
                            } else {
                                showDialog(1);
                                screenAnalytics.navigationDrawerClickEvent("Bookshelf", "accountClick", menuItem);
                            }
                        } else {
                            Log.d("CLIENT_TYPE", "kIsZendanorSSOEnabled");
                            loadZendanorSSOLogin(BookshelfRecyclerActivity.this);
                        }
                        break;

                    case R.id.drawer_termsOfUse:
                        menuItem.setChecked(false);
                        dialogRequested = false;
                        new FullScreenDialog(context, 11).show();
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.drawer_privacyPolicy:
                        menuItem.setChecked(false);
                        dialogRequested = false;
                        new FullScreenDialog(context, 12).show();
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.drawer_aboutUs:
                        menuItem.setChecked(false);
                        dialogRequested = false;
                        showDialog(3);
                        drawerLayout.closeDrawers();
                        screenAnalytics.navigationDrawerClickEvent("Bookshelf", "aboutUsClick", menuItem);
                        break;
                    case R.id.drawer_catalog:
                        //show the catalogs
                        drawerLayout.closeDrawers();
                        Intent intent = new Intent(BookshelfRecyclerActivity.this,CatalogRecylerviewActivity.class);
                        startActivity(intent);
                        screenAnalytics.navigationDrawerClickEvent("Bookshelf", "catalogSelectClick", menuItem);
                        break;
                }
                return true;
            }
        });

        navigationView.setCheckedItem(R.id.recent_download_icon_new_shelf);


    }


    /**
     * Refreshes the header greeting each time the drawer opens, so a sign-in or sign-out since
     * setupDrawerLayout shows without rebuilding the activity; the other callbacks do nothing.
     * setDrawerListener replaces any listener set earlier.
     */
    private void drawerlistner() {
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                usernameText = (TextView) (drawerView.findViewById(R.id.tv_username));
                String username = accountPreferences.getString("UserName", "");
                if (username.equals("")) {
                    usernameText.setText("");
                } else {
                    String signedInAsText = getResources().getString(R.string.Signed_in_as) + " ";
                    StringBuilder sb = new StringBuilder();
                    sb.append(signedInAsText);
                    sb.append("<b>").append(username).append("</b>");
                    usernameText.setText(Html.fromHtml(sb.toString()));
                }

            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
    }

    @Override
    protected void handleClickEvents(View view) {

    }

    @Override
    public void moveToTop() {

    }

    /**
     * Unregisters the adapter from the download service, balancing the registerListener calls in
     * refreshOnResume and addRecyclerGridAdapter, then finishes with RESULT_OK.
     */
    @Override
    protected void releaseResources() {
        setResult(RESULT_OK);
        if (adapter != null) {
            BookDownloadService1.unregisterListener(adapter);
        }
        finish();
    }

    /**
     * Re-registers the adapter and the refresh receiver, clears the bookshelf flag raised by
     * LoadBookshelfReceiver and applies the stored reader brightness to the window. After onStop
     * it resets to sort key 0 and hides the search bar; otherwise it only refreshes the current
     * page.
     */
    @Override
    protected void refreshOnResume() {
        Log.e("resume", "resume method");
        if (adapter == null) {
            adapter = new BookshelfRecyclerGridAdapter(activity, mContext, this, bookstoreClient, 4, 200, 12, isDeviceSettingChanged, screenAnalytics);
            adapter.setHasStableIds(true);
            setAdapter(adapter);
        }
        BookDownloadService1.registerListener(adapter);
        registerReceiver(loadBookshelfReceiver, new IntentFilter("com.zendanor.ebindia.android.bookstore.refresh.bookshelf"));
        SharedPreferences sharedPreferences = context.getSharedPreferences("account", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The flag is cleared only when it is set, so an unchanged flag costs no preference write.
        if (sharedPreferences.getBoolean(BaseActivity.bookshelfBool, false)) {
            editor.putBoolean(BaseActivity.bookshelfBool, false);
            editor.apply();
        }
        layoutParams.screenBrightness = mVersionPreferences.getReaderBrightness();
        getWindow().setAttributes(layoutParams);
        if (check_adapter_fliter) {
            Log.e("check_adapter_fliter", " if block check_adapter_fliter " + check_adapter_fliter);
            adapter.sortBy(0, null, currentSortOrder);
            check_adapter_fliter = false;
            UpdateInfoUI(false, "");
        } else {
            Log.e("check_adapter_fliter", " else block check_adapter_fliter " + check_adapter_fliter);
            adapter.refreshPage();
        }
    }

    /**
     * A pending query wins: it is rerun and then cleared, so a later resume does not repeat it.
     * Without one, a signed-up user gets a background sync unless a search reload is pending, plus
     * an adapter rebuild. The analytics session resumes whenever the events object exists.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("onResume", "1 onResume method"+currentQuery);
        if(currentQuery != null)
        {
            reloadActivity(currentQuery);
            currentQuery = null;
        }
        else {
            Log.e("onResume", "2 onResume method"+currentQuery);
            if (bookstoreClient.isSignedUp()) {
                Log.e("onResume", "3 onResume method"+currentQuery);
                if (!reloadPending) {
                    Log.e("onResume", "4 onResume method"+currentQuery);
                    new BackgroundSync(this, BookstoreClient.getInstance(this), null, this, 2).execute();
                }
                addRecyclerGridAdapter();
            }
        }
        if(analyticsEvents != null) {
            analyticsEvents.resumeMobileAnalyticsSession();
        }
        // Stops any pull-to-refresh spinner left showing when the activity was left.
        mPullRefreshLayout.setRefreshing(false);
        initToolbar();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("Restart", "Restart method");
        // setLocale finishes and restarts this activity when the locale changed, so the screen is
        // rebuilt in the current locale.
        setLocale(TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL ? "ar" : "en");
        // Rebuilds the grid so the column count matches the current configuration after the
        // restart.
        addRecyclerGridAdapter();
    }

    /**
     * Runs a search from the first item: sort key 3 with the query, a full rebuild that resets
     * page and the loading flag, then a page refresh. Marking reloadPending keeps the query across
     * a save of state and stops onResume syncing over the results.
     */
    private void reloadActivity(String currentQuery) {
        reloadPending = true;
        adapter.setOffSet(0);
        adapter.sortBy(3, currentQuery);
        addRecyclerGridAdapter();
        adapter.refreshPage();
    }

    /**
     * Saves the scroll position for the next rebuild, copies the database content through
     * CopySQLiteContent, unregisters the refresh receiver and pauses the analytics session. A
     * failure to unregister is only logged, at error level.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.e("pause", "pause method");
        mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        listState = mLayoutManager.onSaveInstanceState();
        CopySQLiteContent copySQLiteContent = new CopySQLiteContent(context);
        copySQLiteContent.readDatabaseContent(BookshelfRecyclerActivity.class.getSimpleName(),"lexisnexis.sqlite", false);
        try {
            unregisterReceiver(loadBookshelfReceiver);
        } catch (Exception ex) {
            if (Logger.isErrorLevel()) {
                Log.e("StoreHome", "unregistering of loadBookshelfReceiver got exception");
            }
        }
        //analytics
        analyticsEvents = AWSEvents.getInstance(context);
        if(analyticsEvents != null) {
            analyticsEvents.pauseMobileAnalyticsSession();
        }
    }

  /**
   * Warns about the network only when the device is offline and there is nothing to show: no shelf
   * items and no catalogs. With any stored item the screen works offline and no alert appears.
   */
  @Override
  public void setConnectionAlert(){

	  if(bookstoreClient.getBookShelfItemsCount()==0&&bookstoreClient.getCatalogsCount()==0){
		  if(!isOnline()) {
			  showAlert(getResources().getString(R.string.network_not_available), getResources().getString(R.string.network));
		  }
	  }
  }


    /**
     * Records the last closed time unless isDeviceSettingChanged is set.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isDeviceSettingChanged) {
            saveLastClosedDeviceTime();
        }
        Log.e("Bookshelf recyler", "On stop in Bookshelf recyler activity");
        // Tells refreshOnResume to reset the sort when the activity comes back.
        check_adapter_fliter = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e("onstart", "onstart in bookshelf recyler activity");


    }

    /**
     * Sends the user to the home screen rather than finishing: super is not called, so this
     * activity stays in its task and comes back unchanged. RESULT_OK is set for whoever started
     * it.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }

    /**
     * The query is saved only while a search reload is pending, and the live text of the search
     * view takes precedence over currentQuery. Without a pending reload nothing is saved and
     * onCreate finds no "searchText".
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if(reloadPending)
        {
            if(searchView!=null)
                currentQuery=searchView.getQuery().toString();
            outState.putString("searchText",currentQuery);
        }
    }

    /**
     * Stops audio the shared player is playing, sets the play/pause tag to 3 for the current book,
     * cancels notification 101, stops the download service and logs the app close. Each part has
     * its own try, so a failure in one does not skip the others.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (AudioPlayerFragment.storage != null) {
                AudioPlayerFragment.storage.storeFullScreenPlayPauseButtonTag(3, AudioReaderActivity.bookId);
                Log.v("Bookshelf","Bookshelf recyclerActivity onDestroy"+AudioPlayerFragment.storage.loadFullScreenPlayPauseButtonTag(AudioReaderActivity.bookId));
            }
            if (AudioPlayerFragment.fullScreenPlayPauseButton != null) {
                AudioPlayerFragment.fullScreenPlayPauseButton.setTag(3);
            }
            if (AudioPlayerFragment.player != null) {
                if (AudioPlayerFragment.player.getMediaPlayer().isPlaying()) {
                    AudioPlayerFragment.player.getMediaPlayer().stop();
                }
            }
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        removeNotification();
        Log.e("OnDestory", "Ondestory in Bookshelfactivity");
        try {
            Intent downloadintent = new Intent(this, BookDownloadService1.class);
            stopService(downloadintent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            screenAnalytics.appClosed("Bookshelf", "appClose");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels by ID 101 only, leaving other notifications of the app in place.
     */
    private void removeNotification() {
        NotificationManager notificationManager = (NotificationManager) context
                .getApplicationContext().getSystemService(
                        Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(101);
    }

    /**
     * The hardware menu key is reported as not handled and never reaches super.onKeyDown; all
     * other keys take the default path.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_MENU == keyCode) {
            Log.e("onKeyDown", " pressed hardware menu button");
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only sets a flag in account preferences; refreshOnResume clears it. commit writes
     * synchronously, before onReceive returns.
     */
    class LoadBookshelfReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            accountEditor.putBoolean(BaseActivity.bookshelfBool, true);
            accountEditor.commit();
        }
    }

    @Override
    public void onTotalChanged(int i) {

    }

    /**
     * Gives grid cells even horizontal spacing by splitting spacing across columns. With
     * includeEdge the outer edges get the full spacing too; without it only the gaps between cells
     * are spaced.
     */
    public class  GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, RecyclerView parent, @NonNull RecyclerView.State state) {


            // For spanCount 3 and spacing 12 with includeEdge, columns 0, 1 and 2 get left/right
            // of 12/4, 8/8 and 4/12, so every cell has 16 in total and each gap sums to 12.
            // Without includeEdge they get 0/8, 4/4 and 8/0, so gaps still sum to 12 and the outer
            // edges get none.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing; later rows are spaced by the bottom margin
                // of the row above, so all rows end up evenly spaced.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Without edges the top margin goes to every row but the first, so space appears
                // only between rows.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }



    /**
     * Converts one density-independent pixel to whole pixels by rounding; on a 2.75 density screen
     * 2.75 becomes 3.
     */
    private int dpToPx() {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                1, r.getDisplayMetrics()));
    }


    /**
     * Rebuilds the list for the current mode and screen: cancels a pending page load, creates or
     * resets the adapter, restores the saved scroll position, resets paging, shows the list and
     * hides both info panels, then lets prepareGridAdapter install the layout manager with the
     * chosen column count.
     */
    public void addRecyclerGridAdapter() {
        // Without this, a delayed fakeCallback from the old layout could append a page and bump
        // page after it has been reset to 0.
        handler.removeCallbacks(fakeCallback);
        if (adapter == null) {
            adapter = new BookshelfRecyclerGridAdapter(activity, mContext, this, bookstoreClient, 4, 200, 12, isDeviceSettingChanged, screenAnalytics);
            adapter.setHasStableIds(true);
            setAdapter(adapter);
        } else {
            // Reusing the adapter keeps the object registered with the download service the same
            // one the list shows; it is reset with the same arguments the constructor gets.
            adapter.update(4, 200, 12);
        }
        if (listState != null) {
            mLayoutManager.onRestoreInstanceState(listState);
        }
        loading = false;
        page = 0;


        loginInfoLayout.setVisibility(View.GONE);
        emptyBooksLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);


        // Screen size is tested bit by bit against the size constants
        if(BookshelfRecyclerGridAdapter.gridlayoutmode){
            // Grid spans: small and normal screens get 3 columns in landscape and 2 in portrait,
            // large screens 4 and 3, extra-large 5 and 4. Large and extra-large are tested with a
            // plain AND against their constants; large is 3 and extra-large 4, so 4 & 3 is 0 and
            // an extra-large screen reaches its own branch. An undefined size matches no branch
            // and the layout manager is left as it was.
            if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)

                    || ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)) {
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                    prepareGridAdapter(recyclerView,GRID_SPAN_PHONES);
                }else{
                    prepareGridAdapter(recyclerView, GRID_SPAN_PHONES_LAND);
                }
            } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_LARGE) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                    prepareGridAdapter(recyclerView,GRID_SPAN_7_INCH_PORTRAIT);
                }else{
                    prepareGridAdapter(recyclerView, GRID_SPAN_7_INCH_Landscape);
                }

            } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                    prepareGridAdapter(recyclerView, GRID_SPAN_10_INCH_PORTRAIT);
                }else{
                    prepareGridAdapter(recyclerView,GRID_SPAN_10_INCH_Landscape);
                }
            }


        }
        else{
            // List mode uses one column everywhere; these AND tests can match more than one bucket
            // (large, 3, passes the small test since 3 & 1 is 1), but every branch gives the same
            // span, so the outcome is unchanged.
            if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_SMALL) == Configuration.SCREENLAYOUT_SIZE_SMALL)
                    || ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_NORMAL) == Configuration.SCREENLAYOUT_SIZE_NORMAL)) {
                prepareGridAdapter(recyclerView, 1);

            } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_LARGE) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                int orientation = getResources().getConfiguration().orientation;
                prepareGridAdapter(recyclerView, 1);
            } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                int orientation = getResources().getConfiguration().orientation;
                prepareGridAdapter(recyclerView, 1);
            }

        }

        // Registers the adapter with the download service on every rebuild; releaseResources
        // unregisters it.
        if (adapter != null) {
            BookDownloadService1.registerListener(adapter);
        }
    }

    /**
     * For signed-out users it first chooses between the sign-in panel and the list, depending on
     * whether getCpBooksItemsCount reports any items. It then installs a fresh vertical grid
     * manager, records the span in grid_static_gridspan, reattaches the adapter, restores the
     * saved position and swaps in a new scroll listener for paging.
     */
    public void prepareGridAdapter(RecyclerView recyclerView,int spanCount) {
        if (!bookstoreClient.isSignedUp()){
            if (bookstoreClient.getCpBooksItemsCount()<=0) {
                loginInfoLayout.setVisibility(View.VISIBLE);
                this.recyclerView.setVisibility(View.GONE);
            }
            else{
                loginInfoLayout.setVisibility(View.GONE);
                this.recyclerView.setVisibility(View.VISIBLE);
            }

        }
        if(recyclerView != null){
            recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount,GridLayoutManager.VERTICAL, false));
            // The GridLayoutManager is a LinearLayoutManager subclass, so this cast holds and
            // onPause can save its state.
            mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            grid_static_gridspan = spanCount;
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
            recyclerView.setAdapter(adapter);
            if (listState != null) {
                mLayoutManager.onRestoreInstanceState(listState);
            }
            progressBar.setVisibility(View.GONE);
            this.page = 0;
            // Removing the previous listener keeps one listener on the list; otherwise each
            // rebuild would add another and a single scroll could start several loads.
            if (scrollListener != null) {
                recyclerView.removeOnScrollListener(scrollListener);
            }
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView,dx,dy);
                    int visibleItemCount = recyclerView.getChildCount();
                    int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                    int firstVisibleItem = 0;

                    // Only the first-visible position depends on the manager type; this screen
                    // installs a GridLayoutManager, which takes the first branch.
                    if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                        firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    } else if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                        if(recyclerView.getLayoutManager().getChildCount() > 0)
                            firstVisibleItem = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPositions(null)[0];
                    } else {
                        throw new IllegalStateException("LayoutManager needs to subclass LinearLayoutManager or StaggeredGridLayoutManager");
                    }
                    // Loads when the items not yet on screen are at most threshold more than the
                    // first visible position. With 40 items, 8 visible and threshold 4, first
                    // visible 28 gives 32 <= 32 and loads, while 27 gives 32 <= 31 and waits. An
                    // empty list also passes here, but the adapter count check below stops it
                    // loading.
                    if ((totalItemCount-visibleItemCount<=(firstVisibleItem + threshold))|| totalItemCount == 0) {
                        if (!isLoading()) {
                            if (!hasLoadedAllItems()) {
                                Log.e("count of recyler", "count of the recylerview is " + totalItemCount);

                                if(adapter.getItemCount()!=0){
                                    onLoadMore();


                                }
                            }
                       }
                    }
                }
            };
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    /**
     * Starts a page load: sets loading so the scroll listener stops calling it, shows the progress
     * bar and schedules fakeCallback after networkDelay milliseconds on the handler.
     */
    @Override
    public synchronized void onLoadMore() {
        Log.d("Paginate", "onLoadMore");
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
        Log.e("adapter length=", "" + adapter.getItemCount());
        handler.postDelayed(fakeCallback, networkDelay);

    }

    @Override
    public synchronized boolean isLoading() {
        return loading;
    }

    /**
     * Logs the page count as total items divided by 20 (45 items give 2) next to page, and returns
     * false in every case, so loading is gated only by isLoading and the non-empty check in the
     * scroll listener.
     */
    @Override
    public boolean hasLoadedAllItems() {
        Log.e("has loadedall items", "has loadedall items get count "+adapter.getTotalItemsCount());
        int actualPages = adapter.getTotalItemsCount()/20;
        Log.e("pages","else current pages="+page+" actual pages is "+actualPages);
        return false;
    }

    /**
     * Runs on the handler after the delay: counts the page, asks the adapter to append items, then
     * clears loading and hides the progress bar so the next threshold crossing can load again.
     */
    private Runnable fakeCallback = new Runnable() {
        @Override
        public void run() {
            page++;
            adapter.addItems();
            loading = false;
            progressBar.setVisibility(View.GONE);

        }
    };


    /**
     * A non-empty result just clears the pending flag. An empty result with a reload pending
     * clears the flag, resets the offset to 0 and checks once more; that second call finds
     * reloadPending false, so the recursion stops after one level.
     */
    @Override
    protected void updateNavigationStatus() {
        if(adapter.getTotalItemsCount()!=0){
            reloadPending = false;
        }else if(reloadPending){
            reloadPending=false;
            adapter.setOffSet(0);
            updateNavigationStatus();
        }

    }

    /**
     * Chooses among the sign-in panel, the list and the empty message. Signed out: -1 shows
     * sign-in, any other non-zero value shows the list, and 0 falls through to the empty message.
     * Signed up: a positive category shows the list, while 0, -1, -2 or any other value shows the
     * empty message with errString.
     */
    public void updateUI(int category, String errString) {
        if (!bookstoreClient.isSignedUp()) {
            loginInfoLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyBooksLayout.setVisibility(View.GONE);
            if(category == -1) {
                loginInfoLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                emptyBooksLayout.setVisibility(View.GONE);
                return;
            }
            if(category != 0) {
                loginInfoLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                emptyBooksLayout.setVisibility(View.GONE);
                return;
            }
        } else {
            Log.e("adapter", "items count in update UI method" +adapter.getCount());
            if(category != -2) {
                if(category > 0) {
                    loginInfoLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyBooksLayout.setVisibility(View.GONE);
                    return;
                }
            }
        }
        loginInfoLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        emptyBooksLayout.setVisibility(View.VISIBLE);
        emptyInfoText.setText(errString);
    }

    /**
     * Swaps the banner for the new orientation and rebuilds the grid so the column count follows;
     * other orientation values leave the banner as it is. setLocale also calls this directly after
     * a language change.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            try{
                if(bannerImage != null) {
                    bannerImage.setImageResource(R.drawable.banner_landscape);
                    Log.e("Landscape", "Lanscape image changed");
                }
            }catch(Exception e){
                e.printStackTrace();
                Log.e("Landscape", "Lanscape image changed exception");
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            try{
                if(bannerImage != null) {
                    bannerImage.setImageResource(R.drawable.banner_portrait);
                    Log.e("portrait", "portrait image changed");
                }
            }catch(Exception e){
                e.printStackTrace();
                Log.e("portrait", "portrait image changed exception");
            }
        }
        addRecyclerGridAdapter();
    }

    /**
     * Asks the list to rebind every row; does nothing before the adapter exists.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void deleteDownloaded() {
        adapter.deleteDownloadedItem();
    }

    /**
     * Toggles a category group: an expanded group collapses and a collapsed one expands.
     */
    @Override
    public void expandGroupEvent(int groupPosition, boolean isExpanded) {
        if (isExpanded) {
            categoryList.collapseGroup(groupPosition);
        } else {
            categoryList.expandGroup(groupPosition);
        }
    }

    /**
     * The layout toggle flips the adapter mode, rebuilds with the new column count, retitles the
     * item with the mode it now switches to and persists "list" or "grid" for the next onCreate.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.layoutmode_change:
                final SharedPreferences.Editor edit = mybookshelf_view_type.edit();
                if (BookshelfRecyclerGridAdapter.gridlayoutmode) {
                    adapter.updatelayoutmode(false);
                    addRecyclerGridAdapter();
                    item.setTitle(mContext
                            .getResources()
                            .getString(R.string.grid_mode));
                    edit.putString("view_type", "list");

                } else {
                    adapter.updatelayoutmode(true);
                    addRecyclerGridAdapter();
                    item.setTitle(mContext
                            .getResources()
                            .getString(R.string.list_mode));
                    edit.putString("view_type", "grid");
                }

                edit.apply();
                screenAnalytics.menuItemClickEvent("Bookshelf", "bookshelfViewChange", item);

                // The page is refreshed after the rebuild so rows bind in the new layout mode.
                adapter.refreshPage();
                return true;

            // Sync needs a connection and a signed-up user; offline shows the network alert and
            // sends no analytics event, signed-out shows a toast.
            case R.id.shelf_sync:
                if (!isOnline()) {
                    showAlert(getResources().getString(R.string.network_not_available),
                            getResources().getString(R.string.network));
                } else {
                    if (!bookstoreClient.isSignedUp()) {
                        Toast.makeText(this, mContext.getResources().getString(R.string.user_not_signed_in), Toast.LENGTH_SHORT).show();
                    } else {
                        startActivity(new Intent(this, SyncNotificationActivity.class));
                    }
                    screenAnalytics.menuItemClickEvent("Bookshelf", "fullSyncClick", item);
                }
                return true;
            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
                return true;
            case R.id.category_icon_new_shelf:
                showDialog(7);
                screenAnalytics.menuItemClickEvent("Bookshelf", "catagoryClick", item);
                return true;

            case R.id.search_icon_new_shelf:

                if (Logger.isDebugLevel()) {
                    Logger.debug(BookshelfRecyclerActivity.class, "Search Button clicked =");
                }
                // Below version 11 the search action view is not wired in onCreateOptionsMenu, so
                // the system search dialog is used instead.
                if (AndroidVersion.getVersion() < 11) {
                    onSearchRequested();
                }
                screenAnalytics.menuItemClickEvent("Bookshelf", "bookshelfSearchClick", item);
                return true;


            case R.id.sort_icon_new_shelf:
                showDialog(6);
                screenAnalytics.menuItemClickEvent("Bookshelf", "bookshelfSort", item);

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Dialog for a signed-up user to log in again at institution level. Log in opens
     * SSOLoginActivity with the institution ID; log out needs a connection and then asks for
     * confirmation. Confirming clears BaseActivity.map, marks the user signed out, removes
     * downloaded books, starts userLogout and clears the adapter keyword; cancelling starts this
     * activity again.
     */
    private void showSecondLevelLogin(final String institutionId, String institutionName) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.second_level_login);
        TextView instNameText = (TextView) dialog.findViewById(R.id.text_inst_name);
        instNameText.setText(institutionName);

        final ImageButton closeButton = (ImageButton) dialog.findViewById(R.id.fullscreen_dialog_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button logInButton = (Button) dialog.findViewById(R.id.btn_login);

        logInButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(BookshelfRecyclerActivity.this, SSOLoginActivity.class);
                intent.putExtra("institutionId", institutionId);
                startActivity(intent);
            }
        });

        Button logOutButton = (Button) dialog.findViewById(R.id.btn_logout);

        logOutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isOnline()) {
                    dialog.dismiss();
                    showAlert(getResources().getString(R.string.network_not_available),
                            getResources().getString(R.string.network));
                } else {
                    dialog.dismiss();
                    try {
                        AlertDialog.Builder alertbuilder = new android.app.AlertDialog.Builder(context);
                        alertbuilder.setTitle(mContext.getResources().getString(R.string.attention));
                        alertbuilder.setMessage(mContext.getResources().getString(R.string.signout_msg));
                        alertbuilder.setPositiveButton(mContext.getResources().getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        BaseActivity.map.clear();
                                        isSignedOut = true;
                                        removeDownloadedBooks();
                                        new userLogout(null, null).execute();
                                        BookshelfRecyclerGridAdapter.keyword = null;
                                    }
                                });
                        alertbuilder.setNegativeButton(mContext.getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(BookshelfRecyclerActivity.this, BookshelfRecyclerActivity.class);
                                        startActivity(intent);
                                    }
                                });

                        android.app.AlertDialog alert = alertbuilder.create();
                        alert.show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Touching outside dismisses the dialog, the same as the close button.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        BaseActivity.doKeepDialog(dialog);
    }

    @Override
    public void updateUserNameAfterLogOut() {
        if (usernameText != null) {
            usernameText.setText("");
        }
    }

    /**
     * Signed-out users get the sign-in panel from updateUI(-1); signed-up users get the empty
     * message with the login error. addRecyclerGridAdapter then hides both panels and shows the
     * list again, and prepareGridAdapter brings back the sign-in panel only for a signed-out user
     * when getCpBooksItemsCount is 0 or less.
     */
    @Override
    public void pause() {
        Log.e("pause", "super onpause method");
        updateUI(-1, getResources().getString(R.string.info_login_error));
        addRecyclerGridAdapter();
        try {
            UpdateInfoUI(false, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Request code 77 confirms a granted permission with a snackbar when the first result
            // is granted; a denial or an empty result shows nothing.
            case 77:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Snackbar.make(loginInfoLayout, mContext.getResources()
                            .getString(R.string.permission_granted_now_you_can_dwld_ebooks), Snackbar.LENGTH_SHORT).show();
                }
            default:
                break;
        }
    }

    /**
     * Offline shows the network alert, a signed-out user gets a toast, and otherwise Sync runs
     * with the pull layout handed to it. Any exception is printed.
     */
    private void onSwipeRefresh() {
        try {
            if (!isOnline()) {
                showAlert(getResources().getString(R.string.network_not_available),
                        getResources().getString(R.string.network));
            } else {
                if (!bookstoreClient.isSignedUp()) {
                    Toast.makeText(this, mContext.getResources().getString(R.string.user_not_signed_in), Toast.LENGTH_SHORT).show();
                } else {
                    new Sync(this, BookstoreClient.getInstance(this), mPullRefreshLayout).execute();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs mVersionPreferences loaded first, since the tenant and site ids come from it; it also
     * sets BaseActivity.sortScreen to the bookshelf key.
     */
    private void initAnalytics() {
        analyticsEvents = AWSEvents.getInstance(this);
        screenAnalytics = new AppNameScreenAnalytics(analyticsEvents, this);
        analyticsEvents.setTanentId(mVersionPreferences.getInsightsTenantId());
        analyticsEvents.setSiteId(mVersionPreferences.getInsightsSiteId());
        BaseActivity.sortScreen = "bookshelfSort";
    }

    /**
     * Sets the JVM default locale and rewrites the locale and layout direction of the app
     * resources, so later lookups through context use that language; for "ar" the layout direction
     * becomes RTL.
     */
    public void setLanguage(Context context, String languageToLoad)
    {
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.locale = locale;
        config.setLayoutDirection(locale);
        resources.updateConfiguration(config,
                resources.getDisplayMetrics());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            config.setLocale(locale);
            context.createConfigurationContext(config);
        }
    }

    /**
     * Applies a language other than the current one, then finishes and restarts this activity with
     * its own intent so the views are built in the new locale.
     */
    public void setLocale(String lang) {
        Log.e("Restart", "Restart method44"+lang);
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        // Returning early when the language is unchanged keeps onRestart from finishing and
        // restarting the activity every time.
        if (lang.equals(res.getConfiguration().locale.getLanguage())) return;
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        // The configuration change is applied here as well, so the banner and grid update before
        // finish; the restart then rebuilds everything from the same intent, extras included.
        onConfigurationChanged(conf);
        Log.e("Restart", "Restart myLocale::" + myLocale);
        Intent refresh = getIntent();

        finish();
        startActivity(refresh);
    }
}
