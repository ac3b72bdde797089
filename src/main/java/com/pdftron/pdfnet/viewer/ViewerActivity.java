/*
 * Opens a PDF whose path, password, book id and starting page arrive as intent extras, and shows
 * it in a view control driven by a tool manager. The rest of the activity manages the reading UI
 * around that control: toolbars and a thumbnail slider that hide on timers, a search mode that
 * swaps the action bar buttons, and dialogs for bookmarks, view modes, sharing and thumbnails.
 * Shared state, mainly mPageCount, decides whether the slider and page indicator may appear at
 * all. While the activity is resumed the document is auto-saved on a repeating timer and saved
 * once more on pause. On stop the current page is written to the shelf item, and the view control
 * is published statically so the notebook screen can move it.
 */
package com.pdftron.pdfnet.viewer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.NavUtils;
import androidx.fragment.app.FragmentManager;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.PDFNotebookActivity;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.pdftron.pdfnet.util.AnalyticsHandler;
import com.pdftron.pdfnet.util.MiscUtils;
import com.pdftron.pdfnet.util.SettingsManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

import pdftron.Common.PDFNetException;
import pdftron.PDF.Annot;
import pdftron.PDF.Bookmark;
import pdftron.PDF.Controls.AnnotationDialogFragment;
import pdftron.PDF.Controls.AnnotationToolbar;
import pdftron.PDF.Controls.OutlineDialogFragment;
import pdftron.PDF.Controls.ThumbnailSlider;
import pdftron.PDF.Controls.ThumbnailsViewFragment;
import pdftron.PDF.Controls.UserBookmarkDialogFragment;
import pdftron.PDF.PDFDoc;
import pdftron.PDF.PDFViewCtrl;
import pdftron.PDF.Tools.Pan;
import pdftron.PDF.Tools.ToolManager;

/**
 * The activity is the listener for every dialog, slider, search and view-control callback it
 * registers, so all of their events funnel into the fields and helpers below.
 */
public class ViewerActivity extends AppCompatActivity
		implements OutlineDialogFragment.OutlineDialogFragmentListener,
		UserBookmarkDialogFragment.UserBookmarkDialogFragmentListener,
		AnnotationDialogFragment.AnnotationDialogFragmentListener,
		ViewModePickerDialogFragment.ViewModePickerDialogFragmentListener,
		SharePickerDialogFragment.SharePickerDialogFragmentListener,
		BookmarksDialogFragment.BookmarksDialogFragmentListener,
		ThumbnailSlider.ThumbnailSliderListener,
		ThumbnailsViewFragment.ThumbnailsViewFragmentListener,
		SearchView.OnQueryTextListener,
		PDFViewCtrl.TextSearchListener,
		ToolManager.PreToolManagerListener,
		PDFViewCtrl.PageChangeListener,
		PDFViewCtrl.DocumentDownloadListener {

	/**
	 * Delay in ms before mHideToolbarsRunnable runs; each resetHideToolbarsTimer call starts the
	 * full 5000 ms again.
	 */
	private static final int HIDE_TOOLBARS_TIMER = 5000;
	/**
	 * The page number indicator is hidden this many ms after its last reset.
	 */
	private static final int HIDE_PAGE_NUBER_INDICATOR = 3000;
	/**
	 * The slider needs a page count strictly greater than this, so a 4-page document never shows
	 * it and a 5-page one does.
	 */
	private static final int MIN_PAGE_NUMBER_FOR_THUMBSLIDER = 4;
	/**
	 * Share of the view width that counts as the left or right tap band; see getRegionTap for a
	 * worked example.
	 */
	private static final float TAP_REGION_THRESHOLD = 1f / 7f;
	// save document every SAVE_DOC_INTERVAL ms
	private static final int SAVE_DOC_INTERVAL = 30 * 1000;
	/**
	 * Created on the first click of the annotation button and then reused; it stays null until
	 * then, which is why onBackPressed and the home action check it.
	 */
	private AnnotationToolbar mAnnotationToolbar;
	/**
	 * Holds only the most recently opened dialog, so the item-click callbacks can dismiss it.
	 */
	private BookmarksDialogFragment mBookmarksDialog;
	private ImageButton mButtonAnnotToolbar;
	private ImageButton mButtonOutline;
	private ImageButton mButtonSearchNext;
	// Search mode
	private ImageButton mButtonSearchPrev;
	private ImageButton mButtonShare;
	// Top bar controls
	private ImageButton mButtonViewMode;
	/**
	 * Tab handed to the next bookmarks dialog: 0 after a user bookmark, 1 after an outline
	 * bookmark, 2 after an annotation, so the dialog reopens on the tab last used.
	 */
	private int mBookmarkDialogCurrentTab;
	/**
	 * The file the document was read from; incremental saves write back to it and sharing sends
	 * it.
	 */
	private File mCurrentFile;
	private ProgressDialog mDownloadDocumentDialog;
	/**
	 * Guards exitSearchMode, so the many gestures that call it only reset the UI once.
	 */
	private boolean mIsSearchMode;
	/**
	 * When true, the share option shows a dialog instead of sending mCurrentFile; nothing in this
	 * class sets it, so it keeps its default false.
	 */
	private boolean mOpenFromUrl;
	/**
	 * Stays 0 until the document loads, and 0 or 1 keeps the page indicator hidden; also feeds the
	 * page text and the slider threshold.
	 */
	private int mPageCount;
	// Viewer controls
	private TextView mPageNumberIndicator;
	/**
	 * Also stored in sPdfViewCtrl so other screens can reach it.
	 */
	private CompleteReaderPDFViewCtrl mPdfViewCtrl;
	private ProgressDialog mSearchProgressDialog;
	/**
	 * Last submitted query; an empty or whitespace-only value makes findText only clear the old
	 * selection.
	 */
	private String mSearchQuery;
	/**
	 * Search direction for the next findText call: true for the previous-match button, false for
	 * the next-match button.
	 */
	private boolean mSearchUp;
	private SearchView mSearchView;
	private ThumbnailSlider mSeekBar;
	private ToolManager mToolManager;

	/**
	 * Read from the "filepathbsa" extra in onCreate, after the layout is built.
	 */
	private String filePath;

	// Used for handling auto-saving
	private Handler mRequestSaveDocHandler = new Handler();
	/**
	 * Reschedules itself after each save, so a single post keeps a save running every 30 s until
	 * stopAutoSavingTimer clears the handler.
	 */
	private Runnable mTickSaveDocCallback = new Runnable() {
		public void run() {
			saveDocument();

			if (mRequestSaveDocHandler != null) {
				mRequestSaveDocHandler.postDelayed(mTickSaveDocCallback, SAVE_DOC_INTERVAL);
			}
		}
	};
	// Used for hiding toolbars
	private Handler mHideToolbarsHandler = new Handler();
	/**
	 * Toolbars are hidden only while the Pan tool is active and the slider is not being dragged,
	 * so using an annotation tool or dragging the slider keeps them on screen.
	 */
	private Runnable mHideToolbarsRunnable = new Runnable() {
		public void run() {
			if (isToolbarsVisible() && mToolManager.getTool() != null
					&& mToolManager.getTool() instanceof Pan
					&& !mSeekBar.isProgressChanging()) {
				setToolbarsVisible(false);
			}
		}
	};
	// Used for hiding page navigation indicator
	private Handler mHidePageNumberIndicatorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any message hides the indicator; resetHidePageNumberIndicatorTimer is the only
			// sender, with what 0.
			mPageNumberIndicator.setVisibility(View.GONE);
		}

	};

	/**
	 * Serializes saveDocument, which the auto-save tick and onPause can both call.
	 */
	private final Object saveDocumentLock = new Object();

	/**
	 * Assigned only after setDoc succeeds; while it is null, saveDocument does nothing.
	 */
	private PDFDoc mPDFDoc;
	/**
	 * Keys the shelf item looked up in onStop and is passed to the notebook screen.
	 */
	private String bookid;
	// The open viewer, which the notebook moves to a picked page
	private static CompleteReaderPDFViewCtrl sPdfViewCtrl;

	/**
	 * Returns null before any viewer has built its layout and after the viewer it holds is
	 * destroyed.
	 */
	public static CompleteReaderPDFViewCtrl getInstance() {
		return sPdfViewCtrl;
	}

	private enum RegionSingleTap {
		Left,
		Middle,
		Right
	}

	/**
	 * Clears any previous highlight first, then searches from the current position in the
	 * direction given by mSearchUp; a query that is only spaces performs no search.
	 */
	private void findText() {
		mPdfViewCtrl.resetSearchSelection();
		if (mSearchQuery.trim().length() > 0) {
			mPdfViewCtrl.findText(mSearchQuery, false, true, mSearchUp, false);
		}
	}

	/**
	 * Only x decides the region. With a width of 700, margin is 100: x ≤ 100 gives Left, x ≥ 600
	 * gives Right, anything between gives Middle.
	 */
	private ViewerActivity.RegionSingleTap getRegionTap(int x, int y){
		float left;
		float right;
		float width = mPdfViewCtrl.getWidth();
		float margin = width * TAP_REGION_THRESHOLD;

		left = margin;
		right = width - margin;

		if (x <= left) {
			return ViewerActivity.RegionSingleTap.Left;
		} else if (x >= right) {
			return ViewerActivity.RegionSingleTap.Right;
		}
		return ViewerActivity.RegionSingleTap.Middle;
	}

	/**
	 * Assigns every view field and dialog used elsewhere, so it must run before anything touches
	 * mPdfViewCtrl, mSeekBar or the buttons; onCreate calls it first.
	 */
	private void initViewerLayout() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		setContentView(inflater.inflate(R.layout.activity_viewer, null));

		// Setup action bar
		getSupportActionBar().setCustomView(R.layout.custom_action_bar_viewer);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_USE_LOGO
				| ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_HOME_AS_UP
				| ActionBar.DISPLAY_SHOW_CUSTOM);

		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_bg));

		// View mode button
		mButtonViewMode = (ImageButton) getSupportActionBar().getCustomView().findViewById(R.id.ab_action_viewmode);
		mButtonViewMode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				android.app.FragmentManager fm = getFragmentManager();
				ViewModePickerDialogFragment viewMode = new ViewModePickerDialogFragment();
				viewMode.show(fm, "view_mode_picker");

				// The timer is stopped so the toolbars stay up while the picker is open;
				// onViewModePickerDialogFragmentDismiss restarts it.
				stopHideToolbarsTimer();
			}
		});
		// Needs mButtonViewMode, assigned just above.
		updateViewModeButton();

		mButtonShare = (ImageButton) getSupportActionBar().getCustomView().findViewById(R.id.ab_action_share);
		mButtonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharePickerDialogFragment.newInstance().show(getSupportFragmentManager(), "share_picker");
			}
		});
		mButtonAnnotToolbar = (ImageButton) getSupportActionBar().getCustomView().findViewById(R.id.ab_action_annotation_toolbar);
		mButtonAnnotToolbar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Created lazily on the first click because mToolManager only exists once onCreate
				// has built it.
				if (mAnnotationToolbar == null) {
					mAnnotationToolbar = new AnnotationToolbar(ViewerActivity.this, mToolManager);
				}
				mAnnotationToolbar.show();
			}
		});
		mButtonSearchNext = (ImageButton) getSupportActionBar().getCustomView().findViewById(R.id.ab_action_search_next);
		mButtonSearchPrev = (ImageButton) getSupportActionBar().getCustomView().findViewById(R.id.ab_action_search_prev);
		mButtonSearchNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSearchUp = false;
				findText();
			}
		});
		mButtonSearchPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSearchUp = true;
				findText();
			}
		});

		// Notebook button: the book's bookmarks, highlights and notes
		getSupportActionBar().getCustomView().findViewById(R.id.ab_action_notebook).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The notebook receives the book id under the key "bookid".
				startActivity(new Intent(ViewerActivity.this, PDFNotebookActivity.class).putExtra("bookid", bookid));
			}
		});

		// Outline button
		mButtonOutline = (ImageButton) getSupportActionBar().getCustomView().findViewById(R.id.ab_action_outline);
		mButtonOutline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fm = getSupportFragmentManager();
				// A fresh dialog is created on each click and opened on the tab remembered from
				// the last item click.
				mBookmarksDialog = BookmarksDialogFragment.newInstance();
				mBookmarksDialog.initParams(mPdfViewCtrl, mBookmarkDialogCurrentTab);
				mBookmarksDialog.show(fm, "bookmarks_dialog");

				stopHideToolbarsTimer();
			}
		});

		// Search action button
		mSearchView = (SearchView) getSupportActionBar().getCustomView().findViewById(R.id.ab_action_search);
		mSearchView.setFocusable(false);
		mSearchView.setFocusableInTouchMode(false);
		mSearchView.setOnQueryTextListener(this);
		mSearchView.setIconifiedByDefault(true);
		mSearchView.setOnSearchClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SearchView sv = (SearchView) v;
				// The view calls this once it has expanded from its iconified state, so search mode
				// is entered only when it is no longer iconified.
				if (!sv.isIconfiedByDefault()) return;
				if (sv.isIconified()) return;
				AnalyticsHandler.getInstance().sendEvent("Viewer", "Find Text clicked");
				enterSearchMode();
			}
		});
		mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
			public boolean onClose() {
				// Returning false lets the SearchView also run its default close handling after
				// search mode is left.
				exitSearchMode();
				return false;
			}
		});

		mPdfViewCtrl = (CompleteReaderPDFViewCtrl) findViewById(R.id.pdfviewctrl);
		// Published before the options are applied, so getInstance returns this control for the
		// activity's whole life.
		sPdfViewCtrl = mPdfViewCtrl;
		// Set all the options
		mPdfViewCtrl.setUrlExtraction(true);
		mPdfViewCtrl.setupThumbnails(false, true, true, 0, 50 * 1024 * 1024, 0.1);
		mPdfViewCtrl.setPageViewMode(0);
		mPdfViewCtrl.setPageRefViewMode(0);
		mPdfViewCtrl.setHighlightFields(true);
		mPdfViewCtrl.setZoomLimits(2, 1, 20);
		// Applies the stored view settings on top of the defaults set above.
		updateViewMode();

		// Thumb slider
		mSeekBar = (ThumbnailSlider) findViewById(R.id.thumbseekbar);
		mSeekBar.setPDFViewCtrl(mPdfViewCtrl);

		// Page number indicator
		mPageNumberIndicator = (TextView) findViewById(R.id.page_number_indicator_current_page);

		// Search dialog
		mSearchProgressDialog = new ProgressDialog(this);
		mSearchProgressDialog.setMessage(getResources().getString(R.string.search_in_progress));
		mSearchProgressDialog.setIndeterminate(true);
		mSearchProgressDialog.setCancelable(true);
		mSearchProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog aborts the running search; onTextSearchEnd then dismisses
				// the dialog and reports the result.
				mPdfViewCtrl.cancelFindText();
			}
		});

		mDownloadDocumentDialog = new ProgressDialog(this);
		mDownloadDocumentDialog.setMessage(getResources().getString(R.string.download_in_progress_message));
		mDownloadDocumentDialog.setIndeterminate(true);
		mDownloadDocumentDialog.setCancelable(true);
		mDownloadDocumentDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Toast.makeText(ViewerActivity.this, R.string.download_cancelled_message, Toast.LENGTH_SHORT).show();
				// Cancelling the download closes the viewer as well as showing the toast.
				finish();
			}
		});
	}

	private boolean isToolbarsVisible() {
		// Any exception here, such as a missing action bar, counts as hidden toolbars.
		try {
			return getSupportActionBar().isShowing();
		} catch (Exception ignored) {

		}
		return false;
	}

	private void resetAutoSavingTimer() {
		// Stopping first keeps a single chain of the self-rescheduling runnable; posting without
		// delay saves at once on resume, then every 30 s after that.
		stopAutoSavingTimer();
		if (mRequestSaveDocHandler != null) {
			mRequestSaveDocHandler.post(mTickSaveDocCallback);
		}
	}

	private void resetHidePageNumberIndicatorTimer() {
		stopHidePageNumberIndicatorTimer();
		// A document of 0 or 1 pages never shows the indicator.
		if (mPageCount > 1) {
			mPageNumberIndicator.setVisibility(View.VISIBLE);
			if (mHidePageNumberIndicatorHandler != null) {
				mHidePageNumberIndicatorHandler.sendEmptyMessageDelayed(0, HIDE_PAGE_NUBER_INDICATOR);
			}
		}
	}

	private void resetHideToolbarsTimer() {
		// Each call pushes the hide back to 5000 ms from now, because any pending run is removed
		// before the new one is posted.
		stopHideToolbarsTimer();
		if (mHideToolbarsHandler != null) {
			mHideToolbarsHandler.postDelayed(mHideToolbarsRunnable, HIDE_TOOLBARS_TIMER);
		}
	}

	/**
	 * tryLock is used instead of waiting, so a save never blocks on a document lock held
	 * elsewhere; if the lock is busy, this save is skipped and the next tick tries again. Only
	 * modified documents whose file is writable are saved, and save and unlock errors are
	 * swallowed.
	 */
	private void saveDocument() {
		synchronized (saveDocumentLock) {
			if (mPDFDoc != null) {
				boolean locked = false;
				try {
					locked = mPDFDoc.tryLock();
					if (locked) {
						if (mPDFDoc.isModified() && mCurrentFile.canWrite()) {
							// incremental save
							mPDFDoc.save(mCurrentFile.getAbsolutePath(), 1L, null);
						}
					}
				} catch (PDFNetException e) {
				} finally {
					try {
						if (locked) {
							// Unlocks only when tryLock succeeded, so a failed attempt never
							// releases a lock this method does not hold.
							mPDFDoc.unlock();
						}
					} catch (PDFNetException e) {
					}
				}
			}
		}
	}

	private void setActionBarButtonsVisible(boolean visible) {
		int visibility = visible ? View.VISIBLE : View.GONE;
		mButtonShare.setVisibility(visibility);
		mButtonAnnotToolbar.setVisibility(visibility);
		mButtonOutline.setVisibility(visibility);
		mButtonViewMode.setVisibility(visibility);
	}

	private void setSearchNavButtonsVisible(boolean visible) {
		int visibility = visible ? View.VISIBLE : View.GONE;
		mButtonSearchNext.setVisibility(visibility);
		mButtonSearchPrev.setVisibility(visibility);
	}

	private void setThumbsliderVisible(boolean visible) {
		// Asking for visibility still leaves the slider hidden when the document has too few
		// pages.
		if (visible && mPageCount > MIN_PAGE_NUMBER_FOR_THUMBSLIDER) {
			mSeekBar.setVisibility(View.VISIBLE);
		} else {
			mSeekBar.setVisibility(View.GONE);
		}
	}

	private void setToolbarsVisible(boolean visible) {
		if (visible) {
			if (mPageCount > MIN_PAGE_NUMBER_FOR_THUMBSLIDER) {
				// Checking isShown keeps the slide-in animation from replaying when the slider is
				// already visible.
				if (!mSeekBar.isShown()) {
					Animation slideInBottom = AnimationUtils.loadAnimation(this, R.anim.thumbslider_slide_in_bottom);
					mSeekBar.startAnimation(slideInBottom);
					setThumbsliderVisible(visible);
				}
			}

			getSupportActionBar().show();

			// Reset the hide-toolbars timer
			resetHideToolbarsTimer();
		} else {
			if (mSeekBar.isShown()) {
				Animation slideOutBottom = AnimationUtils.loadAnimation(this, R.anim.thumbslider_slide_out_bottom);
				mSeekBar.startAnimation(slideOutBottom);
				setThumbsliderVisible(visible);
			}

			getSupportActionBar().hide();

			// Once the toolbars are hidden there is nothing left to auto-hide, so the timer is
			// stopped.
			stopHideToolbarsTimer();
		}
	}

	private void stopAutoSavingTimer() {
		if (mRequestSaveDocHandler != null) {
			// A null token removes every callback and message on this handler, which covers the
			// self-posted save tick.
			mRequestSaveDocHandler.removeCallbacksAndMessages(null);
		}
	}

	private void stopHidePageNumberIndicatorTimer() {
		if (mHidePageNumberIndicatorHandler != null) {
			mHidePageNumberIndicatorHandler.removeCallbacksAndMessages(null);
		}
	}

	private void stopHideToolbarsTimer() {
		if (mHideToolbarsHandler != null) {
			mHideToolbarsHandler.removeCallbacksAndMessages(null);
		}
	}

	private void toggleToolbarsVisibility() {
		setToolbarsVisible(!isToolbarsVisible());
	}

	/**
	 * Settings are checked in this order, so continuous wins if more than one is set; if none
	 * matches, the presentation mode is left unchanged. Night mode is only switched on here;
	 * switching back to normal colors happens in onViewModeSelected.
	 */
	private void updateViewMode() {
		// Apply all the options
		mPdfViewCtrl.setPageViewMode(0);

		if (SettingsManager.isContinuousMode(this)) {
			mPdfViewCtrl.setPagePresentationMode(2);
		} else if (SettingsManager.isSinglePageMode(this)) {
			mPdfViewCtrl.setPagePresentationMode(1);
		} else if (SettingsManager.isFacingMode(this)) {
			mPdfViewCtrl.setPagePresentationMode(3);
		} else if (SettingsManager.isFacingCoverMode(this)) {
			mPdfViewCtrl.setPagePresentationMode(5);
		}

		if (SettingsManager.isNightMode(this)) {
			// inverted colors
			mPdfViewCtrl.setColorPostProcessMode(1);
		}
	}

	protected void exitSearchMode() {
		if (mIsSearchMode) {
			// Clearing the flag first makes repeated calls no-ops until search mode is entered
			// again.
			mIsSearchMode = false;
			resetHideToolbarsTimer();

			mPdfViewCtrl.resetSearchSelection();

			// Show-hide action buttons
			setActionBarButtonsVisible(true);
			setSearchNavButtonsVisible(false);
			setThumbsliderVisible(true);

			// Passing false clears the text without submitting it as a new query.
			mSearchView.setQuery("", false);
			mSearchView.setIconified(true);
		}
	}

	protected void enterSearchMode() {
		mIsSearchMode = true;
		// The auto-hide timer is stopped so the toolbars stay visible for the whole search.
		stopHideToolbarsTimer();

		// Show-hide action buttons
		setActionBarButtonsVisible(false);
		setSearchNavButtonsVisible(true);
		setThumbsliderVisible(false);
	}

	protected void updateViewModeButton() {
		// Only "continuous" has its own icon; every other stored mode shows the single-page icon.
		if ("continuous".equals(SettingsManager.getViewMode(this))) {
			mButtonViewMode.setImageResource(R.drawable.view_mode_continuous_i);
		} else {
			mButtonViewMode.setImageResource(R.drawable.view_mode_single_i);
		}
	}

	@Override
	public void onAnnotationClicked(Annot annot) {
		if (mBookmarksDialog != null) {
			mBookmarksDialog.dismiss();
		}
		// Remembers the annotations tab for the next time the bookmarks dialog opens.
		mBookmarkDialogCurrentTab = 2;
	}

	@Override
	public void onBackPressed() {
		// The annotation toolbar is dismissed before the activity finishes; super.onBackPressed is
		// not called.
		if (mAnnotationToolbar != null) {
			mAnnotationToolbar.dismiss();
		}

		finish();
	}

	@Override
	public void onBookmarkClicked(Bookmark bookmark) {
		if (mBookmarksDialog != null) {
			mBookmarksDialog.dismiss();
		}
		mBookmarkDialogCurrentTab = 1;
	}

	@Override
	public void onBookmarksDialogFragmentDismiss() {
		resetHideToolbarsTimer();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The view control gets the new configuration before the view mode settings are reapplied.
		mPdfViewCtrl.onConfigurationChanged(newConfig);

		if (mAnnotationToolbar != null && mAnnotationToolbar.isShowing()) {
			mAnnotationToolbar.onConfigurationChanged();
		}

		updateViewMode();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		getIntent();

		// The layout is built before reading the extras because the steps below use mPdfViewCtrl
		// and mSeekBar, which it assigns.
		initViewerLayout();
        filePath = getIntent().getStringExtra("filepathbsa");
        // A missing book id leaves bookid null, and onStop then finds no shelf item to update.
        bookid = getIntent().getStringExtra("ReaderConstants.BOOK_ID");
		// Initialize params
		mSearchUp = false;
		mSearchQuery = "";
		mBookmarkDialogCurrentTab = 0;
		mIsSearchMode = false;
		mPageCount = 0;

		// Set cache size to 25% of available heap
		long cacheSize = (long) (Runtime.getRuntime().maxMemory() / (1024 * 1024) * 0.25);
		mPdfViewCtrl.setRenderedContentCacheSize(cacheSize);

		mPdfViewCtrl.setTextSearchListener(this);
		mPdfViewCtrl.setPageChangeListener(this);
		mPdfViewCtrl.setDocumentDownloadListener(this);

		// Enable annotation editing
		mToolManager = new ToolManager(mPdfViewCtrl);
		mToolManager.setBuiltInPanModeToolbarEnable(false);
		mToolManager.setBuiltInPageNumberIndicatorVisible(false);
		mToolManager.setPreToolManagerListener(this);
		mPdfViewCtrl.setToolManager(mToolManager);


		mSeekBar.setThumbSliderListener(this);
		// mPageCount is still 0 here, so this call hides the slider until the page count is known.
		setThumbsliderVisible(true);

        FileInputStream fileStream = null;
        try {
            // If the file cannot be opened, fileStream stays null and the document build below
            // fails.
            fileStream = new FileInputStream(filePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        PDFDoc myPdf = null;
        try {
            myPdf = new PDFDoc(fileStream);
            // The password extra is passed to the standard security handler so encrypted files can
            // open.
            myPdf.initStdSecurityHandler(getIntent().getStringExtra("password"));
        } catch (PDFNetException e) {
            e.printStackTrace();
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        } finally {
            // closeQuietly ignores a null stream and any close error.
            IOUtils.closeQuietly(fileStream);
        }
        try {
            mPdfViewCtrl.setDoc(myPdf);
            // mPDFDoc and mCurrentFile are set only after setDoc succeeds, so auto-save never
            // targets a document that is not shown.
            mPDFDoc = myPdf;
            mCurrentFile = new File(filePath);
        } catch (PDFNetException e) {
            e.printStackTrace();
        }

        try {
            // If the document failed to build, myPdf is null and the NullPointerException lands in
            // the catch below, which reports a corrupt file and closes the viewer.
            mPageCount = myPdf.getPageCount();
            setThumbsliderVisible(true);
            // A book with no stored page (0) opens at page 1, and the page bubble shows the page it opens at.
            mPdfViewCtrl.setCurrentPage(Math.max(1, getIntent().getIntExtra("com.zendanor.bowker.android.reader.pageno", 1)));
            // Called directly so the indicator text and slider position match the opening page
            // before any page-change event arrives.
            onPageChange(0, mPdfViewCtrl.getCurrentPage(), 0);
        } catch (PDFNetException | NullPointerException e) {
            Toast.makeText(ViewerActivity.this, R.string.error_corrupt_file_message, Toast.LENGTH_LONG).show();
            AnalyticsHandler.getInstance().sendException(e);
            finish();
            return ;
        }


    }

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// All three timers are stopped so none of their runnables touch views after destruction.
		stopAutoSavingTimer();
		stopHideToolbarsTimer();
		stopHidePageNumberIndicatorTimer();

		if (mSeekBar != null) {
			mSeekBar.clearResources();
		}

		if (mPdfViewCtrl != null) {
			mPdfViewCtrl.destroy();
			// The static field is cleared only if it still points at this control, so a newer
			// viewer's control is not unpublished.
			if (sPdfViewCtrl == mPdfViewCtrl) {
				sPdfViewCtrl = null;
			}
			mPdfViewCtrl = null;
		}
	}

	@Override
	public void onDownloadEvent(int state, int downloadedBytes, int totalBytes, int pageCount, String message) {
		// States 0 and 4 dismiss the download dialog and adopt the reported page count; state 5
		// shows a failure toast and dismisses the dialog; other states are ignored.
		switch (state) {
			case 0:
			case 4:
				if (mDownloadDocumentDialog.isShowing())
				{
					mDownloadDocumentDialog.dismiss();
				}

				// The slider is refreshed only when the count actually changes.
				if (mPageCount != pageCount) {
					mPageCount = pageCount;
					mSeekBar.refreshPageCount();
				}

				break;
			case 5:
				Toast.makeText(this, R.string.download_failed_message, Toast.LENGTH_SHORT).show();
				if (mDownloadDocumentDialog.isShowing())
				{
					mDownloadDocumentDialog.dismiss();
				}
			default:
				break;
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		AnalyticsHandler.getInstance().sendEvent("ViewerActivity.java", "onLowMemory()");

		if (mPdfViewCtrl != null) {
			// Asks the view control to free memory it can release.
			mPdfViewCtrl.purgeMemory();
		}
	}

	@Override
	public boolean onMove(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
		// Any drag leaves search mode and briefly shows the page indicator; returning false leaves
		// the event unconsumed.
		exitSearchMode();
		resetHidePageNumberIndicatorTimer();
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Cancel rendering before leaving
				mPdfViewCtrl.cancelRendering();
				if (mAnnotationToolbar != null) {
					mAnnotationToolbar.dismiss();
				}
				NavUtils.navigateUpFromSameTask(this);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPageChange(int old_page, int cur_page, int page_change_state) {
		String format = getResources().getString(R.string.pagerange);
		// With a format such as "%d of %d", page 3 of a 10-page book reads "3 of 10"; mPageCount
		// must already be set or the total shows 0.
		String page = String.format(format, cur_page, mPageCount);
		mPageNumberIndicator.setText(page);

		// Keeps the slider thumb in step with the page shown.
		mSeekBar.setProgress(cur_page);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Timers stop before the save so no auto-save tick runs alongside it after pausing.
		stopAutoSavingTimer();
		stopHideToolbarsTimer();
		stopHidePageNumberIndicatorTimer();

		// Try to save the document if possible ( without blocking the UI )
		saveDocument();

		if (mPdfViewCtrl != null) {
			mPdfViewCtrl.pause();
		}
	}

	/**
	 * The page the viewer is left at is stored on the shelf item, where the shelf reads it back to
	 * reopen the book. A local file that is not on the shelf has no item, and nothing is stored.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		ServiceClient client = BookstoreClient.getInstance(this);
		ShelfItem item = client.getBookItemFromBooksTable(bookid);
		if (item != null) {
			// Stores the page shown at stop time.
			item.setLastReadpage(mPdfViewCtrl.getCurrentPage());
			client.updateBooksTable(item);
		}
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Typing is ignored; searching happens only on submit.
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// The keyboard is hidden before the search so it does not cover the results.
		MiscUtils.hideSoftKeyboard(ViewerActivity.this, mSearchView);
		mSearchQuery = query;
		findText();
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Resuming starts an immediate save, the toolbar auto-hide countdown and a fresh page
		// indicator display.
		resetAutoSavingTimer();
		resetHideToolbarsTimer();
		resetHidePageNumberIndicatorTimer();

		if (mPdfViewCtrl != null) {
			mPdfViewCtrl.resume();
		}
	}

	@Override
	public boolean onScaleBegin(float arg0, float arg1) {
		// A pinch gesture leaves search mode without consuming the event.
		exitSearchMode();
		return false;
	}

	@Override
	public void onShareModeSelected(int shareMode) {
		// Only share mode 0 is handled; any other value does nothing.
		switch (shareMode) {
			case 0:
				AnalyticsHandler.getInstance().sendEvent("Viewer", "Share clicked");
				if (mOpenFromUrl) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(this);
					dialog.setTitle(R.string.action_file_share)
							.setMessage(R.string.dialog_share_disabled_message)
							.setPositiveButton(R.string.ok, null);
					dialog.create().show();
				} else {
					MiscUtils.sharePdfFile(this, mCurrentFile);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onSharePickerDialogFragmentDismiss() {
		// Do nothing.
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent arg0) {

		// Adding 0.5 before truncating rounds positive coordinates to the nearest pixel, so 10.6
		// becomes 11 and 10.4 becomes 10.
		int sx = (int) (arg0.getX() + 0.5);
		int sy = (int) (arg0.getY() + 0.5);

		// If pan mode check if link or annotation was clicked
		// on, and also handle right/middle/left taps if appropriate
		if (mToolManager != null && mToolManager.getTool() != null && mToolManager.getTool() instanceof Pan) {
			boolean link_action = false;
			try {
				// The read lock covers both hit tests, and finally releases it even if they throw;
				// any exception counts as no link, so the tap falls through to the region logic.
				mPdfViewCtrl.docLockRead();

				Annot annot = mPdfViewCtrl.getAnnotationAt(sx, sy);
				link_action = (annot != null && annot.isValid());

				PDFViewCtrl.LinkInfo link = mPdfViewCtrl.getLinkAt(sx, sy);
				link_action = link_action || (link != null);
			} catch (Exception ex) {
				link_action = false;
			} finally {
				mPdfViewCtrl.docUnlockRead();
			}

			if (!link_action) {
				ViewerActivity.RegionSingleTap tap = getRegionTap(sx, sy);
				// Outside single-page mode every tap toggles the toolbars; in single-page mode
				// only a middle tap does, and the edge bands turn pages.
				if (!SettingsManager.isSinglePageMode(this) || tap == ViewerActivity.RegionSingleTap.Middle) {
					toggleToolbarsVisibility();
				} else if (tap == ViewerActivity.RegionSingleTap.Left) {
					mPdfViewCtrl.gotoPreviousPage();
				} else if (tap == ViewerActivity.RegionSingleTap.Right) {
					mPdfViewCtrl.gotoNextPage();
				}
				// Non-link taps are consumed here; taps on links or annotations return false so
				// the tool can act on them.
				return true;
			}
		}

		return false;
	}

	@Override
	public void onTextSearchEnd(int result) {
		mSearchProgressDialog.dismiss();
		mPdfViewCtrl.requestFocus();
		// Applies the search result to the view's selection.
		mPdfViewCtrl.setSearchSelection(result);

		Toast toast = null;
		switch (result) {
			// Results 0 and 2 both show the no-results toast, -1 shows the cancelled toast, and
			// any other result shows none.
			case 0:
			case 2:
				toast = Toast.makeText(this, getResources().getString(R.string.search_results_none), Toast.LENGTH_SHORT);
				break;
			case -1: // aborted
				toast = Toast.makeText(this, getResources().getString(R.string.search_results_canceled), Toast.LENGTH_SHORT);
				break;
		}

		if (toast != null) {
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	@Override
	public void onTextSearchProgress(int result) {
	}

	@Override
	public void onTextSearchStart() {
		mSearchProgressDialog.show();
	}

	@Override
	public void onThumbSliderStartTrackingTouch() {
		// The indicator is hidden while the slider is dragged, since the slider shows its own page
		// preview.
		mPageNumberIndicator.setVisibility(View.GONE);
	}

	@Override
	public void onThumbSliderStopTrackingTouch() {
		// After dragging, both countdowns restart from the moment the finger lifts.
		resetHideToolbarsTimer();

		resetHidePageNumberIndicatorTimer();
	}

	@Override
	public void onThumbnailsViewDialogDismiss() {
		try {
			// The page count is read again after the thumbnails dialog closes; if that fails, the
			// old count is kept.
			mPageCount = mPdfViewCtrl.getDoc().getPageCount();
		} catch (PDFNetException e) {
			// Do nothing as mPageCount won't be effected by this exception
		}

		if (mSeekBar != null) {
			mSeekBar.resetThumbAsyncListener();
		}
	}

	@Override
	public boolean onUp(MotionEvent arg0, int arg1) {
		exitSearchMode();
		resetHidePageNumberIndicatorTimer();
		return false;
	}

	@Override
	public void onUserBookmarkClicked(int pageNumber) {
		if (mBookmarksDialog != null) {
			mBookmarksDialog.dismiss();
		}
		// Remembers the user bookmarks tab, then jumps to the chosen page.
		mBookmarkDialogCurrentTab = 0;
		mPdfViewCtrl.setCurrentPage(pageNumber);
	}

	@Override
	public void onViewModePickerDialogFragmentDismiss() {
		resetHideToolbarsTimer();
	}

	@Override
	public void onViewModeSelected(String option) {
		// Layout choices are stored in settings and applied by updateViewMode below; the rotation
		// options act on the view directly and are not stored.
		if (option.equals("continuous")) {
			SettingsManager.updateViewMode(this, "continuous");
		} else if (option.equals("singlepage")) {
			SettingsManager.updateViewMode(this, "singlepage");
		} else if (option.equals("facing")) {
			SettingsManager.updateViewMode(this, "facing");
		} else if (option.equals("facingcover")) {
			SettingsManager.updateViewMode(this, "facingcover");
		} else if (option.equals("rotation")) {
			mPdfViewCtrl.rotateClockwise();
			mPdfViewCtrl.updatePageLayout();
		} else if (option.equals("rotation_anticlock")) {
			mPdfViewCtrl.rotateCounterClockwise();
			mPdfViewCtrl.updatePageLayout();
		} else if (option.equals("thumbnails")) {
			FragmentManager fm = getSupportFragmentManager();
			ThumbnailsViewFragment thumbnailView = ThumbnailsViewFragment.newInstance(mPdfViewCtrl);
			thumbnailView.show(fm, "thumbnails_view_dialog");
		} else if (option.equals("pref_nightmode") || option.equals("pref_blackmode")) {
			// 0 is normal colors, 1 is inverted colors; "pref_blackmode" is the picker's day theme
			boolean nightMode = option.equals("pref_nightmode");
			if (nightMode) {
				mPdfViewCtrl.setColorPostProcessMode(1);
			} else {
				mPdfViewCtrl.setColorPostProcessMode(0);
			}
			// The choice is stored so updateViewMode and later launches use it, and update(true)
			// redraws with the new colors.
			SettingsManager.setNightMode(this, nightMode);
			mPdfViewCtrl.update(true);
		}

		// After every option the button icon and view mode are reapplied from the stored settings,
		// including for rotation and thumbnails.
		updateViewModeButton();
		updateViewMode();
	}
}
