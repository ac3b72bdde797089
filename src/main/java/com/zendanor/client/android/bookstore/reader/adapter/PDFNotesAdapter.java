/*
 * Shows a book's saved notes in a list, each row giving the note text, a page citation and a
 * creation date, and drives the header/footer controls for color filtering, searching and
 * deleting. Every load, filter, search or delete builds a fresh EpubSelectionThread that shares
 * mEpubSelectionHandler, and that handler was given this adapter. The refresh methods then copy
 * the result list from whichever thread is current into pdfNoteselection_list and redraw. Edit
 * mode lives in the shared TabHeaderFooterView. Each row reads it to show or hide its delete
 * checkbox, and each checkbox click flips the item's selected flag, which the delete action later
 * reads.
 */
package com.zendanor.client.android.bookstore.reader.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.EpubSelectionHandler;
import com.zendanor.client.android.bookstore.reader.activity.EpubSelectionListener;
import com.zendanor.client.android.bookstore.reader.activity.EpubSelectionThread;
import com.zendanor.client.android.bookstore.reader.activity.PDFNotebookActivity;
import com.zendanor.client.android.bookstore.reader.activity.PDFNotesFragment;
import com.zendanor.client.android.bookstore.reader.activity.TabHeaderFooterView;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.epub.vo.EPub;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PDFNotesAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Null until the first refresh method runs. getCount reports 0 while it is null, so getView is
	 * never asked for a row before then.
	 */
	public List<EpubSelectionItem> pdfNoteselection_list;
	private EpubSelectionThread mEpubSlectionThread;
	private AlphaAnimation appear;
	/**
	 * Holds whichever row getView bound most recently, not a holder per row.
	 */
	private ViewHolder holder;
	private final Context tronNotescontext;
	private boolean enableDelete;
	/**
	 * When set, the row whose position matches keeps its delete checkbox visible even outside edit
	 * mode.
	 */
	ViewHolder visibleHolder;
	private ListView list;
	public EPub book;
	private ServiceClient client;
	private String Bookid;
	TabHeaderFooterView headerFooterView;
	private EpubSelectionHandler mEpubSelectionHandler;
	String bookPath;

	/**
	 * This constructor sets only the context and list view. headerFooterView, the handler and the
	 * thread stay null, so getView, onClick and the refresh methods need an instance made by the
	 * other constructor.
	 */
	public PDFNotesAdapter(Context context, ListView lst) {
		this.tronNotescontext = context;
		this.list = lst;
	}

	/**
	 * The header/footer view and the handler must be in place before setNoteList starts the
	 * thread, because the thread is built around that handler.
	 */
	public PDFNotesAdapter(Context context, String bookPath) {
		this.tronNotescontext = context;
		this.bookPath = bookPath;
		headerFooterView = PDFNotesFragment.getHeaderFooterView();
		mEpubSelectionHandler = new EpubSelectionHandler(this, tronNotescontext);
		setNoteList();

	}

	/**
	 * Reads the value as epoch milliseconds and formats it as dd-MM-yy in the default time zone. A
	 * null or non-numeric value makes Long.parseLong throw; the exception is swallowed and today's
	 * date is shown instead. For example, "abc" falls back to the current date.
	 */
	private String changeTimeStampToDate(String value) {
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yy");
		Long date = null;
		try {
			date = Long.parseLong(value);
		} catch (Exception e) {
		}
		if (null != date) {
			return format.format(new Date(date));
		} else
			return format.format(new Date());

	}

	private void enableDisableEditButton() {
		if (pdfNoteselection_list != null && pdfNoteselection_list.size() > 0) {
			headerFooterView.mEditbutton.setEnabled(true);
		} else {
			headerFooterView.mEditbutton.setEnabled(false);
		}
	}

	/**
	 * Matches case-insensitively, so "#DFBDF9" gives 1 just as "#dfbdf9" does. The five listed
	 * codes give 1 to 5, "underline" gives 6, and anything else gives 0. A null argument throws,
	 * because the method is called on it.
	 */
	private int findColor(String cColorCode) {
		if (cColorCode.equalsIgnoreCase("#dfbdf9")) {
			return 1;
		} else if (cColorCode.equalsIgnoreCase("#78b4f3")) {
			return 2;
		} else if (cColorCode.equalsIgnoreCase("#91ec88")) {
			return 3;
		} else if (cColorCode.equalsIgnoreCase("#ffff55")) {
			return 4;
		} else if (cColorCode.equalsIgnoreCase("#ff5b3b")) {
			return 5;
		} else if (cColorCode.equalsIgnoreCase("underline")) {
			return 6;
		} else
			return 0;

	}

	/**
	 * Turns a 1–6 index, as findColor returns, into the matching VIEW_COLOR_CODE constant. 0 or
	 * any out-of-range value falls through to VIEW_COLOR_CODE7, the same constant onClick uses for
	 * the show-all button.
	 */
	private void hightLightColor(int colorSelected) {
		int colorCode = EpubSelectionListener.VIEW_COLOR_CODE7;
		switch (colorSelected) {
		case 1:
			colorCode = EpubSelectionListener.VIEW_COLOR_CODE1;
			break;
		case 2:
			colorCode = EpubSelectionListener.VIEW_COLOR_CODE2;
			break;
		case 3:
			colorCode = EpubSelectionListener.VIEW_COLOR_CODE3;
			break;
		case 4:
			colorCode = EpubSelectionListener.VIEW_COLOR_CODE4;
			break;
		case 5:
			colorCode = EpubSelectionListener.VIEW_COLOR_CODE5;
			break;
		case 6:
			colorCode = EpubSelectionListener.VIEW_COLOR_CODE6;
			break;
		default:
			colorCode = EpubSelectionListener.VIEW_COLOR_CODE7;
			break;
		}
		setColorHighLighted(colorCode);
	}

	/**
	 * The id is compared with the color button view ids. The matching button gets its "_selected"
	 * drawable and the other six get their plain drawable, so exactly one button looks selected.
	 * Any id that matches none of them selects the show-all button.
	 */
	private void setColorHighLighted(int id) {
		if (id == R.id.hilight_color1) {
			headerFooterView.mColorButtonVoilet
					.setBackgroundResource(R.drawable.highlights_color1_selected);
			headerFooterView.mColorButtonBlue
					.setBackgroundResource(R.drawable.highlights_color2);
			headerFooterView.mColorButtonGreen
					.setBackgroundResource(R.drawable.highlights_color3);
			headerFooterView.mColorButtonYellow
					.setBackgroundResource(R.drawable.highlights_color4);
			headerFooterView.mColorButtonRed
					.setBackgroundResource(R.drawable.highlights_color5);
			headerFooterView.mColorButtonUnderLine
					.setBackgroundResource(R.drawable.underline);
			headerFooterView.mColorButtonAll
					.setBackgroundResource(R.drawable.sort);
		} else if (id == R.id.hilight_color2) {
			headerFooterView.mColorButtonBlue
					.setBackgroundResource(R.drawable.highlights_color2_selected);
			headerFooterView.mColorButtonVoilet
					.setBackgroundResource(R.drawable.highlights_color1);
			headerFooterView.mColorButtonGreen
					.setBackgroundResource(R.drawable.highlights_color3);
			headerFooterView.mColorButtonYellow
					.setBackgroundResource(R.drawable.highlights_color4);
			headerFooterView.mColorButtonRed
					.setBackgroundResource(R.drawable.highlights_color5);
			headerFooterView.mColorButtonUnderLine
					.setBackgroundResource(R.drawable.underline);
			headerFooterView.mColorButtonAll
					.setBackgroundResource(R.drawable.sort);
		} else if (id == R.id.hilight_color3) {
			headerFooterView.mColorButtonGreen
					.setBackgroundResource(R.drawable.highlights_color3_selected);
			headerFooterView.mColorButtonVoilet
					.setBackgroundResource(R.drawable.highlights_color1);
			headerFooterView.mColorButtonBlue
					.setBackgroundResource(R.drawable.highlights_color2);
			headerFooterView.mColorButtonYellow
					.setBackgroundResource(R.drawable.highlights_color4);
			headerFooterView.mColorButtonRed
					.setBackgroundResource(R.drawable.highlights_color5);
			headerFooterView.mColorButtonUnderLine
					.setBackgroundResource(R.drawable.underline);
			headerFooterView.mColorButtonAll
					.setBackgroundResource(R.drawable.sort);
		} else if (id == R.id.hilight_color4) {
			headerFooterView.mColorButtonYellow
					.setBackgroundResource(R.drawable.highlights_color4_selected);
			headerFooterView.mColorButtonVoilet
					.setBackgroundResource(R.drawable.highlights_color1);
			headerFooterView.mColorButtonBlue
					.setBackgroundResource(R.drawable.highlights_color2);
			headerFooterView.mColorButtonGreen
					.setBackgroundResource(R.drawable.highlights_color3);
			headerFooterView.mColorButtonRed
					.setBackgroundResource(R.drawable.highlights_color5);
			headerFooterView.mColorButtonUnderLine
					.setBackgroundResource(R.drawable.underline);
			headerFooterView.mColorButtonAll
					.setBackgroundResource(R.drawable.sort);
		} else if (id == R.id.hilight_color5) {
			headerFooterView.mColorButtonRed
					.setBackgroundResource(R.drawable.highlights_color5_selected);
			headerFooterView.mColorButtonVoilet
					.setBackgroundResource(R.drawable.highlights_color1);
			headerFooterView.mColorButtonBlue
					.setBackgroundResource(R.drawable.highlights_color2);
			headerFooterView.mColorButtonGreen
					.setBackgroundResource(R.drawable.highlights_color3);
			headerFooterView.mColorButtonYellow
					.setBackgroundResource(R.drawable.highlights_color4);
			headerFooterView.mColorButtonUnderLine
					.setBackgroundResource(R.drawable.underline);
			headerFooterView.mColorButtonAll
					.setBackgroundResource(R.drawable.sort);
		} else if (id == R.id.hilight_underline) {
			headerFooterView.mColorButtonUnderLine
					.setBackgroundResource(R.drawable.underline_selected);
			headerFooterView.mColorButtonVoilet
					.setBackgroundResource(R.drawable.highlights_color1);
			headerFooterView.mColorButtonBlue
					.setBackgroundResource(R.drawable.highlights_color2);
			headerFooterView.mColorButtonGreen
					.setBackgroundResource(R.drawable.highlights_color3);
			headerFooterView.mColorButtonYellow
					.setBackgroundResource(R.drawable.highlights_color4);
			headerFooterView.mColorButtonRed
					.setBackgroundResource(R.drawable.highlights_color5);
			headerFooterView.mColorButtonAll
					.setBackgroundResource(R.drawable.sort);
		} else {
			headerFooterView.mColorButtonAll
					.setBackgroundResource(R.drawable.sort_selected);
			headerFooterView.mColorButtonVoilet
					.setBackgroundResource(R.drawable.highlights_color1);
			headerFooterView.mColorButtonBlue
					.setBackgroundResource(R.drawable.highlights_color2);
			headerFooterView.mColorButtonGreen
					.setBackgroundResource(R.drawable.highlights_color3);
			headerFooterView.mColorButtonYellow
					.setBackgroundResource(R.drawable.highlights_color4);
			headerFooterView.mColorButtonRed
					.setBackgroundResource(R.drawable.highlights_color5);
			headerFooterView.mColorButtonUnderLine
					.setBackgroundResource(R.drawable.underline);
		}

	}

	/**
	 * Request code 16 loads the full note list. The thread returns its result through
	 * mEpubSelectionHandler, and refreshNoteList then reads it from this same thread instance.
	 */
	private void setNoteList() {
		mEpubSlectionThread = new EpubSelectionThread(this.tronNotescontext,
				mEpubSelectionHandler,
				16,
				bookPath);
		mEpubSlectionThread.start();
	}

	@Override
	public int getCount() {

		// Returning 0 for a null list keeps ListView from calling getView, and getView reads the
		// list without a null check.
		if (pdfNoteselection_list != null && pdfNoteselection_list.size() > 0)
			return pdfNoteselection_list.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		// A position outside the list throws from List.get rather than returning null.
		if (pdfNoteselection_list != null)
			return pdfNoteselection_list.get(position);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View retView, ViewGroup viewGroup) {

		// A new row gets its font, fade-in animation and views looked up once, and the holder is
		// stored as the tag. Recycled rows just read the tag back.
		if (retView == null) {
			final LayoutInflater inflater = (LayoutInflater) tronNotescontext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			retView = inflater.inflate(R.layout.tab_noterow, viewGroup, false);
			Typeface mFont = Typeface.createFromAsset(tronNotescontext
					.getAssets(), "fonts/roboto_medium.ttf");
			appear = new AlphaAnimation(0.3f, 1.0f);
			appear.setDuration(500);
			appear.setFillAfter(true);
			holder = new ViewHolder();
			holder.title = (TextView) retView.findViewById(R.id.N_title);
			holder.title.setAnimation(appear);
			holder.title.setTypeface(mFont);
			holder.content = (TextView) retView.findViewById(R.id.N_content);
			holder.content.setAnimation(appear);
			holder.content.setTypeface(mFont);
			holder.creationDate = (TextView) retView
					.findViewById(R.id.N_creationdate);
			holder.creationDate.setAnimation(appear);
			holder.creationDate.setTypeface(mFont);
			holder.background = (RelativeLayout) retView
					.findViewById(R.id.notebg);
			holder.background.setAnimation(appear);
			holder.position = position;
			holder.deleteCheckBox = (CheckBox) retView
					.findViewById(R.id.N_delete);
			// This GONE is only the starting state; the edit-mode check below sets VISIBLE or
			// INVISIBLE on every bind.
			holder.deleteCheckBox.setVisibility(View.GONE);
			retView.setTag(holder);
		} else {

			holder = (ViewHolder) retView.getTag();

		}
		if (headerFooterView.isEditMode == true) {
			holder.deleteCheckBox.setVisibility(View.VISIBLE);
		} else {
			holder.deleteCheckBox.setVisibility(View.INVISIBLE);
		}
		// A new listener is attached on each bind, so a recycled checkbox always toggles the item
		// now at this position and not one bound earlier.
		final EpubSelectionItem selectionitem = pdfNoteselection_list
				.get(position);
		if (selectionitem.getSelected()) {
			enableDelete = true;
			holder.deleteCheckBox.setButtonDrawable(R.drawable.bookselect);
		} else {
			enableDelete = false;
			holder.deleteCheckBox.setButtonDrawable(R.drawable.bookdeselect);
		}

		holder.deleteCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectionitem.getSelected()) {
					selectionitem.setSelected(false);
				} else {
					selectionitem.setSelected(true);
				}
				// The redraw runs getView again, which swaps the checkbox drawable to match the
				// new selected flag.
				notifyDataSetChanged();

			}
		});

		// Set again here because a recycled holder still carries the position it was first
		// inflated for.
		holder.position = position;

		String title = "", citation = "", date = "";

		String creationDt = selectionitem.getSelectionCreationDate();
		date = changeTimeStampToDate(creationDt);
		title = selectionitem.getSelectionDisplayText();
		// The citation is a string resource, a space, then the item's page display number, for
		// example "<title> 12" when the page display number is 12.
		citation = tronNotescontext.getResources().getString(
				R.string.controls_bookmark_dialog_default_title)
				+ " "
				+ selectionitem.getPageDisplayNo();
		holder.title.setText(title);
		holder.content.setText(citation);
		holder.creationDate.setText(date);
		holder.background.setBackgroundResource(R.drawable.tab_note_blue);

		EpubSelectionItem selectionItem = pdfNoteselection_list.get(position);

		// The recycled row now showing the remembered position takes over as visibleHolder, so the
		// forced-visible checkbox follows that position as rows scroll.
		if (visibleHolder != null && holder.position == visibleHolder.position) {
			holder.deleteCheckBox.setVisibility(View.VISIBLE);
			visibleHolder = holder;
		}
		return retView;
	}

	/**
	 * Declared as Object so callers can keep and pass back the holder without seeing the private
	 * ViewHolder type.
	 */
	public Object getVisibleHolder() {
		return visibleHolder;
	}

	/**
	 * Makes this adapter the click handler for the footer buttons. It then reads the color list
	 * from the current thread, so mEpubSlectionThread must already exist, and it starts with the
	 * show-all button selected.
	 */
	public void initializeHeaderFooterView() {
		TabHeaderFooterView view = PDFNotesFragment.getHeaderFooterView();
		view.setListenerToFooterView(this);
		refershNoteColorList();
		setColorHighLighted(EpubSelectionListener.VIEW_COLOR_CODE7);
	}

	/**
	 * Each color button builds a new thread with request code 8 and filters by the string stored
	 * on the clicked view under that button's VIEW_COLOR_CODE tag key. Replacing
	 * mEpubSlectionThread means refershNoteColorList later reads this thread's result.
	 */
	@Override
	public void onClick(View v) {
		
		 int id = v.getId();
		 
		 int selectedColor = EpubSelectionListener.VIEW_COLOR_CODE7;
		 if (R.id.hilight_color1 == id) {
		 selectedColor = EpubSelectionListener.VIEW_COLOR_CODE1;
		 mEpubSlectionThread = new EpubSelectionThread(
		 this.tronNotescontext,mEpubSelectionHandler,8,bookPath);
		 mEpubSlectionThread.filterEpubSlectionItems(
		 (String) v.getTag(EpubSelectionListener.VIEW_COLOR_CODE1));
		 setColorHighLighted(selectedColor); 
		 
	 } else if (R.id.hilight_color2 == id) {
		 selectedColor = EpubSelectionListener.VIEW_COLOR_CODE2; 
		 mEpubSlectionThread = new EpubSelectionThread(this.tronNotescontext,mEpubSelectionHandler,8,bookPath);
		 mEpubSlectionThread.filterEpubSlectionItems((String) v.getTag(EpubSelectionListener.VIEW_COLOR_CODE2));
		 setColorHighLighted(selectedColor);
	 } else if (R.id.hilight_color3 == id) {
		 selectedColor = EpubSelectionListener.VIEW_COLOR_CODE3; 
		 mEpubSlectionThread = new EpubSelectionThread(this.tronNotescontext,mEpubSelectionHandler,8,bookPath);
		 mEpubSlectionThread.filterEpubSlectionItems((String) v.getTag(EpubSelectionListener.VIEW_COLOR_CODE3));
		 setColorHighLighted(selectedColor);
	 } else if (R.id.hilight_color4 == id) {
		 selectedColor = EpubSelectionListener.VIEW_COLOR_CODE4; 
		 mEpubSlectionThread = new EpubSelectionThread(this.tronNotescontext,mEpubSelectionHandler,8,bookPath);
		 mEpubSlectionThread.filterEpubSlectionItems((String) v.getTag(EpubSelectionListener.VIEW_COLOR_CODE4));
		 setColorHighLighted(selectedColor);
	 } else if (R.id.hilight_color5 == id) {
		 selectedColor = EpubSelectionListener.VIEW_COLOR_CODE5; 
		 mEpubSlectionThread = new EpubSelectionThread(this.tronNotescontext,mEpubSelectionHandler,8,bookPath);
		 mEpubSlectionThread.filterEpubSlectionItems( (String) v.getTag(EpubSelectionListener.VIEW_COLOR_CODE5));
		 setColorHighLighted(selectedColor);
	 } else if (R.id.hilight_underline == id) {
		 selectedColor = EpubSelectionListener.VIEW_COLOR_CODE6;
		 mEpubSlectionThread = new EpubSelectionThread(this.tronNotescontext,
		 mEpubSelectionHandler,8,bookPath);
		 mEpubSlectionThread.filterEpubSlectionItems((String) v.getTag(EpubSelectionListener.VIEW_COLOR_CODE6 ));
		 setColorHighLighted(selectedColor);
	 } else if (R.id.hilight_color_all == id) {
		 // Logs the list size before the show-all filter runs, or "is Null" if nothing has loaded
		 // yet.
		 Logger.debug(PDFNotesAdapter.class,
				 "COLORPICK::"
				 + (pdfNoteselection_list != null ? ""
				 + pdfNoteselection_list.size() : "is Null"));
		 selectedColor = EpubSelectionListener.VIEW_COLOR_CODE7;
		 mEpubSlectionThread = new EpubSelectionThread(this.tronNotescontext,mEpubSelectionHandler,8,bookPath);
		 mEpubSlectionThread.filterEpubSlectionItems((String) v.getTag(EpubSelectionListener.VIEW_COLOR_CODE7));
		 setColorHighLighted(selectedColor);
	 }
	 
	// Edit and cancel both toggle edit mode. Entering it swaps the edit button for delete and
	// cancel. Leaving it swaps them back and clears every item's selected flag, so an old
	// selection cannot carry into the next edit session.
	if ((R.id.editbutton == id) || (R.id.cancelbutton == id)) {
		if (headerFooterView.isEditMode == false) {
			headerFooterView.mEditbutton.setVisibility(View.INVISIBLE);
			headerFooterView.mDeleteButton.setVisibility(View.VISIBLE);
			headerFooterView.mCancel.setVisibility(View.VISIBLE);
			headerFooterView.isEditMode = true;
		} else {
			headerFooterView.mEditbutton.setVisibility(View.VISIBLE);
			headerFooterView.mDeleteButton.setVisibility(View.INVISIBLE);
			headerFooterView.mCancel.setVisibility(View.INVISIBLE);
			headerFooterView.isEditMode = false;
			// A filter or search can leave the list null, and then there is nothing to clear.
			if (pdfNoteselection_list != null) {
				for (int i = 0; i < pdfNoteselection_list.size(); i++) {
					pdfNoteselection_list.get(i).setSelected(false);
				}
			}
		}
		// The redraw makes every row show or hide its delete checkbox for the new mode.
		notifyDataSetChanged();

	} else if (R.id.deletebutton == id) {
		// Request code 20 with a new thread. The whole list is passed, not only the selected
		// items, together with the argument 2.
		mEpubSlectionThread = new EpubSelectionThread(this.tronNotescontext,
				mEpubSelectionHandler, 20,bookPath);
		mEpubSlectionThread.removeEpubSelection(
				pdfNoteselection_list,2);
		// Counts the items still flagged as selected after the removal call and passes that count
		// with "noteDelete" to createAnnotationDeleteStatEvent. A null list counts as 0 deleted.
		int noOfNotesDeleted = 0;
		int size = pdfNoteselection_list != null ? pdfNoteselection_list.size() : 0;
		for (int i = 0; i < size; i++) {
			if (pdfNoteselection_list.get(i).getSelected())
				noOfNotesDeleted++;
		}
		PDFNotebookActivity.createAnnotationDeleteStatEvent("noteDelete", noOfNotesDeleted);

	}
  }

	/**
	 * The result list is read from the current thread, and the edit button is enabled only when
	 * that list has at least one note.
	 */
	public void refershNoteColorList() {
		pdfNoteselection_list = mEpubSlectionThread.getEpubSlectionColorList();
		enableDisableEditButton();
		notifyDataSetChanged();
	}

	/**
	 * Called after the full-list load. Like the other refresh methods, it replaces the whole list
	 * reference and redraws.
	 */
	public void refreshNoteList() {
		pdfNoteselection_list = mEpubSlectionThread.getEpubSlectionList();
		Logger.debug(PDFNotesAdapter.class, "refreshNoteList::"
				+ (pdfNoteselection_list != null ? ""
						+ pdfNoteselection_list.size() : "is null"));
		enableDisableEditButton();
		notifyDataSetChanged();
	}

	/**
	 * Reads the search result from the thread that searchNotes created.
	 */
	public void refreshNotesSearchList() {
		pdfNoteselection_list = mEpubSlectionThread
				.getEpubSlectionSearchList();
		Logger.debug(PDFNotesAdapter.class, "refreshNotesSearchList::"
				+ (pdfNoteselection_list != null ? ""
						+ pdfNoteselection_list.size() : "is Null"));
		enableDisableEditButton();
		notifyDataSetChanged();
	}

	/**
	 * A null query does nothing. Otherwise a new thread with request code 18 runs the search, and
	 * the redraw here still shows the old list until refreshNotesSearchList loads the results.
	 */
	public void searchNotes(String query) {

		if (query != null) {
			mEpubSlectionThread = new EpubSelectionThread(
					this.tronNotescontext, mEpubSelectionHandler,
					18, bookPath);
			mEpubSlectionThread.searchEpubSlectionItem(
					2, query);
			notifyDataSetChanged();
		}
	}

	/**
	 * Any object that is not a ViewHolder throws ClassCastException here. Passing null clears the
	 * forced-visible row.
	 */
	public void setVisibleHolder(Object object) {
		this.visibleHolder = (ViewHolder) object;
	}

	/**
	 * Caches a row's views so a recycled row is not searched again with findViewById. position
	 * records the list index the row was last bound to.
	 */
	private static class ViewHolder {
		RelativeLayout background;
		TextView title;
		TextView content;
		TextView creationDate;
		CheckBox deleteCheckBox;
		int position;

	}

}
