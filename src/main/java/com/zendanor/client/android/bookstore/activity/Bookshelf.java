/*
 * Shelf screen built in createView(Bundle). That method inflates the layout and creates a
 * BookshelfRecyclerGridAdapter sized from the MultiPageListView's page item count, column count
 * and row height, or updates the existing adapter with them. It also derives swipe thresholds from
 * screen density. Paging clicks and search intents drive the adapter through movePrevious,
 * moveNext, setCurrentPage, setOffSet and sortBy, and updateNavigationStatus and setNavigation
 * then keep the label and arrows in step. The isDeviceSettingChanged flag is shared state:
 * onResume sets it through verifyDeviceSettingChanged, refreshView passes it into a new adapter,
 * and onStop saves the close time only while it is false.
 */
package com.zendanor.client.android.bookstore.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendanor.android.commons.FlurryImpl;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.catalog.activity.CatalogRecylerviewActivity;
import com.zendanor.client.android.bookstore.paginationAdapters.BookshelfRecyclerGridAdapter;
import com.zendanor.client.android.bookstore.reader.activity.PermissionsUtil;
import com.zendanor.client.android.bookstore.view.MultiPageListView;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.lexisnexis.lexread.R;

/**
 * Shelf screen that lists downloaded books a page at a time through a BookshelfRecyclerGridAdapter. It also
 * warns when the device clock moves more than 12 hours away from the last server time or the last
 * close time.
 */
public class Bookshelf extends BaseActivity {
    private BookshelfRecyclerGridAdapter  baseAdapter;
    private MultiPageListView listView;
    private TextView          navigationStatus;
    private TextView          navigationStatus2;
    private ImageView         bookshelfArrowleft;
    private ImageView         bookshelfArrowright;
    private ImageView         bookshelfArrowImage;
    private ImageView         storeButtonImage;
    private ImageView         bookshelfButtonImage;
    private RelativeLayout    storeLayout;
    private FrameLayout       storeBorderLayout;
    private RelativeLayout    bookshelfLayout;
    private FrameLayout       bookshelfBorderLayout;
    /**
     * Set by the clock checks; read whenever an adapter is built and in onStop to decide whether
     * to record the close time.
     */
    private boolean              isDeviceSettingChanged = false;
    /**
     * Kept so a second clock alert can dismiss the first before showing.
     */
    private AlertDialog          deviceSettingChangedAlterDialog;
    /**
     * Swipe thresholds in pixels, scaled from density-independent values in createView(Bundle).
     */
    private int           REL_SWIPE_MIN_DISTANCE;
    private int           REL_SWIPE_MAX_OFF_PATH;
    private int           REL_SWIPE_THRESHOLD_VELOCITY;
    private SharedPreferences       mDownloadUrlPreferences;
    private GoogleVersionPreferences mVersionPreferences;
    private Activity                 activity;
    private View                     mLayout;
    public PermissionsUtil permission;
    private ImageView bookshelf_banner;
    /**
     * Captured once in createView(Bundle) and written back on each resume to apply the saved
     * brightness.
     */
    WindowManager.LayoutParams windowAttributes;
    /**
     * Raised when a query is submitted; updateNavigationStatus reads and clears it to spot a
     * search that found nothing.
     */
    boolean searchSubmitted;

    /**
     * Builds a new adapter instead of calling update, so the current isDeviceSettingChanged value
     * reaches it; the adapter is both registered through setAdapter and attached to the list view.
     */
    private void refreshView() {
        baseAdapter = new BookshelfRecyclerGridAdapter(activity, this, null, bookstoreClient, listView.getPageItemCount(),
                listView.getPageColumnCount(), listView.getMaxRowHeight(), isDeviceSettingChanged, null);
        setAdapter(baseAdapter);
        listView.setAdapter(baseAdapter);
    }

    @Override
    protected void releaseResources() {
        if (Logger.isDebugLevel()) {
            Logger.debug(Bookshelf.class, "destroyView method -");
        }
        // The launching activity receives RESULT_OK when this screen is torn down.
        setResult(Activity.RESULT_OK);
    }

    @Override
    protected void refreshOnResume() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("account", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The flag is cleared and applied before dialog 1 is shown, so the dialog appears once
        // each time the flag is set, not on every resume.
        if (sharedPreferences.getBoolean(BaseActivity.bookshelfBool, false)) {
            editor.putBoolean(BaseActivity.bookshelfBool, false);
            editor.apply();
            SplashScreen.mPresentActivity = "BookshelfRecyclerActivity";
            showDialog(1);
        }
        // Applies the reader brightness stored in the version preferences to this window.
        windowAttributes.screenBrightness = mVersionPreferences.getReaderBrightness();
        getWindow().setAttributes(windowAttributes);
        // Refreshes through the adapter held by BaseActivity rather than the local field.
        BaseActivity.adapter.refreshPage();
        FlurryImpl.startFlurry(this);
    }

    public void createView() {
        navigationStatus.setText(categoryName);
        loadingInProgress = false;
        // loadingInProgress is false here, so the previous-page arrow is disabled;
        // ImageView.setAlpha(int) takes 0 to 255, so 50 leaves it faint.
        bookshelfArrowleft.setEnabled(loadingInProgress);
        bookshelfArrowleft.setAlpha(50);
    }

    @Override
    protected void createView(Bundle savedInstanceState) {
        setContentView(R.layout.mybookshelf);
        mDownloadUrlPreferences = getSharedPreferences("pending_download_url", MODE_PRIVATE);
        mVersionPreferences = GoogleVersionPreferences.getGoogleAppVersion(this);
        activity      = this;
        permission = new PermissionsUtil(activity, this);
        windowAttributes = getWindow().getAttributes();

        // New Screen
        navigationStatus = (TextView)findViewById(R.id.store_navigator_text1);
        navigationStatus.setText(categoryName);
        navigationStatus2 = (TextView)findViewById(R.id.store_navigator_text2);
        bookshelfLayout = (RelativeLayout)findViewById(R.id.bookshelf_button_layout);
        bookshelfBorderLayout = (FrameLayout)findViewById(R.id.bookshelf_button_border);
        bookshelf_banner = (ImageView)findViewById(R.id.store_header_banner);
        //To hide icon
        if(!mVersionPreferences.getonbookshelf())
        {
            bookshelf_banner.setVisibility(View.GONE);
        }
        bookshelfArrowImage = (ImageView)findViewById(R.id.bookshelf_button_arrowimage);
        bookshelfButtonImage = (ImageView)findViewById(R.id.bookshelf_button_imageview);
        bookshelfArrowleft = (ImageView)findViewById(R.id.store_page_leftnavigator);
        setLeftArrow(bookshelfArrowleft);
        bookshelfArrowright = (ImageView)findViewById(R.id.store_page_rightnavigator);
        setRightArrow(bookshelfArrowright);
        storeLayout = (RelativeLayout)findViewById(R.id.store_button_layout);
        storeBorderLayout = (FrameLayout)findViewById(R.id.store_button_border);
        storeButtonImage  = (ImageView)findViewById(R.id.store_button_imageview);
        listView = (MultiPageListView)findViewById(R.id.mybookhelf_listview);
        // The following screen size items used though out the application
        if (baseAdapter == null) {
            baseAdapter = new BookshelfRecyclerGridAdapter(activity, this, null, bookstoreClient, listView.getPageItemCount(),
                    listView.getPageColumnCount(), listView.getMaxRowHeight(), isDeviceSettingChanged, null);
            setAdapter(baseAdapter);
        } else {
            //Updating the existing object for new Device orientation changes
            baseAdapter.update(listView.getPageItemCount(), listView.getPageColumnCount(), listView.getMaxRowHeight());
        }
        listView.setAdapter(baseAdapter);
        listView.setSmoothScrollbarEnabled(true);
        listView.setAnimationCacheEnabled(false);
        listView.setBackgroundColor(Color.WHITE);
        updateNavigationStatus();
        createView();
        setNavigation();
        // densityDpi is 160 at medium density, so dividing by 160 converts to pixels, and adding
        // 0.5 rounds to nearest before the int cast. At 320 dpi the minimum distance is 120 * 320
        // / 160 + 0.5 = 240.5, giving 240 px, the off-path limit 500 px and the velocity 400.
        final float scale = this.getResources().getDisplayMetrics().densityDpi;
        REL_SWIPE_MIN_DISTANCE = (int)(120.0f * scale / 160.0f + 0.5);
        REL_SWIPE_MAX_OFF_PATH = (int)(250.0f * scale / 160.0f + 0.5);
        REL_SWIPE_THRESHOLD_VELOCITY = (int)(200.0f * scale / 160.0f + 0.5);
    }

    @Override
    public void deleteDownloaded() {
        baseAdapter.deleteDownloadedItem();
    }

    @Override
    public void handleClickEvents(View v) {
        // Only the previous and next cases break out of the switch to reach the label and arrow
        // refresh at the end; every other case returns early.
        switch (v.getId()) {
            case R.id.bookshelf_button_border:
            case R.id.bookshelf_button_imageview:
                if (Logger.isDebugLevel()) {
                    int id = v.getId();
                    Logger.debug(Bookshelf.class, "Start the bookshelf activity =" + id);
                }
                // Store is Selected....
                storeButtonImage.setImageResource(R.drawable.button_store_normal);
                storeBorderLayout.setBackgroundResource(R.drawable.button_bg);
                storeLayout.setSelected(false);
                // BookShelf is Selected
                bookshelfArrowImage.setVisibility(View.VISIBLE);
                bookshelfButtonImage.setImageResource(R.drawable.button_bookshelf_highlighted);
                bookshelfBorderLayout.setBackgroundResource(R.drawable.button_bg_white);
                bookshelfLayout.setSelected(true);
                return;
            case R.id.store_navigator_text1:
            case R.id.store_page_leftnavigator:
            case R.id.leftarrow:
                if (Logger.isDebugLevel()) {
                    int id = v.getId();
                    Logger.debug(Bookshelf.class, " Scroll to previous page  =" + id);
                }
                // The adapter moves one page back; the status text is refreshed after the switch.
                baseAdapter.movePrevious();
                break;
            case R.id.store_page_rightnavigator:
            case R.id.rightarrow:
            case R.id.store_navigator_text2:
                if (Logger.isDebugLevel()) {
                    int id = v.getId();
                    Logger.debug(Bookshelf.class, " Scroll to next page  =" + id);
                }
                baseAdapter.moveNext();
                break;
            case R.id.store_button_border:
            case R.id.store_button_imageview:
                if (Logger.isDebugLevel()) {
                    int id = v.getId();
                    Logger.debug(Bookshelf.class, "Show Bookinfo dialog =" + id);
                }
                //Store is Selected....
                storeButtonImage.setImageResource(R.drawable.button_store_normal);
                storeBorderLayout.setBackgroundResource(R.drawable.button_bg);
                storeLayout.setSelected(true);
                //BookShelf is Selected

                bookshelfArrowImage.setVisibility(View.VISIBLE);
                bookshelfBorderLayout.setBackgroundResource(R.drawable.button_bg_highlighted);
                bookshelfButtonImage.setImageResource(R.drawable.button_bookshelf_highlighted);
                bookshelfLayout.setSelected(true);
                // Starts the catalog screen, then pause() finishes this activity, so the shelf is
                // not left on the back stack.
                startActivity(new Intent(this, CatalogRecylerviewActivity.class));
                pause();
                return;

            case R.id.store_category_button:
                if (Logger.isDebugLevel()) {
                    int id = v.getId();
                    Logger.debug(Bookshelf.class, "Category Button clicked =" + id);
                }
                showDialog(9);
                return;

            default:
                if (Logger.isDebugLevel()) {
                    int id = v.getId();
                    Logger.debug(Bookshelf.class, "onClick id=" + id);
                }
                return;
        }
        // Reached only after a page move, refreshing the position label and the arrows.
        updateNavigationStatus();
        setNavigation();
    }

    @Override
    public void moveToTop() {
        listView.setSelectionAfterHeaderView();
    }

    @Override
    public void expandGroupEvent(int groupPosition, boolean isExpandable) {
        // Toggles the group: one reported as expanded is collapsed, otherwise it is expanded.
        if (isExpandable) {
            categoryList.collapseGroup(groupPosition);
        } else {
            categoryList.expandGroup(groupPosition);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Without the bookshelf flag the alternative menu resource is used, matching the hidden
        // banner in createView(Bundle).
        if(!mVersionPreferences.getonbookshelf())
        {
            getMenuInflater().inflate(R.menu.shelfmenu_cp, menu);
        } else {
            getMenuInflater().inflate(R.menu.shelfmenu, menu);
        }

        //Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The action-bar SearchView exists from API 11; older versions start search from
        // onOptionsItemSelected instead.
        if (AndroidVersion.getVersion() >= 11) {
            final SearchView searchView = (SearchView) menu.findItem(R.id.search_icon_new_shelf).getActionView();
            // Binds the view to this activity's searchable configuration, so a submitted query is
            // delivered as an ACTION_SEARCH intent to this component.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setIconifiedByDefault(false);
            searchView.setSubmitButtonEnabled(true);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String arg0) {
                    return false;
                }
                @Override
                public boolean onQueryTextSubmit(String arg0) {
                    menu.findItem(R.id.search_icon_new_shelf).collapseActionView();
                    System.out.println("onKeyeS***");
                    searchSubmitted = true;
                    return false;
                }
            });
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search_icon_new_shelf:
                if (Logger.isDebugLevel())
                    Logger.debug(Bookshelf.class, "Search Button clicked =");
                // On API 11 and later the SearchView handles the query itself, so tapping the item
                // does nothing more here.
                if (AndroidVersion.getVersion() < 11)onSearchRequested();
                return true;

            case R.id.category_icon_new_shelf:
                showDialog(7);
                updateNavigationStatus();
                return true;

            case R.id.sort_icon_new_shelf:
                showDialog(6);
                return true;

            case R.id.shelf_sync:
                // The sync screen opens only when online; otherwise the network alert is shown.
                if (!isOnline()) {
                    showAlert(getResources().getString(R.string.network_not_available), getResources().getString(R.string.network));
                } else {
                    Intent bookshelfSync = new Intent(this, SyncNotificationActivity.class);
                    startActivity(bookshelfSync);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        if (Logger.isDebugLevel()) {
            String action = intent.getAction();
            Logger.debug(Bookshelf.class, "onNewIntent method -" + action);
        }
        super.onNewIntent(intent);
        // With the constant as receiver, a null action simply fails the test.
        if (Intent.ACTION_SEARCH.equalsIgnoreCase(intent.getAction())) {
            String keyword = intent.getStringExtra(SearchManager.QUERY);
            // When the view exists the label shows the "all" string, ">>" and the keyword; if it
            // was not yet bound it is looked up and shows the keyword alone.
            if (navigationStatus != null)
                navigationStatus.setText(getResources().getString(R.string.all) + ">>" + keyword);
            else
            {
                navigationStatus = (TextView)findViewById(R.id.store_navigator_text1);
                navigationStatus.setText(keyword);
            }
            // Each single quote is doubled, so "Smith's" becomes "Smith''s" before it reaches
            // sortBy; the label above still shows the original text.
            keyword = keyword.replace("'", "''");
            // Page and offset are reset first so results start from page one; mode 3 of sortBy
            // takes the keyword.
            baseAdapter.setCurrentPage(1);
            baseAdapter.setOffSet(0);
            baseAdapter.sortBy(3, keyword);
            updateNavigationStatus();
            setNavigation();
        }
    }

    @Override
    public void pause() {
        // Pausing ends the screen; the store click relies on this after starting the catalog.
        finish();
    }

    @Override
    public void onTotalChanged(int totalItem) {
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);
    }

    @Override
    public boolean onSearchRequested() {
        return super.onSearchRequested();
    }

    @Override
    public void onBackPressed() {
        // The result is set before super so it is recorded before the activity finishes.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        super.onPanelClosed(featureId, menu);
    }

    @Override
    public void updateNavigationStatus() {
        // With items 11 to 20 of 42 the text reads "11 - 20 <of> 42 ", where <of> is the localized
        // string.
        String content = baseAdapter.getFirstPosition() + " - " + baseAdapter.getLastPosition() + " " + getResources().getString(R.string.of) + " "
                + baseAdapter.getTotalItemsCount() + " ";
        // Any non-empty result clears searchSubmitted, so a later empty page is not taken for a
        // failed search.
        if(baseAdapter.getTotalItemsCount()!=0) {
            navigationStatus2.setText(content);
            searchSubmitted = false;
        } else {
            // No content available
            navigationStatus2.setText(R.string.txt_showing);
            // After a submitted search finds nothing, the flag is cleared before resetting to all
            // items with the current sort order. The recursive updateNavigationStatus call
            // therefore does no second reset even if the list is still empty, and a toast reports
            // no results.
            if(searchSubmitted) {
                searchSubmitted = false;
                categoryName = " " + getResources().getString(R.string.all);
                BaseActivity.adapter.setOffSet(0);
                BaseActivity.adapter.sortBy(0, null, currentSortOrder);
                navigationStatus.setText(categoryName);
                updateNavigationStatus();
                setNavigation();
                Toast.makeText(getApplicationContext(),R.string.search_results_not_found, Toast.LENGTH_LONG).show();

            }
        }
    }

    @Override
    public void showAlert(String message, String title) {
        // The dialog is not cancelable, so only OK closes it; doKeepDialog receives it after it is
        // shown.
        AlertDialog dialog =new AlertDialog.Builder(context).setIcon(R.drawable.ic_dialog_alert).setTitle(title).setMessage(
                message).setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        }).setCancelable(false).show();
        doKeepDialog(dialog);
    }

    public void showAlertMessage(String message, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message).setCancelable(false).setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                // The marked list is passed to deleteBook and then cleared; cancel clears it too,
                // so every new selection starts empty.
                bookstoreClient.deleteBook(baseAdapter.getMarkedDeleteItems());
                baseAdapter.getMarkedDeleteItems().clear();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.txt_cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.dismiss();
                baseAdapter.getMarkedDeleteItems().clear();
            }
        });
        builder.create().show();
    }

    @Override
    public void setConnectionAlert() {
        // Alerts only when nothing is stored locally, neither shelf books nor catalogs, and the
        // device is offline.
        if ((bookstoreClient.getBookShelfItemsCount() == 0) && (bookstoreClient.getCatalogsCount() == 0) && (!isOnline())) {
            showAlert(getResources().getString(R.string.network_not_available), getResources().getString(R.string.network));
        }
    }

    @Override
    public void updateUserNameAfterLogOut(){
    }

    public void showDeviceSettingChangedAlert() {
        // The flag is set before the dialog, so onStop skips saving the close time from this point
        // on.
        isDeviceSettingChanged = true;
        // An alert already on screen is dismissed first, so at most one is showing.
        if (deviceSettingChangedAlterDialog != null && deviceSettingChangedAlterDialog.isShowing())
            deviceSettingChangedAlterDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.device_time_altered));
        builder.setMessage(context.getResources().getString(R.string.device_time_altered_msg)).setCancelable(false).setPositiveButton(R.string.txt_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                        // OK rebuilds the adapter, which now receives isDeviceSettingChanged as
                        // true.
                        refreshView();
                    }
                });

        deviceSettingChangedAlterDialog = builder.create();
        deviceSettingChangedAlterDialog.show();
    }

    public void verifyDeviceSettingChanged() {
        // A stored close time of 0 means none was saved; an empty server time skips every check
        // and leaves the flag and adapter unchanged.
        long lastClosedDeviceTime = accountPreferences.getLong("CloseDeviceTimeStamp", 0);
        String lastServerTimeStamp = accountPreferences.getString("ServerTimeStamp", "");
        long currentDeviceTime = System.currentTimeMillis();
        if (lastServerTimeStamp != null && lastServerTimeStamp.length() > 0) {
            // The server time is stored in seconds and converted to milliseconds; 43,200,000 ms is
            // 12 hours. For a stored value of 1000000 the accepted window is 956,800,000 to
            // 1,043,200,000 ms, bounds included.
            long lastServerTimeStampInMS = Long.parseLong(lastServerTimeStamp);
            lastServerTimeStampInMS = lastServerTimeStampInMS * 1000;
            // Allowed difference of 12 hours either way
            long lastServerMaxValue = lastServerTimeStampInMS + 43200000L;
            long lastServerMinValue = lastServerTimeStampInMS - 43200000L;

            if (currentDeviceTime < lastServerMinValue || currentDeviceTime > lastServerMaxValue) {
                showDeviceSettingChangedAlert();
                return;
            } else if (lastClosedDeviceTime != 0) {
                long lastClosedDeviceMaxValue = lastClosedDeviceTime + 43200000L;
                long lastClosedDeviceMinValue = lastClosedDeviceTime - 43200000L;
                if (!(currentDeviceTime >= lastClosedDeviceMinValue && currentDeviceTime <= lastClosedDeviceMaxValue)) {
                    showDeviceSettingChangedAlert();
                    return;
                } else {
                    // Passing both checks clears the flag and rebuilds the adapter with it false.
                    isDeviceSettingChanged = false;
                    refreshView();
                }
            } else {
                isDeviceSettingChanged = false;
                refreshView();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryImpl.endFlurry(this);
        // While a clock change is flagged the close time is not saved, so the next check still
        // compares against the previously recorded close time.
        if (!isDeviceSettingChanged)
            saveLastClosedDeviceTime();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs on every resume, after the superclass resume work.
        verifyDeviceSettingChanged();
    }

}
