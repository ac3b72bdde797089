/*
 * Shows a book's bookmarks in a list and lets a tap jump the shared PDF viewer to the bookmarked
 * page. onCreateView reads the book id from the arguments, builds the header/footer view and the
 * adapter, stores both in static fields, and fills the list. The static refresh method and
 * getHeaderFooterView reach those fields from outside, so they work only after a view has been
 * created, and each new view replaces what earlier instances stored. A tap turns the bookmark's
 * page label into a page number, moves the viewer there, reports the event and closes the hosting
 * activity. The remaining helpers build and fade a flashing overlay view inside the PDF viewer.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.adapter.PDFBookmarksfragAdapter;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.bsa.dao.model.Account;
import com.pdftron.pdfnet.viewer.CompleteReaderPDFViewCtrl;
import com.pdftron.pdfnet.viewer.ViewerActivity;

/**
 * Lists one book's bookmarks. Tapping an entry moves the shared PDF viewer to that page and closes
 * the hosting activity, except in edit mode, where entries are picked by their checkboxes.
 */
public class PDFBookmarksFragment extends Fragment implements View.OnClickListener{

	/**
	 * Shared by all instances and assigned in onCreateView, which must have run before the static
	 * refreshPDFBookmarksList is called.
	 */
	private static PDFBookmarksfragAdapter tronbookmarksAdapter;
	/**
	 * Static so other classes can reach it through getHeaderFooterView; the item click handler
	 * reads its isEditMode flag to ignore taps while editing.
	 */
	private static TabHeaderFooterView mHeaderFooterView;
	private static final String EXPORT_BOOKMARK = "/mysettings/mybookmarks";
	private ShelfItem mBookItem;
	private ServiceClient mController;
	private Button mExportButton;

	private Account account;
	private CompleteReaderPDFViewCtrl mPdfViewCtrl;

	public PDFBookmarksFragment() {
	}
	
	public static TabHeaderFooterView getHeaderFooterView() {
		return mHeaderFooterView;
	}

	/**
	 * Class-wide, so one call to setEpubSelectionListener replaces the listener for every
	 * instance.
	 */
	private static EpubSelectionListener mEpubSelectionListener;
	
	public static void setEpubSelectionListener(
			EpubSelectionListener epubSelectionListener) {
		PDFBookmarksFragment.mEpubSelectionListener = epubSelectionListener;
	}	

	public View onCreateView(LayoutInflater paramLayoutInflater,
			ViewGroup paramViewGroup, Bundle paramBundle) {
		// Inflated without attaching to the container, as a fragment's view must be; the fragment
		// manager adds it later.
		View localView = paramLayoutInflater.inflate(R.layout.tab_hilitelist,
				paramViewGroup, false);
		mHeaderFooterView = new TabHeaderFooterView(localView);
		ListView localListView = (ListView) localView.findViewById(R.id.hlist);
		// The fragment must be created with an arguments Bundle holding the book id under
		// "bookid"; that id drives both the book lookup and the adapter.
		Bundle localBundle = getArguments();

		String book_id = localBundle.getString("bookid");
		// Shared viewer control taken from the viewer activity; it may be null, which the click
		// handler checks before navigating.
		mPdfViewCtrl = ViewerActivity.getInstance();
		mController = BookstoreClient.getInstance(getActivity());
		mBookItem = mController.getBookItemFromBooksTable(book_id);

		tronbookmarksAdapter = new PDFBookmarksfragAdapter(this.getActivity(), book_id);
		// The adapter sets up its header/footer view before it is attached, and the static refresh
		// just below then fills the list through this new adapter.
		tronbookmarksAdapter.initializeHeaderFooterView();
		localListView.setAdapter(tronbookmarksAdapter);
		refreshPDFBookmarksList();
		localListView.setClickable(true);

		localListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				EpubSelectionItem item = (EpubSelectionItem) parent
						.getAdapter().getItem(position);
				// Taps do nothing in edit mode, when no viewer exists, or when the row has no
				// item.
				if (mPdfViewCtrl != null && item != null && !mHeaderFooterView.isEditMode) {
					// Bookmark labels are "Cover ...", "Page No N", "Page N" or a plain number
					String pageNo = item.getPageDisplayNo();
					// Any label that mentions Cover maps to page 1.
					if(pageNo.contains("Cover")){
						pageNo = "1";
					}else if(pageNo.contains("Page")){
						// The "Page No" test must come first because a "Page No 12" label also
						// contains "Page".
						if(pageNo.contains("Page No")){
							// For example "Page No 12" splits into "" and "12", leaving "12".
							pageNo = pageNo.split("Page No ")[1];
						}else{
							pageNo = pageNo.split("Page ")[1];
						}
						Log.i(getClass().getSimpleName(),"setOnCheckedChangeListener----- "+pageNo);
					}else{
						pageNo = item.getPageDisplayNo();
					}
					
					// What remains must be a plain integer, e.g. "Page 7" gives 7. Any other text
					// makes the click be ignored.
					int num;
					try {
						num = Integer.parseInt(pageNo);
					} catch (NumberFormatException e) {
						return;
					}
					// The viewer is moved before the hosting activity is finished.
					mPdfViewCtrl.setCurrentPage(num);

					// Reports the tap with the bookmark's creation timestamp turned into a date by
					// changeTimeStampToDate.
					PDFNotebookActivity.NoteBookActivityEvents(
							"bookmarkListItemClick", "createdDate",
							PDFNotebookActivity.changeTimeStampToDate(item.getSelectionCreationDate()));					
					getActivity().finish();
				}
			}
		});
		return localView;
	}


	/**
	 * Reloads the list through whichever adapter the latest onCreateView stored.
	 */
	public static void refreshPDFBookmarksList() {
		tronbookmarksAdapter.refreshBookmarksFragList();
	}

	/**
	 * The header view comes from onCreateView, which the fragment lifecycle runs before onResume;
	 * this list passes true where the highlights list passes false.
	 */
	public void onResume() {
		mHeaderFooterView.BookmarkCheck(true);
		super.onResume();
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Flashes a view and then removes it from the PDF viewer, so the view is expected to be a
	 * child of that viewer. Before API level 11 property animators do not exist, so two chained
	 * view animations run instead: a 1500 ms fade in, then a 1500 ms fade out, 3000 ms in all.
	 * Otherwise one 1500 ms alpha animator from createAlphaAnimator does the whole flash.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void animateView(final View view) {
		if (Build.VERSION.SDK_INT < 11) {
			AlphaAnimation startAnimation = new AlphaAnimation(0, 1);
			final AlphaAnimation fadeOutAnimation = new AlphaAnimation(1, 0);

			startAnimation.setDuration(1500);
			fadeOutAnimation.setDuration(1500);

			startAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The fade-out starts only when the fade-in ends, which chains the two
					// animations.
					view.startAnimation(fadeOutAnimation);
				}
			});

			fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (mPdfViewCtrl != null) {
						mPdfViewCtrl.removeView(view);
					}
				}
			});

			view.startAnimation(startAnimation);
		} else {
			final Animator animator = createAlphaAnimator(view,
					new Animator.AnimatorListener() {

						@Override
						public void onAnimationStart(Animator animation) {

						}

						@Override
						public void onAnimationRepeat(Animator animation) {

						}

						@Override
						public void onAnimationEnd(Animator animation) {
							mPdfViewCtrl.removeView(view);
						}

						@Override
						public void onAnimationCancel(Animator animation) {

						}

					});
			AnimatorSet set = new AnimatorSet();
			set.playTogether(animator);
			set.start();
		}
	}

	/**
	 * Alpha keyframes 0, 1, 0.4, 1, 0 are spread over 1500 ms, so each of the four steps takes
	 * about 375 ms: the view fades in, dips to 40 percent, returns to full and then vanishes.
	 * Returns null for a null view; the listener is optional.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static Animator createAlphaAnimator(View view,
			Animator.AnimatorListener listener) {
		if (view == null) {
			return null;
		}
		ValueAnimator alphaAnimator = ObjectAnimator.ofFloat(
				view, "alpha", new float[] { 0.0f, 1f, 0.4f, 1f, 0.0f });
		alphaAnimator.setDuration(1500);
		alphaAnimator.setEvaluator(new FloatEvaluator());
		if (listener != null) {
			alphaAnimator.addListener(listener);
		}
		return alphaAnimator;
	}

	/**
	 * Only the background color is set; size and placement are left to whatever adds the view to a
	 * parent.
	 */
	public static View createFlashingView(Context ctx) {
		View view = new View(ctx);
		view.setBackgroundColor(ctx.getResources().getColor(R.color.annotation_flashing_box));
		return view;
	}
}
