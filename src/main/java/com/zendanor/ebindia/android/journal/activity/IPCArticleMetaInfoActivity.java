/*
 * Shows the meta information of one article and can hand a downloaded article to a reader.
 * onCreate reads the article id and meta type from the launching intent, opens a SQLite storage,
 * sets up the toolbar, then places an ArticleMetaInfoAbstractFragment for the article in the
 * fl_article frame. openArticle takes the key and IV saved for the item in the
 * "pending_download_url" preferences, starts the PDF or EPUB reader with them and closes this
 * screen. A ConnectionCheck receiver for connectivity changes is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.zendanor.ebindia.android.journal.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.zendanor.client.android.bookstore.reader.activity.PDFTronMainActivity;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.impl.SqliteStorageImpl;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ebindia.android.journal.R;
import com.zendanor.ebindia.android.journal.fragment.ArticleMetaInfoAbstractFragment;
import com.zendanor.ebindia.android.journal.util.ConnectionCheck;

import java.io.File;
import java.util.Map;

public class IPCArticleMetaInfoActivity extends AppCompatActivity {

    /**
     * Id of the article to show. getIntentExtras sets it, and initview and the TOC listener read
     * it, so getIntentExtras has to run before either.
     */
    String articleId;
    /**
     * Selects the content that initview builds. It defaults to 1 when the intent has no "metatype"
     * extra, and 1 is the only value initview handles.
     */
    int metaType;
    private Context mContext;
    ImageView tocImageView;
    ImageView readerImageView;

    /**
     * This field is static, so every onCreate replaces it. onDestroy unregisters the receiver
     * that the same instance registered, held in ownConnectionCheck.
     */
    public static ConnectionCheck connectionCheck;
    /**
     * The receiver this instance registered. It is kept apart from the static field so that
     * onDestroy unregisters its own receiver even after a later instance has replaced
     * connectionCheck.
     */
    private ConnectionCheck ownConnectionCheck;

    /**
     * Key and IV that openArticle parses from the preferences and passes to the reader. When no
     * stored entry exists they keep whatever an earlier call set, or null.
     */
    private String key_string;
    private String iv_string;
    SqliteStorageImpl sqliteStorage;
    protected SharedPreferences sharedPreferences;
    IntentFilter connectionFilter;
    CoordinatorLayout coordinatorLayout;
    Toolbar toolbar;

    /**
     * Shows a modal alert with the subscribe_no_data message; its OK button only dismisses the
     * dialog.
     */
    private void SubscribedNoData() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alert_title);
        builder.setMessage(R.string.subscribe_no_data);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }


    /**
     * Copies the launching intent's extras into fields; the "metavalue" extra is read into a local
     * only.
     */
    private void getIntentExtras() {

        Intent intent = getIntent();
        articleId = intent.getStringExtra("articleid");
        metaType = intent.getIntExtra("metatype", 1);
        String meta_info = intent.getStringExtra("metavalue");
    }

    private void initToolbar() {

        // Replaces the default action bar with the layout's toolbar, hides its title and shows the
        // journal_back icon as the up button; tapping that icon behaves like the system back key.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeAsUpIndicator(R.drawable.journal_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        tocImageView = (ImageView) toolbar.findViewById(R.id.imv_article_reader_toc);
        readerImageView = (ImageView) toolbar.findViewById(R.id.imv_article_reader);
        // The reader icon starts hidden, while the TOC icon stays visible.
        readerImageView.setVisibility(View.GONE);

        tocImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Looks up the catalog entry for the current article again on every tap of the TOC
                // icon.
                CatalogItem shelfItem = StorageFactory.getInstance(IPCArticleMetaInfoActivity.this)
                        .getStorage().getBookshelfItem(articleId);
                if (shelfItem.getIssueType() != null) {
                    shelfItem.getIssueType().equals("AOP");
                }

            }
        });

        readerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

    }


    /**
     * Builds the screen body for the given meta type. For type 1 it loads the article's ShelfItem
     * from SQLite, logs whether its extra meta map is present and how large it is, and swaps a
     * fragment built from that item into fl_article. Any other type leaves the frame empty.
     */
    private void initview(int type) {
        String bookid = articleId;
        ArticleMetaInfoAbstractFragment articleMetaInfoAbstractFragment;
        switch (type) {
            case 1:
                ShelfItem shelfItem = sqliteStorage.getArticleItem(bookid);
                Map<?, ?> metaDetails = shelfItem.getExtraMetaInfos();
                if (metaDetails == null) {
                    Log.e("ArticleMeta", " Article meta info is null");
                } else {
                    Log.e("ArticleMeta", " Article meta info is not null and size is " + metaDetails.size());
                }
                articleMetaInfoAbstractFragment = ArticleMetaInfoAbstractFragment.
                        createInstance(shelfItem);
                // replace removes any fragment already in fl_article, so only the new fragment is
                // shown.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fl_article, articleMetaInfoAbstractFragment)
                        .commit();
                break;
        }

    }

    /**
     * Opens a downloaded article in the reader that matches its format and closes this screen once
     * that reader has started. For a format that is neither PDF nor EPUB it only shows a toast,
     * and the screen stays open.
     */
    private void openArticle(ShelfItem eBookShelfItem) {

        // Stored value has the form "<prefix>@<key>@<iv>"
        if (sharedPreferences.contains(eBookShelfItem.getId() + "_" + eBookShelfItem.getFormat())) {
            String key = sharedPreferences.getString(eBookShelfItem.getId() + "_" + eBookShelfItem.getFormat(), "");
            // Splitting on '@' puts the key at index 1 and the IV at index 2. For "p@k@v" the
            // parts are [p, k, v], so key_string is "k" and iv_string is "v". A value with fewer
            // than two '@' signs throws ArrayIndexOutOfBoundsException here.
            key_string = key.split("@")[1];
            iv_string = key.split("@")[2];
        }

        Storage storage = StorageFactory.getInstance(this).getStorage();
        // Sets book type 8 on the item passed in; the PDF branch sets it again on the copy it
        // reloads from storage.
        eBookShelfItem.setBookType(8);

        if (eBookShelfItem.isPDF()) {
            System.out.println("Inside On Post Execute  PDF Block");
            // The PDF branch reloads the item by id from storage and uses that copy's file
            // location, name and encryption key.
            ShelfItem shelfItem = storage.getBookshelfItem(eBookShelfItem.getId());
            shelfItem.setBookType(8);
            File file = new File(shelfItem.getDownloadedFileLocation());
            Uri fileuri = Uri.fromFile(file);

            Intent reader_intent = new Intent(Intent.ACTION_VIEW, fileuri);
            Bundle extras = new Bundle();

            reader_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            reader_intent.setClass(this, PDFTronMainActivity.class);
            reader_intent.putExtras(extras);
            reader_intent.putExtra("ReaderConstants.BOOK_ID", shelfItem.getId());
            reader_intent.putExtra("book-name", shelfItem.getName());

            reader_intent.putExtra("filepathbsa", shelfItem.getDownloadedFileLocation());
            reader_intent.putExtra("iv_string", iv_string);
            reader_intent.putExtra("BK_string", shelfItem.getEncKey());
            reader_intent.putExtra("key_string", key_string);

            Toast.makeText(IPCArticleMetaInfoActivity.this, getResources().getString(com.zendanor.client.android.bookstore.reader.R.string.opening_book), Toast.LENGTH_LONG).show();

            startActivity(reader_intent);

        } else if (eBookShelfItem.isEPUB()) {

            Toast.makeText(IPCArticleMetaInfoActivity.this, getResources().getString(com.zendanor.client.android.bookstore.reader.R.string.opening_book), Toast.LENGTH_LONG).show();
            // The EPUB branch passes the item itself under two extra names, together with its id,
            // key, IV and encryption key.
            Intent readerIntent = new Intent();
            readerIntent.setClass(this, ReaderActivity.class);
            readerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            readerIntent.putExtra("com.zendanor.ebindia.android.bookstore.reader.shelf", eBookShelfItem);
            readerIntent.putExtra("app.bookid", eBookShelfItem.getId());
            readerIntent.putExtra("app.mybookshelfitem", eBookShelfItem);
            readerIntent.putExtra("iv_string", iv_string);
            readerIntent.putExtra("key_string", key_string);
            readerIntent.putExtra("BK_string", eBookShelfItem.getEncKey());
            startActivity(readerIntent);

        } else {
            Toast.makeText(this, getResources().getString(R.string.file_not_supported), Toast.LENGTH_SHORT).show();
            return;
        }

        // Reached only after a reader has been started, so this screen leaves the back stack.
        finish();
    }

    /**
     * setContentView comes first because every later findViewById needs the layout. The extras and
     * sqliteStorage are set before initview, which reads articleId and queries sqliteStorage.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_meta_info);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorlayout);

        FrameLayout mScrollView = (FrameLayout) findViewById(R.id.fl_article);
        // Mode 0 is Context.MODE_PRIVATE; openArticle reads the saved key entries from this file.
        sharedPreferences = this.getSharedPreferences(
                "pending_download_url", 0);
        getIntentExtras();
        mContext = this;
        sqliteStorage = new SqliteStorageImpl(mContext);
        initToolbar();
        initview(metaType);

        // The check gets the coordinator layout and mode 2. It is registered for
        // CONNECTIVITY_ACTION broadcasts, so it receives network changes for as long as this
        // activity lives.
        ownConnectionCheck = new ConnectionCheck(null, coordinatorLayout, 2);
        connectionCheck = ownConnectionCheck;
        connectionFilter = new IntentFilter();
        connectionFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(ownConnectionCheck, connectionFilter);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items, so the options menu has no entries.
        return true;
    }

    /**
     * Reports every selected item as handled, so none reaches the default AppCompatActivity
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }


    @Override
    protected void onDestroy() {


        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the error is swallowed.
        try {
            if (ownConnectionCheck != null) {
                unregisterReceiver(ownConnectionCheck);
            }
        } catch (Exception e) {

        }
        super.onDestroy();
    }
}
