/*
 * Shows the bookmarks of one book, whose id arrives as the "bookid" intent extra, in a list backed
 * by BookmarksPDFAdapter. The edit button toggles a delete mode that shows delete icons. Outside
 * that mode, tapping a row reads the row's visible text, turns it into a page number and sets the
 * static bookmarkFlag. The edit mode and the adapter's visible holder pass across configuration
 * changes through MyBackup. A BookmarksDAO is created in onStart and closed in onPause, and the
 * adapter's database is closed in both onPause and onStop.
 */
package com.zendanor.bowker.android;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.bowker.android.adapter.BookmarksPDFAdapter;
import com.zendanor.client.android.bookstore.reader.provider.BookmarksDAO;
import com.zendanor.bowker.android.db_client.BookmarksHelper;
import com.zendanor.bowker.android.reader.common.Utility;
import com.lexisnexis.lexread.R;

/**
 * Bookmark Screen. List View of Bookmarks.
 */

public class BookmarkActivity extends Activity {

    BookmarksPDFAdapter bookmarksAdapter;
    private Cursor bookmarkCursor;
    private Button btnAdd, btnEdit;
    private BookmarksDAO datasource;
    private BookmarksHelper bookmarkHelper;
    /**
     * True while delete icons are shown; onClick keeps it in step with mEditButtonClicked.
     */
    private boolean mShowIcon = false;
    private String bookid;
    public ListView mList;
    private TextView bookmark_textview_head;
    /**
     * 0 means delete mode is on and -1 means it is off; onItemClick and changeButtonText branch on
     * this value.
     */
    private int mEditButtonClicked = -1;
    /**
     * Static, so it outlives this activity and other classes can read it; this class only ever
     * sets it to true.
     */
    public static boolean bookmarkFlag = false;
    private static final String TAG = "BookmarkActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookmarks);
        btnEdit = (Button) findViewById(R.id.edit_bookmarks);
        bookmark_textview_head = (TextView) findViewById(R.id.bookmark_textview_head);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/roboto_bold.ttf");
        bookmark_textview_head.setTypeface(font);
        mList = (ListView) findViewById(android.R.id.list);
        Intent i = getIntent();
        Bundle i1 = i.getExtras();
        bookid = i1.getString("bookid");
        // Non-null only when the activity is recreated after a configuration change. It then holds
        // the object returned by onRetainNonConfigurationInstance, so edit mode and the adapter's
        // visible holder survive rotation.
        MyBackup backup = (MyBackup) this.getLastNonConfigurationInstance();
        if (backup != null) {
            mShowIcon = backup.getShowIcon();
            bookmarksAdapter = new BookmarksPDFAdapter(this, mShowIcon, bookid);
            bookmarksAdapter.setVisibleHolder(backup.getBackupHolder());
            bookmarksAdapter.setList(mList);
            mEditButtonClicked = backup.editButtonClicked;
            changeButtonText(mEditButtonClicked);
        } else {
            bookmarksAdapter = new BookmarksPDFAdapter(this, bookid);
        }
        mList.setAdapter(bookmarksAdapter);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                                    final long id) {
                // Row taps are ignored while delete mode is on.
                if (mEditButtonClicked != 0) {
                    // Converts the adapter position to an index among the attached child views,
                    // because getBookmarkText reads the row that is on screen.
                    int pos = toChildIndex(position, mList);
                    String positionOfPage = getBookmarkText(pos, false);
                    // With the first five characters dropped, "Page 12" becomes "12" and "Page
                    // Cover " becomes "Cover ". Both cover forms map to page 0, and any other
                    // remaining text must be a plain integer for parseInt.
                    if (positionOfPage.equalsIgnoreCase("Cover ")
                            || positionOfPage
                            .equalsIgnoreCase("Page Cover ")) {
                        positionOfPage = "0";
                    }
                    int positionOfPge = Integer
                            .parseInt(positionOfPage);
                    setBookmarkFlag(positionOfPge);
                    if (Logger.isDebugLevel()) {
                        Log.i(TAG, "List Has been clicked");
                    }
                }

            }
        });
        Utility.setBrightness(this, getIntent());
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        super.onRetainNonConfigurationInstance();
        MyBackup myBackup = new MyBackup();
        // The ListView slot is passed as null, so only the icon state, the adapter's holder and
        // the edit mode are carried over.
        myBackup.setBackupState(mShowIcon, bookmarksAdapter.getVisibleHolder(),
                null, mEditButtonClicked);
        return myBackup;
    }

    public void onClick(View v) {

        if (v.getId() == R.id.edit_bookmarks) {
            // Toggles between delete mode (0, icons shown) and normal mode (-1, icons hidden);
            // clicks on any other view id do nothing.
            if (mEditButtonClicked != 0) {
                mEditButtonClicked = 0;
                mShowIcon = true;
            } else {
                mEditButtonClicked = -1;
                mShowIcon = false;
            }
            changeButtonText(mEditButtonClicked);
            refreshList(mShowIcon, mList);
        }
    }

    /**
     * Change button's text depending on mEditClicked value.
     *
     * @param mEditButtonClicked
     */

    private void changeButtonText(int mEditButtonClicked) {
        if (mEditButtonClicked == 0) {
            btnEdit.setText(R.string.btn_txt_done);
            btnEdit.setBackgroundResource(R.drawable.delete_button_bg);
        } else {
            btnEdit.setText(R.string.btn_txt_delete);
            btnEdit.setBackgroundResource(R.drawable.store_button_selector_bookmark);
        }

    }

    @Override
    protected void onStart() {
		// A new DAO is created before super.onStart on every start, pairing with the close in
		// onPause.
		datasource = new BookmarksDAO(BookmarkActivity.this);
        super.onStart();
    }

    /**
     * Refresh the list depending on "show"
     * - true : shows the delete icon "show" - false:hides the delete icon
     */

    private void refreshList(boolean show, ListView lv) {
        bookmarksAdapter.setImgDelete(show);
        // Drops any holder restored in onCreate, then gives the adapter the list and asks it to
        // redraw with the new icon setting.
        bookmarksAdapter.setVisibleHolder(null);
        bookmarksAdapter.setList(lv);
        bookmarksAdapter.notifyDataSetChanged();
    }

    /**
     * Class to handle configuration and to maintain hidden views
     */

    class MyBackup {
        Object backupHolder;
        ListView backupList;
        Boolean showIcon = false;
        int editButtonClicked = -1;

        /**
         * Returns this so the call can be chained; the filled instance is what
         * onRetainNonConfigurationInstance hands to the next instance.
         */
        MyBackup setBackupState(boolean showIcon, Object obj,
                                ListView listview, int editClicked) {
            this.showIcon = showIcon;
            backupHolder = obj;
            backupList = listview;
            editButtonClicked = editClicked;
            return this;
        }

        public Object getBackupHolder() {
            return backupHolder;
        }

        public Boolean getShowIcon() {
            return showIcon;
        }
    }

    /**
     * Converts from listPosition to childListPosition
     *
     * @param relativeIndex
     * @param lv
     * @return childListPosition
     */
    int toChildIndex(int relativeIndex, ListView lv) {
        // For example, first visible position 10 with one header gives 9, so adapter position 12
        // maps to child 3. The result must fall within the attached children; otherwise a warning
        // is logged and -1 is returned.
        int visibleLocation = lv.getFirstVisiblePosition() - lv.getHeaderViewsCount();
        int childListPosition = relativeIndex - visibleLocation;
        if ((childListPosition) >= 0 && childListPosition < lv.getChildCount()) {
            return childListPosition;
        } else {
            Log.w(TAG,
                    "Unable to get view for desired position, because it's not being displayed on screen.");
            return -1;
        }
    }

    /**
     * Retrieves bookmark text
     *
     * @param childIndex
     * @param zeroBasedIndex
     * @return bookmarkText
     */
    String getBookmarkText(int childIndex, boolean zeroBasedIndex) {
        View v = mList.getChildAt(childIndex);
        TextView bookmarkText = (TextView) v
                .findViewById(R.id.bookmark_text);

        String bookmark = (String) bookmarkText.getText();
        // When zeroBasedIndex is false the first five characters, such as a "Page " prefix, are
        // removed with substring(5), so the text needs at least five characters.
        if (zeroBasedIndex == false) {
            StringBuffer sbBookmarkText = new StringBuffer(bookmark);
            bookmark = sbBookmarkText.substring(5);
        }
        return bookmark;
    }

    /**
     * Only sets the static flag; the position argument is not used.
     */
    void setBookmarkFlag(int position) {
        bookmarkFlag = true;
    }

    @Override
    protected void onPause() {
        if (Logger.isDebugLevel()) {
            Log.i(TAG, "onPause is called");
        }
        // Closes the DAO created in onStart; the adapter's database is closed here and again in
        // onStop.
        datasource.close();
        bookmarksAdapter.closeDatabase();
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (Logger.isDebugLevel()) {
            Log.i(TAG, "onStop is called");
        }
        bookmarksAdapter.closeDatabase();
        super.onStop();
    }

    @Override
    protected void onResume() {
        if (Logger.isDebugLevel()) {
            Log.i(TAG, "onResume is called");
        }



        super.onResume();
    }

    @Override
    protected void onDestroy() {
        ActivityCompat.invalidateOptionsMenu(this);
        super.onDestroy();
    }

}
