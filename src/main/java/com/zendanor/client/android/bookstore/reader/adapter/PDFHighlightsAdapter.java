/*
 * Shows a book's saved PDF highlights in a ListView, one row per EpubSelectionItem with its text,
 * creation date, page label and a selection checkbox. The second constructor starts a background
 * EpubSelectionThread load, and the public refresh methods then copy that thread's result list
 * into the adapter and redraw. Clicks from the shared TabHeaderFooterView land in onClick, which
 * starts filter, edit-mode or delete requests. The header's isEditMode flag is shared state:
 * onClick toggles it and getView reads it to show or hide each row's checkbox.
 */
package com.zendanor.client.android.bookstore.reader.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.EpubSelectionHandler;
import com.zendanor.client.android.bookstore.reader.activity.EpubSelectionListener;
import com.zendanor.client.android.bookstore.reader.activity.EpubSelectionThread;
import com.zendanor.client.android.bookstore.reader.activity.PDFHighlightsFragment;
import com.zendanor.client.android.bookstore.reader.activity.PDFNotebookActivity;
import com.zendanor.client.android.bookstore.reader.activity.TabHeaderFooterView;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.epub.vo.EPub;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Serves as both the list adapter and the click listener for the footer buttons. Its TextWatcher
 * callbacks are empty, so text search reaches it only through searchHighlights.
 */
public class PDFHighlightsAdapter extends BaseAdapter implements View.OnClickListener, TextWatcher {
	/**
	 * Replaced with a new fade-in each time a row view is inflated; recycled rows keep the
	 * animation they were created with.
	 */
	private AlphaAnimation appear;
	/**
	 * Holder of the row most recently bound in getView; overwritten on every call, so it is only
	 * meaningful inside that call.
	 */
	private ViewHolder holder;
	/**
	 * Row whose checkbox is forced visible whatever the edit mode. Set from outside through
	 * setVisibleHolder and matched against rows by position.
	 */
	ViewHolder visibleHolder;
	/**
	 * Rows shown by the adapter; null until a refresh method runs, and replaced wholesale (never
	 * edited in place) by each refresh.
	 */
	public List<EpubSelectionItem> pdfHighlightselection_list;
	public List<EpubSelectionItem> checkedlist;
	private final Context pdftronHighlightcontext;
	TabHeaderFooterView headerFooterView;
	public EPub book;
	String bookId;
	private EpubSelectionHandler mEpubSelectionHandler;
	private ListView list;
	/**
	 * Most recently created request thread. The refresh methods read their results from whichever
	 * thread is stored here, so each new filter, search or delete request changes the source of
	 * the next refresh.
	 */
	private EpubSelectionThread mEpubSlectionThread;

	/**
	 * Only stores the context and list. It leaves bookId, headerFooterView and the handler unset
	 * and starts no load.
	 */
	public PDFHighlightsAdapter(final Context context, ListView list) {
		pdftronHighlightcontext = context;
		this.list = list;
	}

	/**
	 * Order matters: the handler must exist before setHighlightList, because the thread is built
	 * with it and bookId, both of which are set first.
	 */
	public PDFHighlightsAdapter(final Context context, String bookId) {
		pdftronHighlightcontext = context;
		this.bookId = bookId;
		headerFooterView = PDFHighlightsFragment.getHeaderFooterView();
		mEpubSelectionHandler = new EpubSelectionHandler(this, pdftronHighlightcontext);
		setHighlightList();
	}

	/**
	 * Treats the string as epoch milliseconds formatted as day-month-two-digit-year. Any string
	 * Long.parseLong rejects, null included, is caught, so "abc" falls back to today's date
	 * instead of failing.
	 */
	private String changeTimeStampToDate(String timeStamp) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy");
		Long timeStampLong = null;

		try {
			timeStampLong = Long.parseLong(timeStamp);
		} catch (Exception e) {
		}
		if (timeStampLong != null) {
			return sdf.format(new Date(timeStampLong));
		} else
			return sdf.format(new Date());

	}

	/**
	 * Keeps the edit button usable only when there is at least one highlight to select; a null or
	 * empty list disables it.
	 */
	private void enableDisableEditButton() {
		// Enable and Disable edit Button based on Highlights Saved
		if (pdfHighlightselection_list != null && pdfHighlightselection_list.size() > 0) {
			headerFooterView.mEditbutton.setEnabled(true);
		} else {
			headerFooterView.mEditbutton.setEnabled(false);
		}

	}

	/**
	 * Matches case-insensitively, so "#78B4F3" gives 2. A null color counts as 1, and any
	 * unrecognised string gives 0.
	 */
	private int findColor(String color) {
		int colorcode = 0;
		if (color == null) {
			colorcode = 1;
		} else if (color.equalsIgnoreCase("#dfbdf9")) {
			colorcode = 1;
		} else if (color.equalsIgnoreCase("#78b4f3")) {
			colorcode = 2;
		} else if (color.equalsIgnoreCase("#91ec88")) {
			colorcode = 3;
		} else if (color.equalsIgnoreCase("#ffff55")) {
			colorcode = 4;
		} else if (color.equalsIgnoreCase("#ff5b3b")) {
			colorcode = 5;
		} else if (color.equalsIgnoreCase("underline")) {
			colorcode = 6;
		}
		return colorcode;
	}

	/**
	 * Turns a code from findColor into a VIEW_COLOR_CODE constant. 1 to 6 map one-to-one, and
	 * everything else, including the 0 for unknown colors, falls to CODE7 before the buttons are
	 * restyled.
	 */
	private void hightLightColor(int color) {
		int viewId = 0;
		switch (color) {
		case 1:

			viewId = EpubSelectionListener.VIEW_COLOR_CODE1;

			break;
		case 2:

			viewId = EpubSelectionListener.VIEW_COLOR_CODE2;

			break;
		case 3:

			viewId = EpubSelectionListener.VIEW_COLOR_CODE3;

			break;
		case 4:

			viewId = EpubSelectionListener.VIEW_COLOR_CODE4;

			break;
		case 5:

			viewId = EpubSelectionListener.VIEW_COLOR_CODE5;

			break;
		case 6:

			viewId = EpubSelectionListener.VIEW_COLOR_CODE6;

			break;
		default:
			viewId = EpubSelectionListener.VIEW_COLOR_CODE7;
			break;

		}
		setColorHighLighted(viewId);

	}

	@Override
	public void afterTextChanged(final Editable s) {

	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

	}

	// Total No of Items
	@Override
	public int getCount() {
		// Returns 0 for both a null and an empty list, so the ListView draws no rows before the
		// first refresh.
		int count = 0;
		if (pdfHighlightselection_list != null && pdfHighlightselection_list.size() > 0) {
			count = pdfHighlightselection_list.size();
		}
		return count;
	}

	// item Obj
	@Override
	public Object getItem(final int position) {
		// Returns null rather than throwing when no list has been loaded yet.
		EpubSelectionItem epubSelectionItem = null;

		if (pdfHighlightselection_list != null) {
			epubSelectionItem = pdfHighlightselection_list.get(position);

		}
		return epubSelectionItem;

	}

	// ID
	@Override
	public long getItemId(final int position) {
		// Uses the position as the id, so ids are not stable across refreshes that replace the
		// list.
		return position;
	}

	/* Creating New view */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final EpubSelectionItem selectionItem;
		// Work done only when a row view is first inflated: the font is read from assets and a 500
		// ms fade from 0.3 to full alpha is attached. With fillAfter the views keep the final
		// alpha after the fade.
		if (convertView == null) {

			final LayoutInflater inflater = (LayoutInflater) pdftronHighlightcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.tab_hiliterow, parent, false);
			final Typeface tf = Typeface.createFromAsset(pdftronHighlightcontext.getAssets(), "fonts/roboto_medium.ttf");
			appear = new AlphaAnimation(0.3f, 1f);
			appear.setDuration(500);
			appear.setFillAfter(true);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.H_title);
			holder.title.setAnimation(appear);
			holder.title.setTypeface(tf);
			holder.creationDate = (TextView) convertView.findViewById(R.id.H_creationdate);
			holder.creationDate.setAnimation(appear);
			holder.creationDate.setTypeface(tf);
			holder.image = (ImageView) convertView.findViewById(R.id.hlist_image);
			holder.image.setAnimation(appear);
			holder.chapter = (TextView) convertView.findViewById(R.id.H_chapter);
			holder.chapter.setAnimation(appear);
			holder.position=position;
			holder.deleteCheckBox = (CheckBox) convertView.findViewById(R.id.H_delete);
			// GONE here is only a starting state; the edit-mode check below always sets VISIBLE or
			// INVISIBLE before the view is returned.
			holder.deleteCheckBox.setVisibility(View.GONE);
			convertView.setTag(holder);
			holder.deleteCheckBox.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// INVISIBLE rather than GONE outside edit mode keeps the checkbox's space, so row layout
		// does not shift when edit mode toggles.
		if (headerFooterView.isEditMode) {
			holder.deleteCheckBox.setVisibility(View.VISIBLE);
		} else {
			holder.deleteCheckBox.setVisibility(View.INVISIBLE);
		}
		
		// Captured as final so the click listener below toggles this position's item. The listener
		// is replaced on every bind, so a recycled view never toggles the item it showed before.
		selectionItem = pdfHighlightselection_list.get(position);

		if (selectionItem.getSelected()) {
			holder.deleteCheckBox.setButtonDrawable(R.drawable.bookselect);
		} else {
			holder.deleteCheckBox.setButtonDrawable(R.drawable.bookdeselect);
		}

		// Each tap flips the item's selected flag. notifyDataSetChanged then rebinds the row, and
		// the drawable choice above shows the new state.
		holder.deleteCheckBox.setOnClickListener(new View.OnClickListener() {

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

		// Title
		holder.title.setText(selectionItem.getSelectionDisplayText());
		holder.creationDate.setText(changeTimeStampToDate(selectionItem.getSelectionCreationDate()));
		// Label is the string resource followed by a space and the page display number, for
		// example the resource text then " 12" for page 12.
		holder.chapter.setText(pdftronHighlightcontext.getResources().getString(R.string.controls_bookmark_dialog_default_title) + " " +selectionItem.getPageDisplayNo());
		holder.position=position;
		holder.image.setBackgroundResource(R.drawable.annotation_free_hand);
		// Forces the checkbox visible for the remembered position even outside edit mode.
		// visibleHolder is then repointed at this holder, because the view now showing that
		// position may be a recycled one.
		if (visibleHolder != null && holder.position == visibleHolder.position) {
			holder.deleteCheckBox.setVisibility(View.VISIBLE);
			visibleHolder = holder;
		}
		return convertView;
	}

	/* Inner Class to declare Variable */
	private static class ViewHolder {
		TextView title;
		TextView creationDate;
		ImageView image;
		TextView chapter;
		CheckBox deleteCheckBox;
		int position;
	}

	/**
	 * Registers this adapter with the footer so its buttons reach onClick, then marks the "all"
	 * button as selected. It reads the header into a local and leaves the field untouched.
	 */
	public void initializeHeaderFooterView() {
		final TabHeaderFooterView headerFooterView = PDFHighlightsFragment.getHeaderFooterView();
		headerFooterView.setListenerToFooterView(this);
		setColorHighLighted(EpubSelectionListener.VIEW_COLOR_CODE7);

	}

	/**
	 * Every color button starts a filter request with the string stored on that button under the
	 * matching VIEW_COLOR_CODE tag key, then restyles the buttons. The edit, cancel and delete
	 * branches return early, so they never restyle the color buttons, and unknown ids do nothing.
	 */
	@Override
	public void onClick(final View view) {
		final int id = view.getId();
		int viewId = 0;

		if (R.id.hilight_color1 == id) {
			mEpubSlectionThread = new EpubSelectionThread(pdftronHighlightcontext, mEpubSelectionHandler, 2, bookId);
			mEpubSlectionThread.filterEpubSlectionItems((String) view.getTag(EpubSelectionListener.VIEW_COLOR_CODE1));
			viewId = EpubSelectionListener.VIEW_COLOR_CODE1;
		} else if (R.id.hilight_color2 == id) {
			mEpubSlectionThread = new EpubSelectionThread(pdftronHighlightcontext, mEpubSelectionHandler, 2, bookId);
			mEpubSlectionThread.filterEpubSlectionItems((String) view.getTag(EpubSelectionListener.VIEW_COLOR_CODE2));
			viewId = EpubSelectionListener.VIEW_COLOR_CODE2;
		} else if (R.id.hilight_color3 == id) {
			mEpubSlectionThread = new EpubSelectionThread(pdftronHighlightcontext, mEpubSelectionHandler, 2, bookId);
			mEpubSlectionThread.filterEpubSlectionItems((String) view.getTag(EpubSelectionListener.VIEW_COLOR_CODE3));
			viewId = EpubSelectionListener.VIEW_COLOR_CODE3;
		} else if (R.id.hilight_color4 == id) {
			mEpubSlectionThread = new EpubSelectionThread(pdftronHighlightcontext, mEpubSelectionHandler, 2, bookId);
			mEpubSlectionThread.filterEpubSlectionItems((String) view.getTag(EpubSelectionListener.VIEW_COLOR_CODE4));
			viewId = EpubSelectionListener.VIEW_COLOR_CODE4;
		} else if (R.id.hilight_color5 == id) {
			mEpubSlectionThread = new EpubSelectionThread(pdftronHighlightcontext, mEpubSelectionHandler, 2, bookId);
			mEpubSlectionThread.filterEpubSlectionItems((String) view.getTag(EpubSelectionListener.VIEW_COLOR_CODE5));
			viewId = EpubSelectionListener.VIEW_COLOR_CODE5;
		} else if (R.id.hilight_underline == id) {
			mEpubSlectionThread = new EpubSelectionThread(pdftronHighlightcontext, mEpubSelectionHandler, 2, bookId);
			mEpubSlectionThread.filterEpubSlectionItems((String) view.getTag(EpubSelectionListener.VIEW_COLOR_CODE6));
			viewId = EpubSelectionListener.VIEW_COLOR_CODE6;
		} else if (R.id.hilight_color_all == id) {
			mEpubSlectionThread = new EpubSelectionThread(pdftronHighlightcontext, mEpubSelectionHandler, 2, bookId);
			mEpubSlectionThread.filterEpubSlectionItems((String) view.getTag(EpubSelectionListener.VIEW_COLOR_CODE7));
			viewId = EpubSelectionListener.VIEW_COLOR_CODE7;
		} else if (R.id.editbutton == id || R.id.cancelbutton == id) {
			final boolean isEditmode = headerFooterView.isEditMode;
			final Button editButton = headerFooterView.mEditbutton;
			if (!isEditmode) {
				editButton.setVisibility(View.INVISIBLE);
				headerFooterView.mDeleteButton.setVisibility(View.VISIBLE);
				headerFooterView.mCancel.setVisibility(View.VISIBLE);
				headerFooterView.isEditMode = true;
			} else {
				editButton.setVisibility(View.VISIBLE);
				headerFooterView.mDeleteButton.setVisibility(View.INVISIBLE);
				headerFooterView.mCancel.setVisibility(View.INVISIBLE);
				headerFooterView.isEditMode = false;

				if (pdfHighlightselection_list != null) {
					for (int i = 0; i < pdfHighlightselection_list.size(); i++) {
						pdfHighlightselection_list.get(i).setSelected(false);
					}
				}
			}
			notifyDataSetChanged();
			return;
		} else if (R.id.deletebutton == id) {
			mEpubSlectionThread = new EpubSelectionThread(pdftronHighlightcontext, mEpubSelectionHandler, 19, bookId);
			// The whole current list is handed over, so the items flagged selected at this moment
			// decide what the request acts on.
			mEpubSlectionThread.removeEpubSelection(pdfHighlightselection_list, 1);
			
			// Counts the items still flagged selected right after the request is issued, for
			// example 3 of 10, and reports that count with the "highlightDelete" event.
			int selectedCount = 0;
			for (int i = 0; pdfHighlightselection_list != null && i < pdfHighlightselection_list.size(); i++) {
				if (pdfHighlightselection_list.get(i).getSelected()) {
					selectedCount++;
				}
			}
			PDFNotebookActivity.createAnnotationDeleteStatEvent("highlightDelete", selectedCount);
			return;

		} else {
			return;
		}
		// Reached only by the color and "all" branches, since every other branch has already
		// returned.
		setColorHighLighted(viewId);

	}

	/**
	 * Exactly one of the seven footer buttons gets its selected drawable and the other six are
	 * reset. Any id that matches none of the hilight_* ids selects the "all" button, which is also
	 * the initial state.
	 */
	private void setColorHighLighted(int viewId) {
		if (viewId == R.id.hilight_color1) {
			headerFooterView.mColorButtonVoilet.setBackgroundResource(R.drawable.highlights_color1_selected);
			headerFooterView.mColorButtonBlue.setBackgroundResource(R.drawable.highlights_color2);
			headerFooterView.mColorButtonGreen.setBackgroundResource(R.drawable.highlights_color3);
			headerFooterView.mColorButtonYellow.setBackgroundResource(R.drawable.highlights_color4);
			headerFooterView.mColorButtonRed.setBackgroundResource(R.drawable.highlights_color5);
			headerFooterView.mColorButtonUnderLine.setBackgroundResource(R.drawable.underline);
			headerFooterView.mColorButtonAll.setBackgroundResource(R.drawable.sort);
		} else if (viewId == R.id.hilight_color2) {
			headerFooterView.mColorButtonBlue.setBackgroundResource(R.drawable.highlights_color2_selected);
			headerFooterView.mColorButtonVoilet.setBackgroundResource(R.drawable.highlights_color1);
			headerFooterView.mColorButtonGreen.setBackgroundResource(R.drawable.highlights_color3);
			headerFooterView.mColorButtonYellow.setBackgroundResource(R.drawable.highlights_color4);
			headerFooterView.mColorButtonRed.setBackgroundResource(R.drawable.highlights_color5);
			headerFooterView.mColorButtonUnderLine.setBackgroundResource(R.drawable.underline);
			headerFooterView.mColorButtonAll.setBackgroundResource(R.drawable.sort);
		} else if (viewId == R.id.hilight_color3) {
			headerFooterView.mColorButtonGreen.setBackgroundResource(R.drawable.highlights_color3_selected);
			headerFooterView.mColorButtonVoilet.setBackgroundResource(R.drawable.highlights_color1);
			headerFooterView.mColorButtonBlue.setBackgroundResource(R.drawable.highlights_color2);
			headerFooterView.mColorButtonYellow.setBackgroundResource(R.drawable.highlights_color4);
			headerFooterView.mColorButtonRed.setBackgroundResource(R.drawable.highlights_color5);
			headerFooterView.mColorButtonUnderLine.setBackgroundResource(R.drawable.underline);
			headerFooterView.mColorButtonAll.setBackgroundResource(R.drawable.sort);
		} else if (viewId == R.id.hilight_color4) {
			headerFooterView.mColorButtonYellow.setBackgroundResource(R.drawable.highlights_color4_selected);
			headerFooterView.mColorButtonVoilet.setBackgroundResource(R.drawable.highlights_color1);
			headerFooterView.mColorButtonBlue.setBackgroundResource(R.drawable.highlights_color2);
			headerFooterView.mColorButtonGreen.setBackgroundResource(R.drawable.highlights_color3);
			headerFooterView.mColorButtonRed.setBackgroundResource(R.drawable.highlights_color5);
			headerFooterView.mColorButtonUnderLine.setBackgroundResource(R.drawable.underline);
			headerFooterView.mColorButtonAll.setBackgroundResource(R.drawable.sort);
		} else if (viewId == R.id.hilight_color5) {
			headerFooterView.mColorButtonRed.setBackgroundResource(R.drawable.highlights_color5_selected);
			headerFooterView.mColorButtonVoilet.setBackgroundResource(R.drawable.highlights_color1);
			headerFooterView.mColorButtonBlue.setBackgroundResource(R.drawable.highlights_color2);
			headerFooterView.mColorButtonGreen.setBackgroundResource(R.drawable.highlights_color3);
			headerFooterView.mColorButtonYellow.setBackgroundResource(R.drawable.highlights_color4);
			headerFooterView.mColorButtonUnderLine.setBackgroundResource(R.drawable.underline);
			headerFooterView.mColorButtonAll.setBackgroundResource(R.drawable.sort);
		} else if (viewId == R.id.hilight_underline) {
			headerFooterView.mColorButtonUnderLine.setBackgroundResource(R.drawable.underline_selected);
			headerFooterView.mColorButtonVoilet.setBackgroundResource(R.drawable.highlights_color1);
			headerFooterView.mColorButtonBlue.setBackgroundResource(R.drawable.highlights_color2);
			headerFooterView.mColorButtonGreen.setBackgroundResource(R.drawable.highlights_color3);
			headerFooterView.mColorButtonYellow.setBackgroundResource(R.drawable.highlights_color4);
			headerFooterView.mColorButtonRed.setBackgroundResource(R.drawable.highlights_color5);
			headerFooterView.mColorButtonAll.setBackgroundResource(R.drawable.sort);
		} else {
			headerFooterView.mColorButtonAll.setBackgroundResource(R.drawable.sort_selected);
			headerFooterView.mColorButtonVoilet.setBackgroundResource(R.drawable.highlights_color1);
			headerFooterView.mColorButtonBlue.setBackgroundResource(R.drawable.highlights_color2);
			headerFooterView.mColorButtonGreen.setBackgroundResource(R.drawable.highlights_color3);
			headerFooterView.mColorButtonYellow.setBackgroundResource(R.drawable.highlights_color4);
			headerFooterView.mColorButtonRed.setBackgroundResource(R.drawable.highlights_color5);
			headerFooterView.mColorButtonUnderLine.setBackgroundResource(R.drawable.underline);
		}

	}

	@Override
	public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

	}

	/**
	 * Starts the initial load on a background thread. The adapter shows nothing until
	 * refreshHighlightList copies that thread's list in.
	 */
	private void setHighlightList() {
		mEpubSlectionThread = new EpubSelectionThread(pdftronHighlightcontext, mEpubSelectionHandler, 15, bookId);
		mEpubSlectionThread.start();
	}

	/**
	 * Call only after the current thread has produced its list. The list is swapped in, the edit
	 * button is re-enabled or disabled for the new size, and the rows are redrawn.
	 */
	public void refreshHighlightList() {
		pdfHighlightselection_list = mEpubSlectionThread.getEpubSlectionList();
		Logger.debug(PDFHighlightsAdapter.class, "refreshHighlightList::" + (pdfHighlightselection_list != null ? ("" + pdfHighlightselection_list.size()) : "is Null"));
		enableDisableEditButton();
		notifyDataSetChanged();
	}

	/**
	 * Same sequence as refreshHighlightList, but reads the color-filtered result of the latest
	 * filter request.
	 */
	public void refreshHighlightColorList() {
		pdfHighlightselection_list = mEpubSlectionThread.getEpubSlectionColorList();
		Logger.debug(PDFHighlightsAdapter.class, "refreshHighlightList::" + (pdfHighlightselection_list != null ? ("" + pdfHighlightselection_list.size()) : "is Null"));
		enableDisableEditButton();
		notifyDataSetChanged();
	}

	/**
	 * Same sequence again, reading the result of the latest search request.
	 */
	public void refreshHighlightSearchList() {
		pdfHighlightselection_list = mEpubSlectionThread.getEpubSlectionSearchList();
		Logger.debug(PDFHighlightsAdapter.class, "refreshHighlightList::" + (pdfHighlightselection_list != null ? ("" + pdfHighlightselection_list.size()) : "is Null"));
		enableDisableEditButton();
		notifyDataSetChanged();
	}

	/**
	 * A null key is ignored, but an empty key is still sent as a search. The notifyDataSetChanged
	 * here redraws the old list, because the rows change only when refreshHighlightSearchList is
	 * called.
	 */
	public void searchHighlights(String searchKey) {

		if (searchKey != null) {
			mEpubSlectionThread = new EpubSelectionThread(pdftronHighlightcontext, mEpubSelectionHandler, 17, bookId);
			mEpubSlectionThread.searchEpubSlectionItem(1, searchKey);
			notifyDataSetChanged();
		}

	}

	/**
	 * Typed as Object because ViewHolder is private, which lets callers outside the adapter save
	 * and restore it without seeing the type.
	 */
	public Object getVisibleHolder() {
		return visibleHolder;

	}

	/**
	 * The cast means the value must be null or something obtained from getVisibleHolder; any other
	 * object throws ClassCastException.
	 */
	public void setVisibleHolder(Object param) {
		visibleHolder = (ViewHolder) param;

	}
}
