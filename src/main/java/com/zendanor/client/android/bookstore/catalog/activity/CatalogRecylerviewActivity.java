/*
 * Shows the book catalog in a RecyclerView, either as a grid or as a single-column list, with a
 * navigation drawer, a toolbar SearchView and an options menu for sorting, categories, sync and
 * switching layouts. onCreate looks up the views and restores any saved search text, then calls
 * addRecyclerGridAdapter. That method creates or updates the CatalogRecylerviewAdapter and lets
 * prepareGridAdapter choose a span from screen size and orientation and attach a scroll listener.
 * Near the end of the list the listener calls onLoadMore, which shows the progress bar and posts
 * fakeCallback on the main-thread Handler to append items after networkDelay. Search text, the
 * drawer's catalog entry and the home button reset the adapter through setOffSet and sortBy, while
 * the loading, page and searchPending fields and several static flags carry state between these
 * callbacks and the lifecycle methods.
 */
package com.zendanor.client.android.bookstore.catalog.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.zendanor.android.commons.AWSEvents;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.activity.AndroidVersion;
import com.zendanor.client.android.bookstore.activity.BaseActivity;
import com.zendanor.client.android.bookstore.activity.SplashScreen;
import com.zendanor.client.android.bookstore.activity.SyncNotificationActivity;
import com.zendanor.client.android.bookstore.asynctask.BackgroundSync;
import com.zendanor.client.android.bookstore.awsanalytics.AppNameScreenAnalytics;
import com.zendanor.client.android.bookstore.catalog.adapter.CatalogRecylerviewAdapter;
import com.zendanor.client.android.bookstore.pagination.Paginate;
import com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivity;
import com.zendanor.client.android.bookstore.view.CopySQLiteContent;
import com.zendanor.client.android.bookstore.view.FullScreenDialog;
import com.zendanor.client.android.bookstore.webservice.download.BookDownloadService1;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.lexisnexis.lexread.R;

import java.lang.reflect.Field;
import java.util.List;
import java.util.logging.Level;

public class CatalogRecylerviewActivity extends BaseActivity implements Paginate.Callbacks {
    private View mLayout;

    /**
     * True from onLoadMore until fakeCallback runs or addRecyclerGridAdapter resets it; the scroll
     * listener reads it through the synchronized isLoading and does not queue a second load while
     * this is set.
     */
    private boolean loading = false;
    /**
     * Count of pages appended since the last layout rebuild; fakeCallback increments it, and both
     * addRecyclerGridAdapter and prepareGridAdapter set it back to 0.
     */
    private int page = 0;
    /**
     * Span count last passed to prepareGridAdapter, rewritten on every layout rebuild; it is 1 in
     * list mode.
     */
    public static int grid_static_gridspan;
    private Paginate paginate;
    /**
     * threshold is the look-ahead of the scroll listener: a load starts when totalItemCount minus
     * the visible child count is at most the first visible position plus threshold (see the trace
     * in prepareGridAdapter).
     */
    public int threshold = 4, totalPages = 50, itemsPerPage = 10;
    /**
     * Delay in milliseconds between onLoadMore and fakeCallback; addRecyclerGridAdapter cancels a
     * callback that is still waiting within this window.
     */
    public long networkDelay = 1000;

    private Handler handler;
    private CatalogRecylerviewAdapter adapter;
    /**
     * Set to false in onStart and back to true in onStop, so it is false only while the activity
     * is started.
     */
    public static boolean catalog_insitutitonal = true;
    // Stores whether the grid view or the list view is enabled.
    private SharedPreferences mybookshelf_view_type;
    /**
     * Grid column counts by screen-size bucket and orientation, applied by addRecyclerGridAdapter
     * in grid mode; for example a normal-size phone gets 2 columns in portrait and 3 in landscape.
     */
    private final static int GRID_SPAN_PHONES = 2,
            GRID_SPAN_PHONES_LAND = 3, GRID_SPAN_7_INCH_PORTRAIT = 3, GRID_SPAN_7_INCH_Landscape = 4,
            GRID_SPAN_10_INCH_PORTRAIT = 4, GRID_SPAN_10_INCH_Landscape = 5;
    /**
     * Passed as the span count in list mode, so the GridLayoutManager lays out one item per row.
     */
    private static final int GRID_SPACE = 1;
    /**
     * Set to this in onCreate and passed to the adapter and to the sync screen intent.
     */
    private Activity activity;

    /**
     * When true, initToolbar(String) wraps its title in small tags; onResume sets it for
     * portrait-only builds and onStop clears it.
     */
    private boolean displayText = false;
    private boolean isDeviceSettingChanged = false;
    private AlertDialog deviceSettingChangedAlterDialog;
    /**
     * Set in onStop. The next refreshOnResume sees it, resets the catalog to the full list in
     * currentSortOrder instead of only refreshing the page, and then clears it.
     */
    public boolean check_adapter_fliter = false;
    public List<ShelfItem> items;
    private RecyclerView recyclerView;
    private RecyclerView.OnScrollListener catalogScrollListener;
    TextView usernameView;
    NavigationView navigationView;
    DrawerLayout drawerLayout;
    RelativeLayout emptyBooksLayout;
    ProgressBar progressBar;
    ImageView headerBannerView;
    AppNameScreenAnalytics analytics;
    /**
     * True while a search filter is being applied. reloadActivity and query submission set it, and
     * updateNavigationStatus and collapsing the search view clear it. It also makes
     * onSaveInstanceState keep the query and keeps onResume from starting a background sync.
     */
    boolean searchPending;
    boolean drawerSelectionHandled;

    /**
     * Appends the next page once the delay posted by onLoadMore has passed. It runs on the Handler
     * created in onCreate on the main thread, so it may touch the progress bar directly; clearing
     * loading afterwards lets the scroll listener trigger the following page.
     */
    private Runnable fakeCallback = new Runnable() {

        @Override
        public void run() {
            // This is where you fetch more items from
            // your adapter/datamanager
            page++;
            adapter.additems();
            loading = false;
            progressBar.setVisibility(View.GONE);


        }
    };
    SearchView searchView;
    private Menu menu;
    /**
     * Search text to reapply. onCreate restores it from saved state, onResume replays and clears
     * it, each non-empty query change updates it, and collapsing the search view clears it.
     */
    public String currentQuery;
    private SharedPreferences mDownloadUrlPreferences;
    private GoogleVersionPreferences mVersionPreferences;
    /**
     * Chooses what the home button does in onOptionsItemSelected: false (set by initToolbar())
     * opens the drawer, and true (set by initToolbar(String)) resets the catalog.
     */
    public static boolean check_back_button = false;
    /**
     * Chooses which menu resource onCreateOptionsMenu inflates; that method sets it back to true
     * after every build, so a false value lasts for one menu build.
     */
    public static boolean checkMenu = true;
    /**
     * Window attributes taken once in onCreate; refreshOnResume writes the stored reader
     * brightness into them and applies them again.
     */
    WindowManager.LayoutParams windowParams;
    TextView emptyInfoView;
    MenuItem syncMenuItem, sortMenuItem;
    /**
     * Receives the bookshelf refresh broadcast; it is registered in onCreate and in
     * refreshOnResume and unregistered in onPause.
     */
    private LoadBookshelfReceiver loadBookshelfReceiver;

    /**
     * Converts density-independent pixels to whole pixels using the display density; for example 8
     * dp at density 2.0 becomes 16 px, and a fractional result such as 12.5 rounds to 13.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                r.getDisplayMetrics());
        return Math.round(px);
    }

    /**
     * Splits a fixed gap among the columns of a grid so that each gap between neighbours equals
     * spacing; with includeEdge, the outer edges and the top of the first row also get spacing.
     * Integer division can make a column's total inset differ by one pixel from its neighbours.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Position modulo spanCount gives the column, assuming every item spans one column;
            // position 7 in a 3-column grid is in column 1.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            // Worked example with spanCount 3 and spacing 10, using integer division: columns 0, 1
            // and 2 get left insets 10, 7, 4 and right insets 3, 6, 10. Each inner gap is 3+7 or
            // 6+4, which is 10, and both outer edges are 10.
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top inset and every row gets a bottom inset, so
                // vertical gaps equal spacing without being doubled.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Same example without edges: left insets 0, 3, 6 and right insets 7, 4, 0, so
                // inner gaps are still 10 and the outer edges are flush; only rows after the first
                // get a top inset.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Refreshes the signed-in name each time the drawer opens, because the value stored under
     * UserName can change after setupDrawerLayout filled the header; the other drawer events do
     * nothing.
     */
    private void drawerlistner() {
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                usernameView = (TextView) drawerView.findViewById(R.id.tv_username);
                String userName = accountPreferences.getString("UserName", "");
                // An empty stored name clears the label; otherwise the name is shown in bold after
                // the Signed_in_as text.
                if (userName.equals("")) {
                    usernameView.setText("");
                } else {
                    String _name = getResources().getString(R.string.Signed_in_as) + " ";
                    usernameView.setText(Html.fromHtml(_name + "<b>" + userName + "</b>"));
                }
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {


            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    /**
     * Applies a search. Doubling single quotes turns it's into it''s, the form a quote takes
     * inside an SQL string literal. addRecyclerGridAdapter runs before refreshPage, so a queued
     * page append is cancelled and page and loading are reset before the filtered data is shown.
     */
    private void reloadActivity(String query) {
        searchPending = true;
        adapter.setOffSet(0);
        adapter.sortBy(3, query.replace("'", "''"));
        addRecyclerGridAdapter();
        adapter.refreshPage();
    }

    /**
     * Expands the app bar so the toolbar and header banner are fully visible; both initToolbar
     * variants call this.
     */
    private void setCollapsingToolbarLayout() {
        AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);
        appBarLayout.setExpanded(true);
    }

    /**
     * Fills the drawer header with the signed-in name, hides the catalog, privacy policy and terms
     * entries, and installs the open listener and the item handler.
     */
    private void setupDrawerLayout() {
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navigation_view);
        View headerView = navigationView.inflateHeaderView(R.layout.drawer_header);
        usernameView = (TextView) headerView.findViewById(R.id.tv_username);
        String userName = accountPreferences.getString("UserName", "");
        if (userName.equals("")) {
            usernameView.setText("");
        } else {
            String _name = getResources().getString(R.string.Signed_in_as) + " ";
            usernameView.setText(Html.fromHtml(_name + "<b>" + userName + "</b>"));
        }
        Menu nav_Menu = navigationView.getMenu();
        nav_Menu.findItem(R.id.drawer_catalog).setVisible(false);
        nav_Menu.findItem(R.id.drawer_privacyPolicy).setVisible(false);
        nav_Menu.findItem(R.id.drawer_termsOfUse).setVisible(false);

        drawerlistner();
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // Keeps the catalog entry checked whatever is tapped; the cases below then
                        // set or clear the tapped item's own checked state.
                        navigationView.setCheckedItem(R.id.drawer_catalog);
                        switch (menuItem.getItemId()) {

                            // The bookshelf opens only for signed-up users, and everyone else is
                            // sent to the SSO login; the drawer closes in both cases.
                            case R.id.recent_download_icon_new_shelf:
                                if (bookstoreClient.isSignedUp()) {
                                    Intent intent = new Intent(CatalogRecylerviewActivity.this, BookshelfRecyclerActivity.class);
                                    startActivity(intent);
                                    analytics.navigationDrawerClickEvent("Catalog", "bookshelfOpen", menuItem);
                                } else {
                                    Log.d("CLIENT_TYPE", "kIsVendorSSOEnabled");
                                    loadZendanorSSOLogin(CatalogRecylerviewActivity.this);
                                }
                                drawerLayout.closeDrawers();
                                break;
                            // Resets the catalog to the full list from offset 0 in the current
                            // sort order.
                            case R.id.drawer_catalog: {
                                menuItem.setChecked(true);
                                adapter.setOffSet(0);
                                adapter.sortBy(0, null, currentSortOrder);
                                drawerLayout.closeDrawers();
                                analytics.navigationDrawerClickEvent("Catalog", "catalogSelectClick", menuItem);
                                return true;
                            }

                            // Stores this screen in SplashScreen.mPresentActivity, as onCreate
                            // does, before the account dialog or the login runs.
                            case R.id.drawer_account: {
                                menuItem.setChecked(false);
                                drawerSelectionHandled = false;
                                SplashScreen.mPresentActivity = "CatalogRecylerviewActivity";
                                drawerLayout.closeDrawers();

                                if (bookstoreClient.isSignedUp()) {
                                    showDialog(1);
                                    analytics.navigationDrawerClickEvent("Catalog", "accountClick", menuItem);
                                } else {
                                    Log.d("CLIENT_TYPE", "kIsVendorSSOEnabled");
                                    loadZendanorSSOLogin(CatalogRecylerviewActivity.this);
                                }
                                return true;
                            }

                            case R.id.drawer_aboutUs: {
                                menuItem.setChecked(false);
                                drawerSelectionHandled = false;
                                showDialog(3);
                                drawerLayout.closeDrawers();
                                analytics.navigationDrawerClickEvent("Catalog", "aboutUsClick", menuItem);
                                return true;
                            }

                            case R.id.drawer_privacyPolicy: {
                                menuItem.setChecked(false);
                                drawerSelectionHandled = false;
                                FullScreenDialog privacyPolicy = new FullScreenDialog(context, 12);
                                privacyPolicy.show();
                                analytics.navigationDrawerClickEvent("Catalog", "privacyPolicy", menuItem);
                                drawerLayout.closeDrawers();
                                return true;
                            }

                            case R.id.drawer_termsOfUse: {
                                menuItem.setChecked(false);
                                drawerSelectionHandled = false;
                                FullScreenDialog termsOfUse = new FullScreenDialog(context, 11);
                                termsOfUse.show();
                                analytics.navigationDrawerClickEvent("Catalog", "termsOfUse", menuItem);
                                drawerLayout.closeDrawers();
                                return true;
                            }

                            case R.id.drawer_faq:
                                menuItem.setChecked(false);
                                drawerSelectionHandled = false;
                                showDialog(4);
                                drawerLayout.closeDrawers();
                                analytics.navigationDrawerClickEvent("Catalog", "faqClick", menuItem);
                                break;

                        }
                        // Returning true marks the selection as handled for every item, including
                        // ids without a case.
                        return true;
                    }
                });
        navigationView.setCheckedItem(R.id.drawer_catalog);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The query is saved only while a search is pending, and the live SearchView text wins
        // over currentQuery when the view exists; onCreate reads it back under searchText.
        if (searchPending) {
            if (searchView != null)
                currentQuery = searchView.getQuery().toString();
            savedInstanceState.putString("searchText", currentQuery);
        }

    }

    @Override
    public void onTotalChanged(int totalItemCount) {

    }

    /**
     * Synchronized like onLoadMore, so the scroll listener sees the flag as the loading thread
     * last set it.
     */
    @Override

    public synchronized boolean isLoading() {
        return loading;
    }

    /*
     * Called by the scroll listener when the scroll threshold is reached;
     * the next page is added after networkDelay.
     */
    @Override
    public synchronized void onLoadMore() {
        Log.d("Paginate", "onLoadMore");
        // Setting loading before the post makes isLoading true at once, so later scroll events
        // skip the load block until fakeCallback clears the flag.
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
        Log.e("adapter length=", "CatalogRecylerviewActivity " + adapter.getItemCount());

        handler.postDelayed(fakeCallback, networkDelay);

    }

    /*
     * Logs the item counts; loading more items is never reported as complete.
     */
    @Override
    public boolean hasLoadedAllItems() {

        boolean result = false;
        Log.e("has loadedall items", "CatalogRecylerviewActivity has loadedall items get count " + adapter.getTotalItemsCount());
        int pages = adapter.getTotalItemsCount() / 20;
        {
            result = false;
            Log.e("pages", "CatalogRecylerviewActivity else current pages=" + page + " actual pages is " + pages);
        }
        return result;
    }

    public void UpdateInfoUI(boolean check, String newString) {
    }

    public void deleteDownloaded() {
        adapter.deleteDownloadedItem();
    }

    /**
     * Toggles a category group in the categoryList held by the base class: an expanded group is
     * collapsed and a collapsed one is expanded.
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
     * Orientation values 2 and 1 are Configuration.ORIENTATION_LANDSCAPE and ORIENTATION_PORTRAIT;
     * each swaps the header banner for the matching image, and other values leave it unchanged.
     * The layout is then rebuilt so the column count follows the new orientation; a normal-size
     * phone goes from 2 to 3 columns.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation_mode = newConfig.orientation;
        switch (orientation_mode) {
            case 2:
                try {
                    if (headerBannerView != null) {
                        headerBannerView.setImageResource(R.drawable.banner_landscape);
                        Log.e("Landscape", "CatalogRecylerviewActivity Lanscape image changed");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Landscape", "CatalogRecylerviewActivity Lanscape image changed exception");
                }

                break;
            case 1:
                try {
                    if (headerBannerView != null) {
                        headerBannerView.setImageResource(R.drawable.banner_portrait);
                        Log.e("portrait", "CatalogRecylerviewActivity portrait image changed");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("portrait", "CatalogRecylerviewActivity portrait image changed exception");
                }
                break;

        }
        addRecyclerGridAdapter();
    }

    @Override
    protected void createView(Bundle savedInstanceState) {


    }


    /**
     * Builds the screen once. Views, preferences, analytics, the handler and the grid flag are set
     * up first, and setupDrawerLayout and addRecyclerGridAdapter run last because they use the
     * analytics object, the handler, the progress bar and the grid flag.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.catalog_recyclerview);
        // Builds whose portrait_only resource is true are locked to portrait.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Restores a search saved by onSaveInstanceState; onResume then replays it.
        if (!(savedInstanceState == null)) {
            currentQuery = savedInstanceState.getString("searchText");
        }
        Log.e("oncreate ", "oncreate method starts" + currentQuery);

        awsEvents = AWSEvents.getInstance(this);
        analytics = new AppNameScreenAnalytics(awsEvents, this);

        activity = this;
        sortScreen = "catalogSort";
        SplashScreen.mPresentActivity = "CatalogRecylerviewActivity";

        // Sets the java.util.logging level of the com.amazonaws logger to ALL, so records at every
        // level pass its level check.
        java.util.logging.Logger logger = java.util.logging.Logger.getLogger("com.amazonaws");
        logger.setLevel(Level.ALL);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        headerBannerView = (ImageView) findViewById(R.id.store_header_banner);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#074467"), PorterDuff.Mode.SRC_IN);
        // Created on the main thread, so fakeCallback also runs there.
        handler = new Handler();
        mDownloadUrlPreferences = getSharedPreferences("pending_download_url", 0);
        mVersionPreferences = GoogleVersionPreferences.getGoogleAppVersion(this);
        windowParams = getWindow().getAttributes();
        emptyBooksLayout = (RelativeLayout) findViewById(R.id.rel_empty_books);
        emptyInfoView = (TextView) findViewById(R.id.tv_empty_info);
        // The view type stored by the layout toggle decides the starting mode: a missing value
        // counts as grid, and any value other than grid means list.
        mybookshelf_view_type = getSharedPreferences("mybookshelf_view", 0);
        String type = mybookshelf_view_type.getString("view_type", "grid");
        if (type.equals("grid"))
            CatalogRecylerviewAdapter.gridlayoutmode = true;
        else CatalogRecylerviewAdapter.gridlayoutmode = false;

        mVersionPreferences.setIsListViewEnabled(false);
        // Registered here and again in refreshOnResume; onPause unregisters it.
        loadBookshelfReceiver = new LoadBookshelfReceiver();
        registerReceiver(
                loadBookshelfReceiver,
                new IntentFilter("com.zendanor.ebindia.android.bookstore.refresh.bookshelf"));
        setupDrawerLayout();
        addRecyclerGridAdapter();

    }

    /**
     * Sets up the toolbar with a blank title and the hamburger icon, and clears check_back_button
     * so the home button opens the drawer; onResume calls this on every resume.
     */
    public void initToolbar() {
        check_back_button = false;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBarLocal = getSupportActionBar();
        if (actionBarLocal != null) {
            actionBarLocal.setTitle(" ");
            actionBarLocal.setHomeAsUpIndicator(R.drawable.hamburger_icon);
            actionBarLocal.setDisplayHomeAsUpEnabled(true);
        }
        setCollapsingToolbarLayout();
    }

    /**
     * Variant with a title: setting check_back_button makes the home button reset the catalog
     * instead of opening the drawer, and displayText shrinks the title with small tags.
     */
    public void initToolbar(String title1) {
        check_back_button = true;
        Toolbar toolbar1 = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar1);
        ActionBar actionBarLocal = getSupportActionBar();
        if (actionBarLocal != null) {
            CharSequence title = displayText ? Html.fromHtml("<small>" + title1 + "</small>") : title1;
            actionBarLocal.setTitle(title);
            actionBarLocal.setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setHomeActionContentDescription("Show Navigation Drawer");
        setCollapsingToolbarLayout();
    }

    /**
     * Creates the adapter on first use or updates it, resets paging state, then chooses a span and
     * reattaches the adapter through prepareGridAdapter. removeCallbacks runs first so a page
     * append queued by onLoadMore cannot land after page and loading have been reset.
     */
    public void addRecyclerGridAdapter() {
        handler.removeCallbacks(fakeCallback);
        if (adapter == null) {
            // The first call creates the adapter and hands it to setAdapter; later calls keep the
            // same instance and pass the same three values to update.
            adapter = new CatalogRecylerviewAdapter(activity, this, bookstoreClient, 4, 200, 12, isDeviceSettingChanged, analytics);
            Log.e("setAdapter", "CatalogRecylerActivitysetAdapter adapter object =" + adapter);
            setAdapter(adapter);
        } else adapter.update(4, 200, 12);
        loading = false;
        page = 0;

        if (CatalogRecylerviewAdapter.gridlayoutmode) {

            // Grid mode reads the size bucket with SCREENLAYOUT_SIZE_MASK, so small and normal
            // screens take the phone spans; a normal phone in landscape gets
            // GRID_SPAN_PHONES_LAND, which is 3 columns.
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL || (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    prepareGridAdapter(recyclerView, GRID_SPAN_PHONES);
                    Log.e("gridmode", "CatalogRecylerviewActivity gridmode 7inc portrait");
                } else {
                    prepareGridAdapter(recyclerView, GRID_SPAN_PHONES_LAND);
                    Log.e("gridmode", "CatalogRecylerviewActivity gridmode 7inc landscape");
                }

            } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_LARGE) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                // Reached when screenLayout masked with SCREENLAYOUT_SIZE_LARGE equals LARGE (3).
                // A large screen, value 3, matches; an xlarge screen, value 4, gives 4 & 3 = 0 and
                // falls through to the xlarge test, which gives 4 columns in portrait and 5 in
                // landscape.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    prepareGridAdapter(recyclerView, GRID_SPAN_7_INCH_PORTRAIT);
                    Log.e("gridmode", "CatalogRecylerviewActivity gridmode 7inc portrait");
                } else {
                    prepareGridAdapter(recyclerView, GRID_SPAN_7_INCH_Landscape);
                    Log.e("gridmode", "CatalogRecylerviewActivity gridmode 7inc landscape");
                }

            } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    prepareGridAdapter(recyclerView, GRID_SPAN_10_INCH_PORTRAIT);
                    Log.e("gridmode", "CatalogRecylerviewActivity gridmode 10inc portrait");
                } else {
                    prepareGridAdapter(recyclerView, GRID_SPAN_10_INCH_Landscape);
                    Log.e("gridmode", "CatalogRecylerviewActivity gridmode 10inc landscape");
                }

            }
        } else {
            // Every list-mode branch passes GRID_SPACE, so the result is one column at any size or
            // orientation, and the size tests only change which line is logged. Masking with
            // SIZE_SMALL (1) also matches large screens, since 3 & 1 = 1.
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_SMALL) == Configuration.SCREENLAYOUT_SIZE_SMALL || (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_NORMAL) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                prepareGridAdapter(recyclerView, GRID_SPACE);

            } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_LARGE) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    prepareGridAdapter(recyclerView, GRID_SPACE);
                    Log.e("listmode", "CatalogRecylerviewActivity listmode 7inc portrait");
                } else {
                    prepareGridAdapter(recyclerView, GRID_SPACE);
                    Log.e("listmode", "CatalogRecylerviewActivity listmode 7inc landscape");
                }

            } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    prepareGridAdapter(recyclerView, GRID_SPACE);
                    Log.e("listmode", "CatalogRecylerviewActivity listmode 10inc portrait");
                } else {
                    prepareGridAdapter(recyclerView, GRID_SPACE);
                    Log.e("listmode", "CatalogRecylerviewActivity listmode 10inc landscape");
                }

            }
        }
    }

    /**
     * The menu item shows the mode the user can switch to: in grid mode its title is the list_mode
     * text. It needs menu, which onCreateOptionsMenu assigns before calling this.
     */
    private void updatemenuitem() {
        final MenuItem alertMenuItem = menu.findItem(R.id.layoutmode_change);
        alertMenuItem.setTitle(CatalogRecylerviewAdapter.gridlayoutmode ? context.getResources().getString(R.string.list_mode) : context.getResources().getString(R.string.grid_mode));
    }

    @Override
    protected void releaseResources() {
        // Unregisters the download listener and finishes the activity.
        setResult(Activity.RESULT_OK);
        if (adapter != null)
            BookDownloadService1.unregisterListener(adapter);
        finish();
    }

    /**
     * Re-registers the download listener and the receiver, clears the bookshelf refresh flag that
     * LoadBookshelfReceiver sets, applies the stored reader brightness, and then either resets or
     * refreshes the catalog.
     */
    @Override
    protected void refreshOnResume() {
        Log.e("resume", "CatalogRecylerviewActivity resume method");
        // Registers the adapter as listener of the download service.
        if (adapter != null)
            BookDownloadService1.registerListener(adapter);
        registerReceiver(loadBookshelfReceiver, new IntentFilter("com.zendanor.ebindia.android.bookstore.refresh.bookshelf"));
        // The flag is written only when it is set, so an unset flag causes no commit; commit
        // writes synchronously.
        SharedPreferences accPref = context.getSharedPreferences("account", Context.MODE_PRIVATE);
        SharedPreferences.Editor accEditor = accPref.edit();
        if (accPref.getBoolean(bookshelfBool, false)) {
            accEditor.putBoolean(bookshelfBool, false);
            accEditor.commit();
        }
        windowParams.screenBrightness = mVersionPreferences.getReaderBrightness();
        getWindow().setAttributes(windowParams);
        // If onStop has set check_adapter_fliter, the catalog is reset to the full list in
        // currentSortOrder; a resume that did not follow a stop only refreshes the current page.
        if (check_adapter_fliter) {
            Log.e("check_adapter_fliter", "CatalogRecylerviewActivity if block check_adapter_fliter " + check_adapter_fliter);
            adapter.sortBy(0, null, currentSortOrder);
            check_adapter_fliter = false;
            UpdateInfoUI(false, "");
        } else {
            Log.e("check_adapter_fliter", "CatalogRecylerviewActivity else block check_adapter_fliter " + check_adapter_fliter);
            adapter.refreshPage();
        }


    }


    @Override
    protected void onNewIntent(Intent newIntent) {

        if (Logger.isDebugLevel()) {
            String action = newIntent.getAction();
            Logger.debug(CatalogRecylerviewActivity.class, "onNewIntent method -" + action);
        }
        // A search intent filters the catalog by the escaped query.

        super.onNewIntent(newIntent);
        // The page is set to 1 and the offset to 0 before sortBy applies the query, and quotes are
        // doubled in the same way as in reloadActivity.
        if (Intent.ACTION_SEARCH.equalsIgnoreCase(newIntent.getAction())) {
            String searchedText = newIntent.getStringExtra(SearchManager.QUERY)
                    .replace("'", "''");
            adapter.setCurrentPage(1);
            adapter.setOffSet(0);
            adapter.sortBy(3, searchedText);
        }
    }

    /**
     * Handles toolbar items. Cases that break reach one shared analytics event named by eventName;
     * the layout toggle and home cases return early, and the toggle logs its own event.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppNameScreenAnalytics screenAnalytics;
        String eventName;
        switch (item.getItemId()) {
            case R.id.search_icon_new_shelf:
                if (Logger.isDebugLevel())
                    Logger.debug(CatalogRecylerviewActivity.class, "Search Button clicked =");
                Log.e("search", "search icon clicked in onoptionmenu");
                // Below version 11 the system search dialog is opened; from version 11 on,
                // onCreateOptionsMenu installs a SearchView on this item instead.
                if (AndroidVersion.getVersion() < 11) {
                    onSearchRequested();
                }
                screenAnalytics = analytics;
                eventName = "catalogSearchClick";
                break;

            // Switches between grid and list. updatelayoutmode runs before addRecyclerGridAdapter,
            // which reads CatalogRecylerviewAdapter.gridlayoutmode to choose the span. The item
            // title switches to the other mode, and the choice is stored under view_type for
            // onCreate to read.
            case R.id.layoutmode_change: {
                SharedPreferences.Editor mybookshelf_view_type_editor;
                String gridType = "";
                if (CatalogRecylerviewAdapter.gridlayoutmode) {
                    adapter.updatelayoutmode(false);
                    addRecyclerGridAdapter();
                    item.setTitle(context.getResources().getString(R.string.grid_mode));
                    mybookshelf_view_type_editor = mybookshelf_view_type.edit();
                    gridType = "list";
                } else {
                    adapter.updatelayoutmode(true);
                    addRecyclerGridAdapter();
                    item.setTitle(context.getResources().getString(R.string.list_mode));
                    mybookshelf_view_type_editor = mybookshelf_view_type.edit();
                    gridType = "grid";
                }
                mybookshelf_view_type_editor.putString("view_type", gridType);
                // apply writes the preference asynchronously, unlike the commit calls used
                // elsewhere in this class.
                mybookshelf_view_type_editor.apply();
                analytics.menuItemClickEvent("Catalog", "catalogViewChange", item);
                adapter.refreshPage();
                return true;
            }
            case R.id.sort_icon_new_shelf:
                showDialog(6);
                screenAnalytics = analytics;
                eventName = "catalogSort";
                break;

            case R.id.category_icon_new_shelf:
                showDialog(7);
                screenAnalytics = analytics;
                eventName = "catagoryClick";
                break;

            // When offline, an alert is shown instead of opening the sync screen; the analytics
            // event is logged in both cases.
            case R.id.shelf_sync:
                if (!isOnline())
                    showAlert(getResources().getString(R.string.network_not_available), getResources().getString(R.string.network));
                else
                    startActivity(new Intent(activity, SyncNotificationActivity.class));
                screenAnalytics = analytics;
                eventName = "fullSyncClick";
                break;

            // Home button: with check_back_button false the drawer opens; otherwise the catalog
            // resets to the full list in currentSortOrder and the drawer closes.
            case android.R.id.home:
                if (!check_back_button) {
                    drawerLayout.openDrawer(GravityCompat.START);
                } else {
                    item.setChecked(true);
                    adapter.setOffSet(0);
                    adapter.sortBy(0, null, currentSortOrder);
                    drawerLayout.closeDrawers();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
        screenAnalytics.menuItemClickEvent("Catalog", eventName, item);
        return true;
    }


    /**
     * Routes taps from the page navigation views: the three previous-page ids share one case and
     * the three next-page ids share another, so any of them moves the adapter one page.
     */
    @Override
    protected void handleClickEvents(View v) {

        switch (v.getId()) {
            case R.id.store_page_leftnavigator:
            case R.id.store_navigator_text1:
            case R.id.leftarrow:
                if (Logger.isDebugLevel())
                    Logger.debug(CatalogRecylerviewActivity.class,
                            " Scroll to previous page  =" + v.getId());
                adapter.movePrevious();
                break;
            case R.id.store_page_rightnavigator:
            case R.id.store_navigator_text2:
            case R.id.rightarrow:
                if (Logger.isDebugLevel())
                    Logger.debug(CatalogRecylerviewActivity.class,
                            " Scroll to next page  =" + v.getId());
                adapter.moveNext();
                break;
            // These bookshelf views only write a debug log here.
            case R.id.bookshelf_button_border:
            case R.id.bookshelf_button_imageview:
                if (Logger.isDebugLevel())
                    Logger.debug(
                            CatalogRecylerviewActivity.class,
                            "Start the bookshelf activity =" + v.getId());
                break;
            case R.id.store_category_button:
                if (Logger.isDebugLevel())
                    Logger.debug(CatalogRecylerviewActivity.class,
                            "Category Button clicked =" + v.getId());
                showDialog(9);
                break;

            default:
                if (Logger.isDebugLevel())
                    Logger.debug(CatalogRecylerviewActivity.class,
                            "onClick id=" + v.getId());

        }

    }

    /**
     * Sets the account preference bookshelfBool to true when the refresh broadcast arrives;
     * refreshOnResume later clears it.
     */
    class LoadBookshelfReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            accountEditor.putBoolean(bookshelfBool, true);
            accountEditor.commit();
        }
    }

    /**
     * The hardware menu key skips super, so Activity's default handling for that key does not run;
     * every other key goes to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_MENU == keyCode) {
            Log.e("onKeyDown", "CatalogRecylerviewActivity pressed hardware menu button");
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }


    /**
     * Clears searchPending once results exist. With no results and a search pending, it clears the
     * flag, resets the offset and calls itself again; that second call finds searchPending false,
     * so it retries at most once.
     */
    @Override
    protected void updateNavigationStatus() {
        if (adapter.getTotalItemsCount() != 0) {
            searchPending = false;
        } else {
            if (searchPending) {
                searchPending = false;
                adapter.setOffSet(0);
                updateNavigationStatus();
            }
        }
    }


    /**
     * Sends the user to the home screen with a MAIN/HOME intent instead of calling super, so this
     * activity is not finished and stays in its task.
     */
    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        // launch the home screen
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);


    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("Restrat", "CatalogRecylerviewActivity Restart method");

    }

    /**
     * The static flag is cleared before super.onStart and set again in onStop.
     */
    @Override
    protected void onStart() {
        catalog_insitutitonal = false;
        super.onStart();
        Log.e("onstart", "CatalogRecylerviewActivity onstart in catalog recyler activity");
    }

    /**
     * Setting check_adapter_fliter here makes the next refreshOnResume reset the catalog, and
     * displayText stays off until onResume sets it again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        catalog_insitutitonal = true;
        if (!isDeviceSettingChanged)
            saveLastClosedDeviceTime();
        Log.e("onStop", "CatalogRecylerviewActivity On stop in catalo recyler activity");
        check_adapter_fliter = true;
        displayText = false;
    }

    /**
     * A restored query is replayed once and then cleared. Otherwise, portrait-only builds turn on
     * the small title, and a BackgroundSync task starts for signed-up users with no search
     * pending. initToolbar runs last on every resume, which sets check_back_button back to false.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (currentQuery != null) {
            reloadActivity(currentQuery);
            currentQuery = null;
        } else {
            if (getResources().getBoolean(R.bool.portrait_only)) {
                displayText = true;
            }
            if (bookstoreClient.isSignedUp() && !searchPending) {
                (new BackgroundSync(CatalogRecylerviewActivity.this, BookstoreClient.getInstance(this), null, CatalogRecylerviewActivity.this, 1)).execute();
            }
        }
        // Resumed here and paused in onPause, so the analytics session follows the foreground
        // state.
        if (awsEvents != null) {
            awsEvents.resumeMobileAnalyticsSession();
        }
        initToolbar();
    }



    @Override
    protected void onPause() {
        super.onPause();
        Log.e("pause", "CatalogRecylerviewActivity pause method");
        CopySQLiteContent copy = new CopySQLiteContent(context);
        copy.readDatabaseContent(CatalogRecylerviewActivity.class.getSimpleName(), "lexisnexis.sqlite", false);
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch lets onPause continue in that case.
        try {
            unregisterReceiver(loadBookshelfReceiver);
        } catch (Exception e) {
            if (Logger.isErrorLevel()) {
                Log.e("StoreHome", "CatalogRecylerviewActivity unregistering of loadBookshelfReceiver got exception");
            }
        }
        if (awsEvents != null) {
            awsEvents.pauseMobileAnalyticsSession();
        }
    }

    /**
     * Stopping the download service and reporting the close use separate try blocks, so a failure
     * in the first still lets the second run.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("OnDestory", "CatalogRecylerviewActivity Ondestory in CatalogRecylerActivity");
        try {
            stopService(new Intent(this, BookDownloadService1.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            analytics.appClosed("Catalog", "appClose");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the menu chosen by checkMenu. If the catalog query returns an empty list, the menu is
     * replaced by empty_menu, and a null list keeps the normal menu. The search setup below runs
     * only when the resulting menu has a shelf_sync item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        int i =checkMenu ? R.menu.shelfmenu_cp :R.menu.shelfmenu_cp_second;
        inflater.inflate(i, menu);
        syncMenuItem = menu.findItem(R.id.shelf_sync);
        sortMenuItem = menu.findItem(R.id.sort_icon_new_shelf);
        if (syncMenuItem != null && sortMenuItem != null) {
            syncMenuItem.setVisible(true);
            sortMenuItem.setVisible(true);
        }

        // Requests catalogs with the arguments 0, 20, 0 and two nulls, and uses only the size of
        // the result.
        List<CatalogItem> items = bookstoreClient.getCatalogs(0, 20, 0, null, null);
        if (items != null) {
            if (items.size() <= 0) {
                menu.clear();
                inflater.inflate(R.menu.empty_menu, menu);
            }
        } else {
            Log.e("items", "CatalogRecylerviewActivity from db geting null value");
        }

        // Everything below sits in one try, so a failure while setting up the SearchView is
        // printed and the menu is still returned.
        try {
            this.menu = menu;
            if (menu.findItem(R.id.shelf_sync) != null) {
                // Associate searchable configuration with the SearchView
                SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
                // The SearchView is set up only on version 11 and above, the counterpart of the
                // onSearchRequested fallback in onOptionsItemSelected.
                if (AndroidVersion.getVersion() >= 11) {
                    MenuItem searchItem = menu.findItem(R.id.search_icon_new_shelf);
                    this.searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
                    // A query still held reopens the search box with its text without submitting
                    // it, and clearFocus takes focus away from the box.
                    if (this.currentQuery != null && !this.currentQuery.isEmpty()) {
                        searchItem.expandActionView();
                        this.searchView.setQuery(this.currentQuery, false);
                        this.searchView.clearFocus();
                    }
                    searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
                    searchView.setIconifiedByDefault(true);
                    searchView.setSubmitButtonEnabled(true);
                    searchView.setQueryHint(Html.fromHtml("<font color = #FFFFFF>" + getResources().getString(R.string.search) + "</font>"));


                    //SearchView Text Cursor Color
                    EditText searchEditText = (EditText) searchView.findViewById(com.pdftron.pdf.tools.R.id.search_src_text);
                    // Sets TextView's private cursor drawable field through reflection; if the
                    // field is missing or not accessible, the stack trace is printed and setup
                    // continues.
                    try {
                        Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                        mCursorDrawableRes.setAccessible(true);
                        mCursorDrawableRes.set(searchEditText, R.drawable.cursor);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //Searh View Full width setting
                    searchView.setMaxWidth(Integer.MAX_VALUE);

                    View searchPlate = searchView.findViewById(com.pdftron.pdf.tools.R.id.search_plate);
                    LinearLayout.LayoutParams searchPlateLayout = new LinearLayout.LayoutParams(
                            ActionBar.LayoutParams.MATCH_PARENT,
                            ActionBar.LayoutParams.WRAP_CONTENT
                    );

                    View searchEditFrame = searchView.findViewById(com.pdftron.pdf.tools.R.id.search_edit_frame);

// Create new layout params.
                    LinearLayout.LayoutParams searchEditFrameLayout = new LinearLayout.LayoutParams(
                            ActionBar.LayoutParams.MATCH_PARENT,
                            ActionBar.LayoutParams.WRAP_CONTENT
                    );
// Get the search plate and set these params.

                    searchPlateLayout.setMargins(0, 5, 0, 5);
                    // Margins on LayoutParams are in pixels, so the plate's top and bottom margins
                    // of 5 are not scaled by density.
                    searchPlate.setLayoutParams(searchPlateLayout);

// Set frame margin params.
                    searchEditFrameLayout.setMargins(4, 0, 0, 0);

                    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                        // Submitting shows sync and sort again and marks a search pending.
                        // Returning false lets the SearchView carry out its default submit, which
                        // sends the search intent configured through setSearchableInfo.
                        @Override
                        public boolean onQueryTextSubmit(String query) {
                            MenuItem searchItem = menu.findItem(R.id.search_icon_new_shelf);
                            if (syncMenuItem != null && sortMenuItem != null) {
                                syncMenuItem.setVisible(true);
                                sortMenuItem.setVisible(true);
                            }
                            searchPending = true;
                            return false;
                        }

                        @Override
                        public boolean onQueryTextChange(String query) {

                            // Only non-empty text filters: each change stores the text, filters
                            // from offset 0 and reloads through reloadActivity. Clearing the text
                            // leaves the last filter in place; collapsing the view restores the
                            // full list.
                            if (query.length() >= 1) {
                                currentQuery = query;
                                adapter.setOffSet(0);
                                adapter.sortBy(3, query.replace("'", "''"));
                                reloadActivity(query);
                            }
                            UpdateInfoUI(false, "");
                            return false;
                        }
                    });

                    MenuItemCompat.setOnActionExpandListener(searchItem,
                            new MenuItemCompat.OnActionExpandListener() {
                                // Collapsing shows sync and sort again, forgets the query and the
                                // pending state, and shows the full catalog in currentSortOrder;
                                // returning true allows the collapse.
                                @Override
                                public boolean onMenuItemActionCollapse(MenuItem item) {
                                    if (syncMenuItem != null && sortMenuItem != null) {
                                        syncMenuItem.setVisible(true);
                                        sortMenuItem.setVisible(true);
                                    }
                                    currentQuery = null;
                                    searchPending = false;
                                    adapter.sortBy(0, null, currentSortOrder);
                                    return true; // Return true to collapse action view
                                }

                                // While the search view is expanded, the sync and sort items are
                                // hidden.
                                @Override
                                public boolean onMenuItemActionExpand(MenuItem item) {
                                    UpdateInfoUI(false, "");
                                    if (syncMenuItem != null && sortMenuItem != null) {
                                        syncMenuItem.setVisible(false);
                                        sortMenuItem.setVisible(false);
                                    }
                                    Log.e("search", "search icon clicked in onocreate");
                                    return true; // Return true to expand action view
                                }
                            });
                }
                updatemenuitem();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reset so the next build inflates shelfmenu_cp unless checkMenu is set to false again
        // before then.
        checkMenu = true;
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Installs a vertical GridLayoutManager with gridSpan columns, reattaches the adapter, hides
     * the progress bar and replaces the scroll listener that drives paging; a null recyclerview
     * leaves everything unchanged.
     */
    public void prepareGridAdapter(RecyclerView recyclerview, int gridSpan) {
        if (recyclerview != null) {
            recyclerview.setLayoutManager(new GridLayoutManager(this, gridSpan, LinearLayoutManager.VERTICAL, false));
            grid_static_gridspan = gridSpan;

            recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
            recyclerview.setAdapter(adapter);
            progressBar.setVisibility(View.GONE);
            // page is reset here as well as in addRecyclerGridAdapter, so a direct call also
            // restarts paging.
            page = 0;
            // Removing the previous listener keeps one listener across rebuilds; otherwise each
            // rebuild would add another listener running the same checks on every scroll.
            if (catalogScrollListener != null)
                recyclerview.removeOnScrollListener(catalogScrollListener);
            recyclerview
                    .addOnScrollListener(catalogScrollListener = new RecyclerView.OnScrollListener() {

                        @Override
                        public void onScrollStateChanged(
                                RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                        }

                        @Override
                        public void onScrolled(RecyclerView rv1, int dx, int dy) {
                            super.onScrolled(rv1, dx, dy);
                            int visibleItemCount = rv1.getChildCount();
                            int totalItemCount = rv1.getLayoutManager().getItemCount();
                            int firstVisibleItem = 0;
                            // GridLayoutManager extends LinearLayoutManager, so the grid installed
                            // above takes this first branch.
                            if (rv1.getLayoutManager() instanceof LinearLayoutManager) {
                                firstVisibleItem = ((LinearLayoutManager) rv1.getLayoutManager()).findFirstVisibleItemPosition();
                            } else if (rv1.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                                // The staggered branch reads the first visible position of the
                                // first span, and only when children exist.
                                if (rv1.getLayoutManager().getChildCount() > 0) {
                                    firstVisibleItem = ((StaggeredGridLayoutManager) rv1.getLayoutManager()).findFirstVisibleItemPositions(null)[0];
                                }
                            } else {
                                throw new IllegalStateException("LayoutManager needs to subclass LinearLayoutManager or StaggeredGridLayoutManager");
                            }
                            // Trace with threshold 4: totalItemCount 20, visibleItemCount 6 and
                            // firstVisibleItem 10 give 14 <= 14, so a load starts; at
                            // firstVisibleItem 9 the test is 14 <= 13 and nothing happens. An
                            // empty list also passes this test, but the adapter count check below
                            // then skips the load.
                            if (((totalItemCount - visibleItemCount) <= (firstVisibleItem + threshold)
                                    || totalItemCount == 0)
                                    && !isLoading() && !hasLoadedAllItems()) {
                                Log.e("count of recyler", "CatalogRecylerviewActivity count of the recylerview is " + totalItemCount);
                                if (adapter.getItemCount() != 0)
                                    onLoadMore();
                            }
                        }
                    });
        }
    }

    /**
     * Status -1 or 0 hides the list and shows the empty layout with msg; any other status shows
     * the list and hides the empty views.
     */
    public void updateUI(int status, String msg) {
        if (status == -1 || status == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyBooksLayout.setVisibility(View.VISIBLE);
            emptyInfoView.setVisibility(View.VISIBLE);
            emptyInfoView.setText(msg);
        } else {
            emptyBooksLayout.setVisibility(View.GONE);
            emptyInfoView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Warns about the network only when the bookshelf and the catalog are both empty and the
     * device is offline.
     */
    public void setConnectionAlert() {
        if (bookstoreClient.getBookShelfItemsCount() == 0 && bookstoreClient.getCatalogsCount() == 0) {
            if (!isOnline())
                showAlert(getResources().getString(R.string.network_not_available), getResources().getString(R.string.network));
        }
    }

    /**
     * Clears the drawer name after sign-out; the next drawer open reads the stored name again.
     */
    public void updateUserNameAfterLogOut() {
        if (usernameView != null)
            usernameView.setText("");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this request code is handled. A snackbar confirms when the first permission in the
        // result was granted, and a denial shows nothing.
        if (requestCode == 77) {
            // Request for storage permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission has been granted.
                Snackbar.make(emptyBooksLayout, "Permission granted, now you can download eBooks.", Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows the login error in the empty state and rebuilds the grid; any exception from the
     * UpdateInfoUI call is ignored.
     */
    public void pause() {
        Log.e("pause", "CatalogRecylerviewActivity super onpause method");

        updateUI(-1, getResources().getString(R.string.info_login_error));
        addRecyclerGridAdapter();
        try {
            UpdateInfoUI(false,"");
        } catch (Exception e) {

        }

    }
}
