/*
 * Lists a journal's issues in three tabs (back, current and favourite) shown through a ViewPager.
 * onCreate builds the views and registers a connectivity receiver, then reads the journal id, name
 * and user id from the intent. loadIssues then fills currentIssue and backIssues from the local
 * SQLite store when it has rows, and otherwise from the bookstore service on a background task. In
 * both paths the first issue becomes the current one and the rest become back issues, and only
 * then is the pager adapter created. The journal info text opens IPCJournalInfoActivity unless the
 * journal is not saved locally and the device is offline.
 */
package com.zendanor.ebindia.android.journal.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.impl.SqliteStorageImpl;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ebindia.android.journal.R;
import com.zendanor.ebindia.android.journal.adapter.IssuesViewPagerAdapter;
import com.zendanor.ebindia.android.journal.model.issue.ShelfItems;
import com.zendanor.ebindia.android.journal.util.ConnectionCheck;

import java.util.ArrayList;
import java.util.List;

public class IPCIssuesListingActivity extends AppCompatActivity {

    public static final String TAG = "IPCIssuesListing";
    /**
     * This field is static and replaced by each initViews. onDestroy unregisters the receiver this
     * instance registered.
     */
    public static ConnectionCheck connectionCheck;
    /**
     * The receiver this instance registered. onDestroy unregisters this one rather than the static
     * field, which a newer instance may have replaced.
     */
    private ConnectionCheck ownConnectionCheck;
    private Context mContext = this;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    IntentFilter connectionFilter;
    RelativeLayout contentLayout;
    private TextView tvTitle;
    private String mJournalId;
    private String mUserId;
    private ServiceClient client;
    /**
     * These start as an empty item and an empty list, so the adapter gets non-null data when no
     * issues are found.
     */
    private ShelfItem currentIssue = new ShelfItem();
    private ShelfItems backIssues = new ShelfItems();

    private Storage storage;
    private TextView tvJournalInfo;
    private ImageView imgClose;
    private String mJournalName;
    ProgressBar progressBar;

    // Spans for Grid view
    public static final int GRID_SPAN_7_INCH_PORTRAIT = 4;
    public static final int GRID_SPAN_7_INCH_LANDSCAPE = 6;
    public static final int GRID_SPAN_10_INCH_PORTRAIT = 4;
    public static final int GRID_SPAN_10_INCH_LANDSCAPE = 6;
    public static final int GRID_SPAN_PHONES = 2;
    public static final int GRID_SPAN_PHONES_LAND = 2;
    public static final int GRID_SPACE = 8;

    /**
     * Finds the views, adds the back, current and favourite tabs at positions 0, 1 and 2, and
     * selects position 1 in both the tab strip and the pager. The pager has no adapter yet, so
     * setUpViewpager selects page 1 again once data arrives. This method also registers the
     * connectivity receiver, so it must run only once per instance.
     */
    private void initViews() {
        imgClose = findViewById(R.id.imv_close);
        tvJournalInfo = findViewById(R.id.tvJournalInfo);
        tvTitle = findViewById(R.id.collapsing_bar_title);

        // Initializing TabLayout
        tabLayout = findViewById(R.id.tab_layout);

        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.txt_back)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.txt_current)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.txt_favourite)));
        viewPager = findViewById(R.id.viewpager);

        tabLayout.setScrollPosition(1, 0f, true);
        viewPager.setCurrentItem(1);
        progressBar = findViewById(R.id.vprogressBar);
        contentLayout = findViewById(R.id.content);
        // Overwrites the static connectionCheck, which the journal info click handler later reads.
        connectionCheck = new ConnectionCheck(contentLayout, null, 1);
        ownConnectionCheck = connectionCheck;
        connectionFilter = new IntentFilter();
        connectionFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(ownConnectionCheck, connectionFilter);

    }

    /**
     * Reads the journal's issues from SQLite. A null or empty result starts getIssues on the
     * thread pool to fetch them from the service, which needs client and mJournalId to be set
     * already. With local rows, item 0 becomes currentIssue and items 1 to n-1 become back issues.
     * A list of three gives current = item 0 and back issues = [item 1, item 2]; a single item
     * leaves backIssues empty.
     */
    private void loadIssues() {
        List<ShelfItem> localIssuesList = new SqliteStorageImpl(mContext).getIssuesBasedOnJournalId(mJournalId, mContext);
        if (localIssuesList != null) {
            if (localIssuesList.size() <= 0) {
                Log.e("ISSUES", "EMPTY");
                getIssues getAllIssuesBasedJournalId = new getIssues();
                getAllIssuesBasedJournalId.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                this.currentIssue = localIssuesList.get(0);
                if (localIssuesList.size() > 1) {
                    List<ShelfItem> articles = new ArrayList<>();
                    for (int i = 1; i < localIssuesList.size(); i++) {
                        articles.add(localIssuesList.get(i));
                    }
                    this.backIssues.setIssues(articles);

                } else {
                    Log.d(TAG, "No issues for this journal");
                }
                // Local data is ready at once, so the pager is built synchronously here; the
                // remote path builds it in onPostExecute instead.
                setUpViewpager();

            }
        } else {
            Log.e("ISSUES", "EMPTY");
            getIssues getAllIssuesBasedJournalId = new getIssues();
            getAllIssuesBasedJournalId.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void setUpToolbarOptions() {
        // Opens IPCJournalInfoActivity with the journal and user ids. When the journal is not
        // saved locally and the device is offline, it shows a snackbar instead, unless one is
        // already visible, so repeated taps do not stack snackbars.
        tvJournalInfo.setOnClickListener(view -> {
            if (storage != null) {
                if (!storage.isJournalBookSaved(mJournalId) && !ConnectionCheck.isOnline) {
                    if (ConnectionCheck.snackbar != null && ConnectionCheck.snackbar.isShown()) {
                        return;
                    }
                    ConnectionCheck.customSnackbar(contentLayout, null, 1);
                } else {
                    Intent intent = new Intent(mContext, IPCJournalInfoActivity.class);
                    intent.putExtra("JOURNAL_ID", mJournalId);
                    intent.putExtra("uid", mUserId);
                    startActivity(intent);
                }
            } else {
                // storage is normally set in onCreate. If it is null, the handler fetches it from
                // StorageFactory and keeps it for later taps.
                storage = StorageFactory.getInstance(IPCIssuesListingActivity.this).getStorage();
                if (!storage.isJournalBookSaved(mJournalId) && !connectionCheck.isOnline()) {
                    if (ConnectionCheck.snackbar != null && ConnectionCheck.snackbar.isShown()) {
                        return;
                    }
                    ConnectionCheck.customSnackbar(contentLayout, null, 1);
                } else {
                    Intent intent = new Intent(mContext, IPCJournalInfoActivity.class);
                    intent.putExtra("JOURNAL_ID", mJournalId);
                    intent.putExtra("uid", mUserId);
                    startActivity(intent);
                }
            }


        });
        imgClose.setOnClickListener(v -> finish());
    }

    /**
     * Creates the adapter with one page per tab (three) plus the current and back issues, then
     * opens page 1, the current tab. Swipes update the selected tab through
     * TabLayoutOnPageChangeListener, and tab taps move the pager, so the two stay in step. Each
     * call adds another pair of listeners; each load path calls it once.
     */
    private void setUpViewpager() {
        /**
         * Creating the issues pager adapter with one page per tab
         */
        IssuesViewPagerAdapter adapter = new IssuesViewPagerAdapter(mContext, getSupportFragmentManager(), tabLayout.getTabCount(), currentIssue, backIssues, mJournalId);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(1);
        /**
         * Keeping the selected tab in sync with page swipes
         */
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        /**
         * Setting selection listener to switch pages
         */
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting a tab moves the pager back to that tab's page.
                viewPager.setCurrentItem(tab.getPosition());
            }
        });


    }

    /**
     * Fetches all issues of mJournalId from the service off the main thread. It shows the progress
     * bar and blocks touches on the window until the result has been applied.
     */
    private class getIssues extends AsyncTask<Void, Void, List<ShelfItem>> {
        /**
         * Starts as an empty list, so if the service call throws, doInBackground returns an empty
         * list and onPostExecute takes the no-issues path.
         */
        List<ShelfItem> issues = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            // FLAG_NOT_TOUCHABLE stops taps from reaching the window while the fetch runs;
            // onPostExecute clears it.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            super.onPreExecute();
        }

        @Override
        protected List<ShelfItem> doInBackground(Void... params) {
            try {
                issues = client.getAllIssueDetails(null, mJournalId);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return issues;
        }

        @Override
        protected void onPostExecute(List<ShelfItem> issues) {
            super.onPostExecute(issues);
            try {
                List<ShelfItem> articles = new ArrayList<>();
                if (issues != null && !issues.isEmpty()) {
                    // Item 0 from the service is labelled "CURRENT ISSUE" and the rest "BACK
                    // ISSUE", then the list is split the same way loadIssues splits local rows.
                    issues.get(0).setProductType("CURRENT ISSUE");
                    currentIssue = issues.get(0);
                    if (issues.size() > 1) {
                        for (int i = 1; i < issues.size(); i++) {
                            issues.get(i).setProductType("BACK ISSUE");
                            articles.add(issues.get(i));
                        }
                        backIssues.setIssues(articles);
                    }
                } else {
                    Log.d(TAG, "No issues for this journal");
                }
                // The pager is built even when there are no issues, using the default empty
                // currentIssue and backIssues.
                setUpViewpager();
                progressBar.setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }


    }

    /**
     * initViews runs before the extras are read because tvTitle is found there. mJournalId and
     * client must be set before loadIssues, whose remote fetch uses both.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipc_issues_listing);

        initViews();

        storage = StorageFactory.getInstance(this).getStorage();

        if (getIntent() != null) {
            mJournalId = getIntent().getStringExtra("JOURNAL_ID");
            mJournalName = getIntent().getStringExtra("JOURNAL_NAME");
            tvTitle.setText(mJournalName);
            mUserId = getIntent().getStringExtra("uid");
        }

        client = BookstoreClient.getInstance(this);
        setUpToolbarOptions();
        loadIssues();
    }


    @Override
    protected void onDestroy() {


        // Unregisters the receiver this instance registered in initViews.
        if (ownConnectionCheck != null)
            unregisterReceiver(ownConnectionCheck);
        super.onDestroy();
    }


}
