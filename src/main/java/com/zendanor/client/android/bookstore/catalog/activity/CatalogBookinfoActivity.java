/*
 * Shows the detail screen for one catalog book passed in as an intent extra. It fills in the
 * title, cover, an HTML block of extra info and dates, and the description. A floating action
 * button's icon and click action follow the stored download status of the book: it opens a PDF or
 * EPUB reader, shows a toast, or marks the book waiting and starts the download service. A
 * broadcast receiver, registered while the screen is active, swaps the button to the read or play
 * icon when a download of the shown book finishes. The static flag catalog_detail_activity_state
 * is set true in onCreate and onResume and false in onStop and onDestroy.
 */
package com.zendanor.client.android.bookstore.catalog.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.transition.Slide;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.zendanor.android.commons.AWSEvents;
import com.zendanor.android.commons.Utility;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.awsanalytics.AppNameScreenAnalytics;
import com.zendanor.client.android.bookstore.catalog.adapter.CatalogRecylerviewAdapter;
import com.zendanor.client.android.bookstore.reader.activity.PDFTronMainActivity;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bookstore.webservice.download.BookDownloadService1;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.lexisnexis.lexread.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Map;

/**
 * Lifecycle pairing: the download receiver is registered in onCreate and onResume and unregistered
 * in onPause, onStop and onDestroy. Each unregister is wrapped in try/catch because
 * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
 */
public class CatalogBookinfoActivity extends AppCompatActivity {

    /**
     * Intent extra key that open_bookDetails writes and onCreate reads back with
     * getSerializableExtra.
     */
    private static final String EXTRA_CAT_ITEM = "extracatalog";
    private static final String EXTRA_SHELF_ITEM = "extrashelf";
    private static final String EXTRA_Description = "extraDescription";
    /**
     * Static, so other classes can read it without a reference to this activity; true from
     * onCreate/onResume until onStop/onDestroy.
     */
    public static boolean catalog_detail_activity_state;
    public AWSEvents awsEvents;
    /**
     * Frame animation shown on the fab while the stored status is 3 or 5; built once per onCreate
     * by animation().
     */
    AnimationDrawable waitingAnimation;
    ServiceClient client;
    AppNameScreenAnalytics screenAnalytics;
    Toolbar toolbar;
    Storage storage;
    FloatingActionButton fab;
    BookdDownloadBroadcastReceviver downloadReceiver;
    ImageView coverImage;
    private CoordinatorLayout coordinatorLayout;
    Snackbar snackbar;
    /**
     * The copy of the book taken from the launching intent; the receiver compares against its id
     * and reads its audio flag.
     */
    CatalogItem catalogItem;
    /**
     * Holds the "<id>_<format>" entries whose values are split on "@" in the click handler.
     */
    protected SharedPreferences pendingDownloadPrefs;
    /**
     * Set from the second "@"-separated part of a pending-download entry; keeps its previous
     * value, null at first, when no entry exists.
     */
    String key_string;
    /**
     * Set from the third "@"-separated part of the same entry and passed to the PDF reader as
     * "iv_string".
     */
    String iv_string;

    /**
     * Builds a nine-frame animation from waitinganimation_01 to _09 at 250 ms each, one full cycle
     * being 9 × 250 = 2250 ms. Callers make it loop with setOneShot(false) before start().
     */
    private AnimationDrawable animation() {

        AnimationDrawable animDraw = new AnimationDrawable();

        int duration = 250;
        Resources res = getResources();
        Drawable drawable = res.getDrawable(R.drawable.waitinganimation_01);
        animDraw.addFrame(drawable, duration);

        res = getResources();
        drawable = res.getDrawable(R.drawable.waitinganimation_02);
        animDraw.addFrame(drawable, duration);

        res = getResources();
        drawable = res.getDrawable(R.drawable.waitinganimation_03);
        animDraw.addFrame(drawable, duration);

        res = getResources();
        drawable = res.getDrawable(R.drawable.waitinganimation_04);
        animDraw.addFrame(drawable, duration);

        res = getResources();
        drawable = res.getDrawable(R.drawable.waitinganimation_05);
        animDraw.addFrame(drawable, duration);

        res = getResources();
        drawable = res.getDrawable(R.drawable.waitinganimation_06);
        animDraw.addFrame(drawable, duration);

        res = getResources();
        drawable = res.getDrawable(R.drawable.waitinganimation_07);
        animDraw.addFrame(drawable, duration);

        res = getResources();
        drawable = res.getDrawable(R.drawable.waitinganimation_08);
        animDraw.addFrame(drawable, duration);

        res = getResources();
        drawable = res.getDrawable(R.drawable.waitinganimation_09);
        animDraw.addFrame(drawable, duration);

        return animDraw;
    }


    /**
     * Copies the dialog window's current attributes and overrides only width and height with
     * WRAP_CONTENT, so the dialog sizes to its content. showAlert calls it after show().
     */
    private static void doKeepDialog(Dialog dialog) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * On API 21 and up, uses a Slide for both enter and return. The status bar background is
     * excluded so it stays put while content slides. It runs before setContentView in onCreate.
     */
    private void initActivityTransitions() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Slide transition = new Slide();
            transition.excludeTarget(android.R.id.statusBarBackground, true);
            getWindow().setEnterTransition(transition);
            getWindow().setReturnTransition(transition);
        }
    }

    /**
     * Static entry point for other screens. The CatalogItem goes in as a Serializable extra under
     * EXTRA_CAT_ITEM, which onCreate reads back.
     */
    public static void open_bookDetails(Activity activity, CatalogItem catalog) {

        Intent intent = new Intent(activity, CatalogBookinfoActivity.class);
        intent.putExtra(EXTRA_CAT_ITEM, catalog);
        activity.startActivity(intent);

    }

    /**
     * Sets the cover height to two thirds of the screen height, using integer division twice. For
     * a 1920 px display that is 640 + 640 = 1280; for 1000 px it is 333 + 333 = 666. Every size
     * and orientation branch assigns the same value; only the log tags differ. With none of the
     * size bits set, no branch runs and the layout height is left as inflated. Call it only after
     * coverImage has been found.
     */
    private void setImeageheight() {
        // The size bits are tested individually, not through SCREENLAYOUT_SIZE_MASK
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_SMALL)
                == Configuration.SCREENLAYOUT_SIZE_SMALL
                || (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_NORMAL)
                == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                Log.e("gridmode", "gridmode smartphone portrait");
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int height = displayMetrics.heightPixels;
                int width = displayMetrics.widthPixels;
                Log.e("display", "screen size width=" + width + " height=" + height);
                Log.e("display", "imageview height height=" + height / 3);
                // requestLayout is needed because changing the layout params height alone does not
                // trigger a new measure pass.
                coverImage.getLayoutParams().height = (height / 3) + (height / 3);
                coverImage.requestLayout();

            } else {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int height = displayMetrics.heightPixels;
                int width = displayMetrics.widthPixels;
                Log.e("display", "screen size width=" + width + " height=" + height);
                Log.e("display", "imageview height height=" + height / 3);
                coverImage.getLayoutParams().height = (height / 3) + (height / 3);
                coverImage.requestLayout();
                Log.e("gridmode", "gridmode smartphone landscape");
            }

        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_LARGE)
                == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                Log.e("gridmode", "gridmode 7inc portrait");
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int height = displayMetrics.heightPixels;
                int width = displayMetrics.widthPixels;
                Log.e("display", "screen size width=" + width + " height=" + height);
                Log.e("display", "imageview height height=" + height / 3);
                coverImage.getLayoutParams().height = (height / 3) + (height / 3);
                coverImage.requestLayout();

            } else {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int height = displayMetrics.heightPixels;
                int width = displayMetrics.widthPixels;
                Log.e("display", "screen size width=" + width + " height=" + height);
                Log.e("display", "imageview height height=" + height / 3);
                coverImage.getLayoutParams().height = (height / 3) + (height / 3);
                coverImage.requestLayout();
                Log.e("gridmode", "gridmode 7inc landscape");
            }
        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                Log.e("gridmode", "gridmode 10inc portrait");
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int height = displayMetrics.heightPixels;
                int width = displayMetrics.widthPixels;
                Log.e("display", "screen size width=" + width + " height=" + height);
                Log.e("display", "imageview height height=" + height / 3);
                coverImage.getLayoutParams().height = (height / 3) + (height / 3);
                coverImage.requestLayout();

            } else {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int height = displayMetrics.heightPixels;
                int width = displayMetrics.widthPixels;
                Log.e("display", "screen size width=" + width + " height=" + height);
                Log.e("display", "imageview height height=" + height / 3);
                coverImage.getLayoutParams().height = (height / 3) + (height / 3);
                coverImage.requestLayout();
                Log.e("gridmode", "gridmode 10inc landscape");
            }
        }

    }

    /**
     * A NullPointerException thrown while dispatching a touch is caught, and the event is reported
     * as not handled by returning false instead of crashing.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            return super.dispatchTouchEvent(ev);
        } catch (NullPointerException e) {
            return false;
        }
    }


    /**
     * Installs the layout toolbar as the action bar, shows the Up arrow and hides the action bar
     * title. The title parameter is not read here; the text comes from the book_title view.
     */
    public void initToolBar(String title) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
        }

    }

    /** The Up arrow closes the screen, back to the list it was opened from. */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Returns true only when an active network exists and is connected or connecting. A null
     * NetworkInfo, meaning no active network, gives false, and so does any exception.
     */
    boolean isOnline() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The Slide transitions are set before setContentView; the portrait lock comes after the
        // layout is set.
        super.onCreate(savedInstanceState);

        /*start activity transitions*/
        initActivityTransitions();

        setContentView(R.layout.catalog_bookinfo);


        // Phone-only lock driven by a boolean resource, so resource qualifiers decide which
        // devices stay in portrait.
        if (getResources().getBoolean(R.bool.portrait_only) == true) {

            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }

        awsEvents = AWSEvents.getInstance(this);
        screenAnalytics = new AppNameScreenAnalytics(awsEvents, CatalogBookinfoActivity.this);

        client = BookstoreClient.getInstance(this);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorlayout);
        catalog_detail_activity_state = true;
        downloadReceiver = new BookdDownloadBroadcastReceviver();
        // Registers for the custom action "book_detail_activity_download" that
        // BookdDownloadBroadcastReceviver handles.
        registerReceiver(downloadReceiver, new IntentFilter("book_detail_activity_download"));


        // The extra must be present. Every later use dereferences catalogItem without a null
        // check.
        catalogItem = (CatalogItem) getIntent()
                .getSerializableExtra(EXTRA_CAT_ITEM);

        screenAnalytics.catalogBookClickEvent("CatalogBookInfo", "bookInfoOpen", null, catalogItem);

        TextView description = (TextView) findViewById(R.id.book_description);
        TextView descriptionTitle = (TextView) findViewById(R.id.book_description_title);
        coverImage = (ImageView) findViewById(R.id.imageCoverart);
        TextView bookTitle = (TextView) findViewById(R.id.book_title);
        TextView bookAuthor = (TextView) findViewById(R.id.book_author);
        fab = (FloatingActionButton) findViewById(R.id.fab);

        // Not signed up hides the fab entirely with GONE, so it takes no layout space.
        if (!client.isSignedUp()) {
            fab.setVisibility(View.GONE);
        } else {
            fab.setVisibility(View.VISIBLE);
        }

        // A status of 0 on the intent copy overrides the signed-up case with INVISIBLE, which
        // hides the fab but keeps its space.
        if (catalogItem.getDownloadStatus() == 0) {
            fab.setVisibility(View.INVISIBLE);
        }

        catalogItem.getDownloadStatus();



        // Picasso shows coverart_load_anim while loading and book_no_download_placeholder if the
        // load fails.
        Picasso.get().load(catalogItem.getMediumImageDownloadURL()).placeholder(R.drawable.coverart_load_anim).error(R.drawable.book_no_download_placeholder).into(coverImage);

        setImeageheight();

        String bookTitleStr = catalogItem.getShortTitle();
        // The window title is the short title rendered from HTML followed by a space and the
        // bookinfo string. A null short title leaves just " " plus that string.
        setTitle((bookTitleStr != null ? Html.fromHtml(bookTitleStr) : "") + " " + getResources().getString(R.string.bookinfo));

        // Falls back to the full name when there is no short title. If both are null, the view
        // keeps its layout text.
        if (bookTitleStr != null)
            bookTitle.setText(Html.fromHtml(bookTitleStr));
        else {
            String bookName = catalogItem.getName();
            if (bookName != null)
                bookTitle.setText(Html.fromHtml(bookName));
        }

        initToolBar(bookTitleStr);

        // A null map would throw in the loop below. Iteration order is whatever the returned map
        // gives.
        Map<String, String> mapInfoformation = catalogItem
                .getExtraInfos();
        StringBuilder subTitlestring = new StringBuilder();


        for (String keys : mapInfoformation.keySet()) {
            String values = mapInfoformation.get(keys);
            // "::" is replaced before ":" so a double colon becomes one space. For example "A::B"
            // becomes "A B" and "A:B" becomes "A B", whereas replacing ":" first would give "A
            // B".
            values = values.replace("::", " ");
            values = values.replace(":", " ");

            // The author entry is shown as a bold value with no "key:" label; every other entry is
            // "<b>key:</b> value<br>".
            if (keys.trim().equalsIgnoreCase("By (author)")) {
                subTitlestring.append("<b>" + values
                        + "  </b>"
                        + "  " + "<br>");
            } else {
                // Only an exact "Edited by" key strips the three casings of the "Edited by "
                // prefix from its value, so the label is not repeated.
                if (keys.contentEquals("Edited by")) {
                    values = values.replace("Edited by ", "");
                    values = values.replace("edited by ", "");
                    values = values.replace("Edited By ", "");
                    subTitlestring.append("<b>" + keys + ":  </b> " + values + " " + "<br>");
                } else {
                    subTitlestring.append("<b>" + keys + ":  </b> " + values
                            + "<br>");
                }
            }
        }
        // Format 2 adds an "eBook Type: Audio eBook" line. With a non-empty date, format 2 gives
        // "...<br>eBook Type: Audio eBook<br>Published Date: <formatted>". With a null or empty
        // date it gives only the type line with no trailing break. Other formats add only the date
        // line, or nothing.
        String publishedDate = catalogItem.getPublishedDate();
        int formate = catalogItem.getFormat();

        if (publishedDate != null) {
            if (!publishedDate.isEmpty()) {
                if (formate == 2) {
                    subTitlestring.append("<b>" + "eBook Type: "
                            + "</b>" + "Audio eBook" + "<br>");
                    subTitlestring.append("<b>" + "Published Date: " + "</b>" + Utility.changeDateFormat(publishedDate));

                } else {
                    subTitlestring.append("<b>" + "Published Date: " + "</b>" + Utility.changeDateFormat(publishedDate));
                }
                bookAuthor.setText(Html.fromHtml(subTitlestring.toString()));
            } else {
                if (formate == 2) {
                    subTitlestring.append("<b>" + "eBook Type: "
                            + "</b>" + "Audio eBook");

                    bookAuthor.setText(Html.fromHtml(subTitlestring
                            .toString()));
                } else {
                    bookAuthor.setText(Html.fromHtml(subTitlestring
                            .toString()));
                }
            }
        } else {
            if (formate == 2) {
                subTitlestring.append("<b>" + "eBook Type: "
                        + "</b>" + "Audio eBook");

                bookAuthor.setText(Html.fromHtml(subTitlestring
                        .toString()));
            } else {
                bookAuthor.setText(Html.fromHtml(subTitlestring
                        .toString()));
            }
        }
        bookAuthor.setVisibility(View.VISIBLE);


        // The literal text "null", in any case, and blank text are treated like a missing
        // description. In that case only the no-description title shows.
        String desc = catalogItem.getDescription();
        if (desc != null
                && !desc.equalsIgnoreCase("null")
                && !desc.trim().equals("")) {

            // Each "&bull;" gets a preceding line break so every bullet starts on its own line.
            description.setText(Html.fromHtml(desc.replace("&bull;", "<br>&bull;")));
            descriptionTitle.setVisibility(View.VISIBLE);
            descriptionTitle.setText(R.string.book_info_desc);
        } else {
            descriptionTitle.setVisibility(View.VISIBLE);
            descriptionTitle.setText(R.string.book_info_no_description);
        }


        // Mode 0 is MODE_PRIVATE. Entries are keyed "<id>_<format>" and read in the click handler.
        pendingDownloadPrefs = getSharedPreferences("pending_download_url", 0);
        // The stored record, not the intent copy, decides the fab icon below and is captured by
        // the click handler.
        this.storage = StorageFactory.getInstance(
                CatalogBookinfoActivity.this).getStorage();
        final CatalogItem catalogBook = storage
                .getCatalogBook(catalogItem.getId());
        waitingAnimation = animation();
        // Status 2 gives the play icon for audio books and the read icon otherwise. Every other
        // status starts from the download icon.
        if (catalogBook.getDownloadStatus() == 2) {
            if (catalogBook.isAudioBook()) {
                fab.setImageResource(R.drawable.audio_icon_detail_view);
                fab.setContentDescription(getResources().getString(R.string.status_play));

            } else {
                fab.setImageResource(R.drawable.details_read_icon);
                fab.setContentDescription(getResources().getString(R.string.fab_read));
            }

        } else {
            fab.setImageResource(R.drawable.bookdetail_download_icon);
            fab.setContentDescription(getResources().getString(R.string.fab_download));

        }

        // Status 7 leaves the icon and label from the block above unchanged. Statuses 3 and 5
        // replace the icon with the looping animation, each with its own content description.
        if (catalogBook.getDownloadStatus() == 7) {

        } else if (catalogBook.getDownloadStatus() == 3) {
            Log.e("animantion", "before animation setup");
            fab.setContentDescription(getResources().getString(R.string.fab_downloading));
            fab.setImageDrawable(waitingAnimation);
            waitingAnimation.setOneShot(false);
            waitingAnimation.start();
        } else if (catalogBook.getDownloadStatus() == 5) {
            fab.setContentDescription(getResources().getString(R.string.fab_waiting));
            fab.setImageDrawable(waitingAnimation);
            waitingAnimation.setOneShot(false);
            waitingAnimation.start();
        }

        // The click action is decided from a fresh storage read at tap time. Status 2 opens a
        // reader, 3 or 5 shows a "downloading" toast, and any other status starts a download when
        // online.
        fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toast message = null;
                // Re-read the stored state; the captured catalogBook stays the one loaded in onCreate
                final CatalogItem currentBook = storage.getCatalogBook(catalogBook
                        .getId());
                Log.e("Book_detaqil_activity",
                        "book download status ="
                                + currentBook.getDownloadPercentage());
                Log.e("Book_detaqil_activity", "book download status ="
                        + currentBook.getDownloadStatus());

                // Before opening, any pending-download entry for "<id>_<format>" is split on "@".
                // For "u@k@i" this gives key_string "k" and iv_string "i". An entry with fewer
                // than three parts throws ArrayIndexOutOfBoundsException.
                if (currentBook.getDownloadStatus() == 2) {
                    screenAnalytics.catalogBookClickEvent("CatalogBookInfo", "readBookClick", fab, catalogBook);
                    if (pendingDownloadPrefs.contains(currentBook.getId() + "_" + currentBook.getFormat())) {
                        String url = pendingDownloadPrefs.getString(currentBook
                                .getId() + "_" + currentBook.getFormat(), "");
                        key_string = url.split("@")[1];
                        iv_string = url.split("@")[2];

                    }

                    // The PDF path passes the file path, book id, name, key, IV and the shelf
                    // item's encryption key as extras. client.getShelfItem must return an item for
                    // this id.
                    if (currentBook.isPDF()) {

                        Bundle url = new Bundle();
                        url.putString("bookid", catalogBook.getId());

                        // ACTION_VIEW with a file URI is made explicit by setClass, so only
                        // PDFTronMainActivity receives it.
                        Uri fileUri = Uri.fromFile(new File(
                                catalogBook.getDownloadedFileLocation()));

                        Intent intentpdf = new Intent(
                                Intent.ACTION_VIEW, fileUri);

                        // The empty Bundle adds nothing; the later putExtras(url) merges in
                        // "bookid".
                        intentpdf.putExtras(new Bundle());
                        intentpdf.putExtra("ReaderConstants.BOOK_ID", catalogBook.getId());

                        intentpdf.setClass(getApplicationContext(),
                                PDFTronMainActivity.class);
                        intentpdf.putExtra("filepathbsa", catalogBook.getDownloadedFileLocation());
                        intentpdf.putExtra("book-name", catalogBook.getName());
                        intentpdf.putExtras(url);
                        intentpdf.putExtra("iv_string", iv_string);
                        intentpdf.putExtra("BK_string", client.getShelfItem(catalogBook.getId()).getEncKey());
                        intentpdf.putExtra("key_string", key_string);
                        startActivity(intentpdf);
                    } else if (currentBook.isEPUB()) {
                        Intent intent = new Intent();
                        intent.setClass(CatalogBookinfoActivity.this, ReaderActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("com.zendanor.ebindia.android.bookstore.reader.catalog", catalogBook.getId());
                        intent.putExtra("app.bookid", catalogBook.getId());
                        intent.putExtra("app.mybookshelfitem", catalogBook);
                        startActivity(intent);
                    } else {
                        message = Toast
                                .makeText(
                                        CatalogBookinfoActivity.this,
                                        CatalogBookinfoActivity.this
                                                .getResources()
                                                .getString(
                                                        R.string.file_not_supported),
                                        Toast.LENGTH_SHORT);
                    }
                } else {

                    // Both statuses mean a download is already under way or queued, so a second
                    // tap only shows a toast.
                    if (currentBook.getDownloadStatus() == 3 || currentBook.getDownloadStatus() == 5) {
                        message = Toast
                                .makeText(
                                        CatalogBookinfoActivity.this,
                                        R.string.book_downloading, Toast.LENGTH_SHORT);
                    } else {
                        // Offline shows a non-cancelable alert, and no status change or service
                        // start happens.
                        if (!isOnline()) {
                            showAlert(getResources().getString(R.string.network_not_available), getResources().getString(R.string.network));
                        } else {

                            // onClick already runs on the UI thread, so runOnUiThread executes
                            // this Runnable immediately, inline.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Status 5 is written to storage before the service starts, so
                                    // a repeat tap reads 5 and takes the toast branch. The
                                    // captured catalogBook is updated to match.
                                    storage.updateDownloadStatus(catalogBook.getId(), 5, 0, null);
                                    catalogBook.setDownloadStatus(5);
                                    // Registers the id in the adapter's static selection list and
                                    // map, then hands the service the bookshelf record before
                                    // starting it with the "bookId" extra.
                                    CatalogRecylerviewAdapter.alselectedbooks.add(catalogBook.getId());
                                    CatalogRecylerviewAdapter.mapselectedbook.put(catalogBook.getId(), catalogBook);
                                    BookDownloadService1.updateBookItem(storage.getBookshelfItem(catalogBook.getId()));
                                    Intent intent = new Intent(CatalogBookinfoActivity.this, BookDownloadService1.class);
                                    intent.putExtra("bookId", catalogBook.getId());
                                    startService(intent);
                                }
                            });
                        }

                        // This event is logged on both the offline and online paths, with the
                        // intent copy as the book.
                        screenAnalytics.catalogBookClickEvent("CatalogBookInfo", "bookDownloadClick", fab, catalogItem);
                    }
                }
                // message stays null on every path that does not set a toast, so at most one toast
                // shows per tap.
                if (message != null)
                    message.show();
            }
        });

    }

    @Override
    protected void onDestroy() {

        // The flag is cleared and the receiver unregistered here as well as in onStop. The try
        // absorbs the exception from unregistering a receiver that is already unregistered.
        super.onDestroy();
        catalog_detail_activity_state = false;
        try {
            unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
            // nothing
        }

    }

    @Override
    protected void onPause() {
        // Unregistering on pause means download broadcasts sent while the screen is paused are not
        // received.
        super.onPause();
        try {
            unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
        }
        // awsEvents is null only if onCreate did not reach its assignment. The session is resumed
        // again in onResume.
        if (awsEvents != null) {
            awsEvents.pauseMobileAnalyticsSession();
        }
    }

    @Override
    protected void onResume() {
        // Re-registers the receiver removed in onPause or onStop. Because onCreate also registered
        // it, the first onResume registers the same receiver a second time.
        super.onResume();
        catalog_detail_activity_state = true;
        try {
            registerReceiver(downloadReceiver, new IntentFilter("book_detail_activity_download"));
        } catch (Exception e) {
        }
        if (awsEvents != null) {
            awsEvents.resumeMobileAnalyticsSession();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        catalog_detail_activity_state = false;
        try {
            unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Builds and shows an alert with one OK button. setCancelable(false) means back or an outside
     * tap does not close it, so only OK dismisses it.
     */
    public void showAlert(String message, String title) {

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_dialog_alert).setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).show();
        doKeepDialog(alertDialog);
    }

    /**
     * Reacts to download broadcasts. A "status" extra of "2" for the displayed book switches the
     * fab to the play icon for audio books or the read icon otherwise,
     * replacing any running animation, and shows a snackbar. A missing status throws inside the
     * try and is only printed. The stored book is looked up only for logging.
     */
    class BookdDownloadBroadcastReceviver extends
            BroadcastReceiver {

        /**
         * Runs on the main thread for a registered receiver, so updating the fab and snackbar
         * directly is allowed here.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                String fstatus = intent.getStringExtra("status");

                // Calling equals on fstatus means a missing "status" extra throws
                // NullPointerException, which the catch below only prints. A different book id is
                // ignored.
                if (fstatus.equals("2") && catalogItem.getId().equals(intent.getStringExtra("bookid"))) {

                    // The icon choice uses the intent copy's audio flag; the content description
                    // is left as it was.
                    fab.setImageResource(catalogItem.isAudioBook() ? R.drawable.audio_icon_detail_view : R.drawable.details_read_icon);

                    // The snackbar is anchored to the coordinator layout and kept in a field,
                    // replacing any earlier reference.
                    snackbar = Snackbar.make(coordinatorLayout, R.string.book_downloaded, Snackbar.LENGTH_SHORT);
                    snackbar.show();





                    final String book_id = intent
                            .getStringExtra("bookid");
                    // If storage returns null for this id, the log lines below throw and the
                    // exception is only printed by the catch.
                    CatalogItem catalogmodelitem = storage.getCatalogBook(book_id);
                    Log.e("Book_detaqil_activity", "book download status ="
                            + catalogmodelitem.getDownloadPercentage());
                    Log.e("Book_detaqil_activity", "book download status ="
                            + catalogmodelitem.getDownloadStatus());

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
