/*
 * Backs a list of one book's PDF bookmarks. The String constructor starts an EpubSelectionThread
 * that loads them, and the refresh methods later copy that thread's list into bookmark_pdf_list
 * and redraw. getView labels each row with a page name and a dd-MM-yy date, and shows its
 * selection checkbox in edit mode or for the row held in visibleHolder. Once registered on the
 * shared header/footer view, onClick toggles edit mode and sends the list to a new thread for
 * deletion of selected items.
 */
package com.zendanor.client.android.bookstore.reader.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.EpubSelectionHandler;
import com.zendanor.client.android.bookstore.reader.activity.EpubSelectionThread;
import com.zendanor.client.android.bookstore.reader.activity.PDFBookmarksFragment;
import com.zendanor.client.android.bookstore.reader.activity.PDFNotebookActivity;
import com.zendanor.client.android.bookstore.reader.activity.TabHeaderFooterView;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.epub.vo.EPub;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PDFBookmarksfragAdapter extends BaseAdapter
		implements View.OnClickListener {
	private final Context context;
	/**
	 * Caches a row's views; position is rebound each time the row view is reused.
	 */
	private static class ViewHolder {
		TextView title;
		TextView creationDate;
		CheckBox deleteBox;
		int position;
	}
	/**
	 * Row whose checkbox stays visible outside edit mode; callers save and restore it through
	 * getVisibleHolder and setVisibleHolder.
	 */
	ViewHolder visibleHolder;
	private ViewHolder holder;
	private ListView list;
	private AlphaAnimation appear;
	/**
	 * Latest worker thread; the refresh methods read their list from it, so after a delete they
	 * read from the delete thread.
	 */
	private EpubSelectionThread mEpubSlectionThread;
	private EpubSelectionHandler mEpubSelectionHandler;

	/**
	 * Null until the first refresh, which getCount and getItem treat as an empty list.
	 */
	public List<EpubSelectionItem> bookmark_pdf_list;
	public EPub book;
	String bookId;
	TabHeaderFooterView headerFooterView;

	public PDFBookmarksfragAdapter(Context context, ListView list) {
		this.context = context;
		this.list = list;
	}

	public PDFBookmarksfragAdapter(Context pContext, String pBookId) {
		this.context = pContext;
		mEpubSelectionHandler = new EpubSelectionHandler(this, context);
		this.bookId = pBookId;
		// The fragment's header/footer view must exist before this constructor runs; getView and
		// onClick use it without a null check.
		this.headerFooterView = PDFBookmarksFragment.getHeaderFooterView();
		SetBookmarkList();
	}

	/**
	 * The load runs on its own thread, so the list stays null until a refresh copies the result
	 * in.
	 */
	private void SetBookmarkList() {
		// 21: load the bookmarks of this book
		mEpubSlectionThread = new EpubSelectionThread(context,
				mEpubSelectionHandler,
				21, bookId);
		mEpubSlectionThread.start();
	}

	/**
	 * timestamp is in String
	 * first convert it into long and use it in out format
	 */
	private String changeTimeStampToDate(String timeStamp) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy");
		// if dateCreated String is not long then it will cause
		// NumberformatException
		Long timeStampInLong = null;
		// The value is read as milliseconds since the epoch; null or non-numeric text falls back
		// to today, and "0" formats as 01-01-70 in a UTC default time zone.
		try {
			timeStampInLong = Long.parseLong(timeStamp);
		} catch (Exception e) {
			// nothing to handle here, the current date is used instead
		}
		if (timeStampInLong != null) {
			Date date = new Date(timeStampInLong);
			return sdf.format(date);
		}
		return sdf.format(new Date());
	}
	
	/**
	 * The edit button works only when there is at least one bookmark.
	 */
	private void enableDisableEditButton() {
		if (bookmark_pdf_list != null && bookmark_pdf_list.size() > 0) {
			headerFooterView.mEditbutton.setEnabled(true);
		} else {
			headerFooterView.mEditbutton.setEnabled(false);
		}
	}

	@Override
	public int getCount() {
		return bookmark_pdf_list != null && bookmark_pdf_list.size() > 0 ? bookmark_pdf_list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A position out of range throws from List.get rather than returning null.
		return bookmark_pdf_list != null ? bookmark_pdf_list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift after a deletion.
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, ViewGroup parent) {
		final EpubSelectionItem selectionItem;
		View view = convertView;
		if (view == null) {

			// A font and a fade from 30% to full opacity over 500 ms, held at the end, are created
			// only for freshly inflated rows.
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.tab_bookmarkrow, parent, false);
			Typeface regularTypeface = Typeface.createFromAsset(context.getAssets(),
					"fonts/roboto_medium.ttf");
			appear = new AlphaAnimation(0.3f, 1.0f);
			appear.setDuration(500);
			appear.setFillAfter(true);
			holder = new ViewHolder();
			holder.title = (TextView) view.findViewById(R.id.B_title);
			holder.title.setAnimation(appear);
			holder.title.setTypeface(regularTypeface);
			holder.creationDate = (TextView) view.findViewById(R.id.B_creationdate);
			holder.creationDate.setAnimation(appear);
			holder.position = position;
			holder.deleteBox = (CheckBox) view.findViewById(R.id.B_delete);
			view.setTag(holder);
			holder.deleteBox.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
			// When the recycled view held the forced-visible row but now shows another position, a
			// copy keeps the old position, so the visible checkbox stays with its bookmark instead
			// of following the reused view.
			if (holder == visibleHolder && holder.position != position) {
				visibleHolder = new ViewHolder();
				visibleHolder.title = holder.title;
				visibleHolder.creationDate = holder.creationDate;
				visibleHolder.deleteBox = holder.deleteBox;
				visibleHolder.position = holder.position;
			}
			holder.position = position;
		}
		headerFooterView.BookmarkCheck(true);
		if (headerFooterView.isEditMode) {
			holder.deleteBox.setVisibility(View.VISIBLE);
		} else {
			holder.deleteBox.setVisibility(View.INVISIBLE);
		}
		// Safe to index here because getCount reports no rows while the list is null.
		selectionItem = bookmark_pdf_list.get(position);
		if (selectionItem.getSelected()) {
			holder.deleteBox.setButtonDrawable(R.drawable.bookselect);
		} else {
			holder.deleteBox.setButtonDrawable(R.drawable.bookdeselect);
		}
		// A new listener per bind captures this row's item, so a reused checkbox toggles the
		// bookmark it currently shows; the redraw swaps the drawable.
		holder.deleteBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectionItem.getSelected()) {
					selectionItem.setSelected(false);
				} else {
					selectionItem.setSelected(true);
				}
				notifyDataSetChanged();
			}
		});
		// "Cover Page" shows page 1, "Page No 12" shows 12, "Page 7" shows 7, and text without
		// "Page" gets the default bookmark title plus the raw value.
		String displayName = selectionItem.getPageDisplayNo();
		if (displayName.contains("Page")) {
			if (displayName.contains("Cover")) {
				holder.title.setText(context.getResources().getString(R.string.text_page) + " : " + "1");
			} else {
				if (displayName.contains("Page No")) {
					displayName = displayName.split("Page No ")[1];
					holder.title.setText(context.getResources().getString(R.string.text_page) + " : " + displayName);
				} else {
					displayName = displayName.split("Page ")[1];
					Log.i(PDFBookmarksfragAdapter.class.getSimpleName(), "setOnCheckedChangeListener----- " + displayName);
					holder.title.setText(context.getResources().getString(R.string.text_page) + " : " + displayName);
				}
			}
		} else {
			holder.title.setText(context.getResources().getString(R.string.controls_bookmark_dialog_default_title)+ " " + selectionItem.getPageDisplayNo());
		}
		holder.creationDate.setText(changeTimeStampToDate(selectionItem.getSelectionCreationDate()));
		// When a row is bound at the saved position, that row's holder becomes visibleHolder again
		// and its checkbox is shown.
		if (visibleHolder != null) {
			if (holder.position == visibleHolder.position) {
				holder.deleteBox.setVisibility(View.VISIBLE);
				visibleHolder = holder;
			}
		}
		return view;
	}

	public Object getVisibleHolder() {
		return visibleHolder;
	}

	public void initializeHeaderFooterView() {
		// Routes the footer's edit, cancel and delete clicks to onClick.
		PDFBookmarksFragment.getHeaderFooterView().setListenerToFooterView(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Edit and cancel share one toggle; leaving edit mode clears every selection so old ticks
		// are gone next time.
		case R.id.editbutton:
		case R.id.cancelbutton:
			if (!headerFooterView.isEditMode) {
				headerFooterView.mEditbutton.setVisibility(View.INVISIBLE);
				headerFooterView.mDeleteButton.setVisibility(View.VISIBLE);
				headerFooterView.mCancel.setVisibility(View.VISIBLE);
				headerFooterView.isEditMode = true;
			} else {
				headerFooterView.mEditbutton.setVisibility(View.VISIBLE);
				headerFooterView.mDeleteButton.setVisibility(View.INVISIBLE);
				headerFooterView.mCancel.setVisibility(View.INVISIBLE);
				headerFooterView.isEditMode = false;
				for (int i = 0; i < bookmark_pdf_list.size(); i++) {
					bookmark_pdf_list.get(i).setSelected(false);
				}
			}
			notifyDataSetChanged();
			break;
		case R.id.deletebutton:
			// 22: delete the selected items; 3: bookmark selection type
			mEpubSlectionThread = new EpubSelectionThread(
					context, mEpubSelectionHandler,
					22, bookId);
			// The whole list is passed; the thread picks out the selected items.
			mEpubSlectionThread.removeEpubSelection(bookmark_pdf_list, 3);
			// Counts the items still marked selected once the list has been handed over, for the
			// delete statistics event.
			int selectedBookMarksCount = 0;
			for (int i = 0; i<bookmark_pdf_list.size(); i++) {
				if (bookmark_pdf_list.get(i).getSelected()) {
					selectedBookMarksCount++;
				}
			}
			PDFNotebookActivity.createAnnotationDeleteStatEvent("bookmarkDelete", selectedBookMarksCount);
			notifyDataSetChanged();
			break;
		}
	}

	public void refreshBookmarksFragList() {
		// Logs the old size before it is replaced.
		Logger.debug(PDFBookmarksfragAdapter.class,
				"refreshBookmarkList::"
						+ (null != bookmark_pdf_list ? bookmark_pdf_list
								.size() + "" : "is null"));
		bookmark_pdf_list = mEpubSlectionThread.getEpubSlectionList();
		enableDisableEditButton();
		notifyDataSetChanged();
	}

	public void refreshBookmarksSearchList() {
		// Same as the bookmark refresh but takes the thread's search results.
		bookmark_pdf_list = mEpubSlectionThread.getEpubSlectionSearchList();
		enableDisableEditButton();
		notifyDataSetChanged();
	}

	public void setList(ListView listView) {
		list = listView;
	}

	/**
	 * Throws ClassCastException for anything but a ViewHolder; null clears the forced-visible row.
	 */
	public void setVisibleHolder(Object holder) {
		visibleHolder = (ViewHolder) holder;
	}

}
