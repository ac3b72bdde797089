/*
 * Backs a ListView of a book's notes, where each row shows a note's display text, its note body,
 * its creation date, an optional colour background and a checkbox used to pick notes for deletion.
 * The three-argument constructor starts an EpubSelectionThread for the book and hands it an
 * EpubSelectionHandler built around this adapter. The refresh methods later copy one of that
 * thread's result lists into nselection_list and redraw. The same adapter is also the click
 * listener for the notes header/footer: colour buttons filter by colour, edit and cancel flip an
 * edit-mode flag that getView reads, and delete removes the selected notes.
 */
package com.zendanor.client.android.bookstore.reader.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.EpubSelectionHandler;
import com.zendanor.client.android.bookstore.reader.activity.EpubSelectionListener;
import com.zendanor.client.android.bookstore.reader.activity.EpubSelectionThread;
import com.zendanor.client.android.bookstore.reader.activity.NotebookActivity;
import com.zendanor.client.android.bookstore.reader.activity.NotesFragment;
import com.zendanor.client.android.bookstore.reader.activity.TabHeaderFooterView;
import com.zendanor.client.android.bookstore.reader.awsanalytics.AppnameReaderAnalytics;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.epub.vo.EPub;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class NotesAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Rows currently shown; null until a refresh method runs, and each refresh replaces it with
	 * whatever list the current thread object returns.
	 */
	public List<EpubSelectionItem> nselection_list;
	private final Context ncontext;
	/**
	 * Holder of the row most recently bound in getView, overwritten on every call.
	 */
	private ViewHolder holder;
	/**
	 * Fade-in animation of the most recently inflated row; each new row gets its own instance, so
	 * this field keeps only the last one.
	 */
	private AlphaAnimation appear;
	public AppnameReaderAnalytics awsreaderanalytics;
	private ListView list;
	/**
	 * Holder whose delete checkbox is kept visible regardless of edit mode; set from outside
	 * through setVisibleHolder and moved in getView when a recycled row takes over its position.
	 */
	ViewHolder visibleHolder;

	/**
	 * Replaced by a fresh object before each query, so the refresh methods always read results
	 * from the query issued last.
	 */
	private EpubSelectionThread mEpubSlectionThread;
	private EpubSelectionHandler mEpubSelectionHandler;
	private String Bookid;
	private boolean enableDelete;
	private ServiceClient mEpubDBController;
	String epubBookId;
	/**
	 * Shared header/footer view taken from NotesFragment; getView and the click handling read and
	 * write its edit flag and buttons.
	 */
	TabHeaderFooterView headerFooterView;

	public EPUBManager manager;
	public EPub book;

	/**
	 * Only stores the context and list, leaving the handler, header view and thread null; getView,
	 * onClick and the refresh methods depend on fields that only the other constructor sets.
	 */
	public NotesAdapter(Context context, ListView list) {
		this.ncontext = context;
		this.list = list;
	}

	/**
	 * Wires the handler to this adapter, takes the fragment's header/footer view, gets the EPUB
	 * manager singleton and its book, and then starts the initial load for the given book id.
	 */
	public NotesAdapter(Context context, String epubbookid, AppnameReaderAnalytics analytics) {
		this.ncontext = context;
		mEpubSelectionHandler = new EpubSelectionHandler(this, context);
		epubBookId = epubbookid;
		headerFooterView = NotesFragment.getHeaderFooterView();
		this.awsreaderanalytics = analytics;
		if (manager == null) {
			manager = EPUBManager.getInstance();
			book = manager.getEPub();
		}

		setNoteList();

	}


	private void setNoteList() {
		// The query kind 6 is passed through as it stands, and start runs the thread for this book
		// with results routed to mEpubSelectionHandler.
		mEpubSlectionThread = new EpubSelectionThread(ncontext,mEpubSelectionHandler, 6, epubBookId);
		mEpubSlectionThread.start();
	}

	@Override
	public int getCount() {
		// A null list and an empty list both count as zero rows, so the ListView can draw before
		// any data has arrived.
		if (nselection_list != null && nselection_list.size() > 0) {
			return nselection_list.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		EpubSelectionItem item_local = null;
		// Returns null when no list is loaded yet; a position outside the list throws from
		// List.get.
		if (nselection_list != null) {
			item_local = nselection_list.get(position);
		}
		return item_local;
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable id, so the position is used as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// New rows are inflated, styled and cached in a ViewHolder stored as the view's tag;
		// recycled rows only fetch that holder, so the font, the animation and the default
		// background are captured once per row view.
		if (convertView == null) {

			LayoutInflater vi = (LayoutInflater) ncontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.tab_noterow, parent, false);
			Typeface typeface = Typeface.createFromAsset(ncontext.getAssets(), "fonts/" + "roboto_medium" + ".ttf");
			// Fades from 30% to full opacity over 1300 ms, and fill-after keeps the row at full
			// opacity once the animation ends.
			appear = new AlphaAnimation(0.3f, 1.0f);
			appear.setDuration(1300);
			appear.setFillAfter(true);
			holder = new ViewHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.N_title);
			holder.titleText.setAnimation(appear);
			holder.titleText.setTypeface(typeface);
			holder.contentText = (TextView) convertView.findViewById(R.id.N_content);
			holder.contentText.setAnimation(appear);
			holder.contentText.setTypeface(typeface);
			holder.creationDate = (TextView) convertView.findViewById(R.id.N_creationdate);
			holder.creationDate.setAnimation(appear);
			holder.creationDate.setTypeface(typeface);
			holder.noteBackground = (RelativeLayout)convertView.findViewById(R.id.notebg);
			holder.noteBackground.setAnimation(appear);
			// Remembered so that a recycled row can drop a colour background left over from an
			// earlier note.
			holder.defaultBackground = holder.noteBackground.getBackground();
			holder.position = position;
			holder.deleteCheckBox = (CheckBox) convertView.findViewById(R.id.N_delete);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();	
		}

		headerFooterView.BookmarkCheck(false);

		// Edit mode shows every checkbox; INVISIBLE rather than GONE keeps the row layout the same
		// in both modes.
		if (headerFooterView.isEditMode) {
			holder.deleteCheckBox.setVisibility(View.VISIBLE);
		} else {
			holder.deleteCheckBox.setVisibility(View.INVISIBLE);
		}

		final EpubSelectionItem selectionItem = nselection_list.get(position);
		// The checkbox image follows the model's selected flag rather than the CheckBox state, so
		// a recycled row always shows the right image for its current note.
		if (selectionItem.getSelected()) {
			enableDelete = true;
			holder.deleteCheckBox.setButtonDrawable(R.drawable.bookselect);
		} else {
			enableDelete = false;
			holder.deleteCheckBox.setButtonDrawable(R.drawable.bookdeselect);
		}

		holder.deleteCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				// Toggles the model flag and redraws the whole list, so the drawable chosen above
				// is updated on the next bind.
				selectionItem.setSelected(selectionItem.getSelected() ? false : true);
				notifyDataSetChanged();
			}
		});

		selectionItem.getOpfId();
		String createdDate = changeTimeStampToDate(selectionItem.getSelectionCreationDate());

		holder.titleText.setText(selectionItem.getSelectionDisplayText());
		holder.contentText.setText(selectionItem.getSelectionNotes());
		holder.creationDate.setText(createdDate);
		// Read before holder.position is overwritten, because the recycled holder may be
		// visibleHolder itself and still carry its old position.
		int visiblePosition = visibleHolder != null ? visibleHolder.position : -1;
		holder.position = position;
		
		EpubSelectionItem item = nselection_list.get(position);
		// The background is set only for type 2 items with a known colour. Rows of other types,
		// and colour code 0, get the row's original layout background back.
		holder.noteBackground.setBackgroundDrawable(holder.defaultBackground);
		if(item.getSelectionType().intValue() == 2){
			// findColor maps the stored colour string to 1 through 6; for example "underline"
			// gives 6 and selects the white note drawable, and any other value gives 0, which
			// falls to default and keeps the background reset above.
			switch(findColor(item.getSelectionColor())){
			case 1:
				holder.noteBackground.setBackgroundResource(R.drawable.tab_note_violet);
				break;
			case 2:
				holder.noteBackground.setBackgroundResource(R.drawable.tab_note_blue);
				break;	
			case 3:
				holder.noteBackground.setBackgroundResource(R.drawable.tab_note_green);
				break;
			case 4:
				holder.noteBackground.setBackgroundResource(R.drawable.tab_note_yellow);
				break;
			case 5:
				holder.noteBackground.setBackgroundResource(R.drawable.tab_note_red);
				break;	
			case 6:
				holder.noteBackground.setBackgroundResource(R.drawable.tab_note_white);
				break;	
			default:
				
				break;
			}	
		}
		

		// When a recycled row now shows the remembered position, its checkbox is forced visible
		// and visibleHolder moves to this holder, so the mark follows the position rather than the
		// old view.
		if (visibleHolder != null && holder.position == visiblePosition) {
			holder.deleteCheckBox.setVisibility(View.VISIBLE);
			visibleHolder = holder;
		}

		return convertView;
	}

	public Object getVisibleHolder() {
		return visibleHolder;
	}

	public void setVisibleHolder(Object order) {
		this.visibleHolder = (ViewHolder) order;
	}

	private static class ViewHolder {
		TextView titleText;
		TextView contentText;
		TextView creationDate;
		CheckBox deleteCheckBox;
		RelativeLayout noteBackground;
		Drawable defaultBackground;
		int position;
	}

	/**
	 * Registers this adapter for footer clicks, loads the colour list from the current thread and
	 * marks the show-all button as selected; it needs the thread created by the three-argument
	 * constructor.
	 */
	public void initializeHeaderFooterView() {
		NotesFragment.getHeaderFooterView().setListenerToFooterView(this);
		refershNoteColorList();
		setColorHighLighted(EpubSelectionListener.VIEW_COLOR_CODE7);
	}
	
	/**
	 * Compares the argument with the six colour and underline button ids, gives the match its
	 * selected drawable and resets the other six buttons; any other value selects the sort-all
	 * button.
	 */
	private void setColorHighLighted(int viewColorCode) {
		if (R.id.hilight_color1 == viewColorCode) {
			headerFooterView.mColorButtonVoilet.setBackgroundResource(R.drawable.highlights_color1_selected);
			headerFooterView.mColorButtonBlue.setBackgroundResource(R.drawable.highlights_color2);
			headerFooterView.mColorButtonGreen.setBackgroundResource(R.drawable.highlights_color3);
			headerFooterView.mColorButtonYellow.setBackgroundResource(R.drawable.highlights_color4);
			headerFooterView.mColorButtonRed.setBackgroundResource(R.drawable.highlights_color5);
			headerFooterView.mColorButtonUnderLine.setBackgroundResource(R.drawable.underline);
			headerFooterView.mColorButtonAll.setBackgroundResource(R.drawable.sort);
		} else if (R.id.hilight_color2 == viewColorCode) {
			headerFooterView.mColorButtonBlue.setBackgroundResource(R.drawable.highlights_color2_selected);
			headerFooterView.mColorButtonVoilet.setBackgroundResource(R.drawable.highlights_color1);
			headerFooterView.mColorButtonGreen.setBackgroundResource(R.drawable.highlights_color3);
			headerFooterView.mColorButtonYellow.setBackgroundResource(R.drawable.highlights_color4);
			headerFooterView.mColorButtonRed.setBackgroundResource(R.drawable.highlights_color5);
			headerFooterView.mColorButtonUnderLine.setBackgroundResource(R.drawable.underline);
			headerFooterView.mColorButtonAll.setBackgroundResource(R.drawable.sort);
		} else if (R.id.hilight_color3 == viewColorCode) {
			headerFooterView.mColorButtonGreen.setBackgroundResource(R.drawable.highlights_color3_selected);
			headerFooterView.mColorButtonVoilet.setBackgroundResource(R.drawable.highlights_color1);
			headerFooterView.mColorButtonBlue.setBackgroundResource(R.drawable.highlights_color2);
			headerFooterView.mColorButtonYellow.setBackgroundResource(R.drawable.highlights_color4);
			headerFooterView.mColorButtonRed.setBackgroundResource(R.drawable.highlights_color5);
			headerFooterView.mColorButtonUnderLine.setBackgroundResource(R.drawable.underline);
			headerFooterView.mColorButtonAll.setBackgroundResource(R.drawable.sort);
		} else if (R.id.hilight_color4 == viewColorCode) {
			headerFooterView.mColorButtonYellow.setBackgroundResource(R.drawable.highlights_color4_selected);
			headerFooterView.mColorButtonVoilet.setBackgroundResource(R.drawable.highlights_color1);
			headerFooterView.mColorButtonBlue.setBackgroundResource(R.drawable.highlights_color2);
			headerFooterView.mColorButtonGreen.setBackgroundResource(R.drawable.highlights_color3);
			headerFooterView.mColorButtonRed.setBackgroundResource(R.drawable.highlights_color5);
			headerFooterView.mColorButtonUnderLine.setBackgroundResource(R.drawable.underline);
			headerFooterView.mColorButtonAll.setBackgroundResource(R.drawable.sort);
		} else if (R.id.hilight_color5 == viewColorCode) {
			headerFooterView.mColorButtonRed.setBackgroundResource(R.drawable.highlights_color5_selected);
			headerFooterView.mColorButtonVoilet.setBackgroundResource(R.drawable.highlights_color1);
			headerFooterView.mColorButtonBlue.setBackgroundResource(R.drawable.highlights_color2);
			headerFooterView.mColorButtonGreen.setBackgroundResource(R.drawable.highlights_color3);
			headerFooterView.mColorButtonYellow.setBackgroundResource(R.drawable.highlights_color4);
			headerFooterView.mColorButtonUnderLine.setBackgroundResource(R.drawable.underline);
			headerFooterView.mColorButtonAll.setBackgroundResource(R.drawable.sort);
		} else if (R.id.hilight_underline == viewColorCode) {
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
	public void onClick(View viewClicked) {

		// Colour branches swap the view id for the matching VIEW_COLOR_CODE constant and then fall
		// through to setColorHighLighted at the end, while the edit, cancel, delete and unknown
		// branches return early and leave the highlight as it is.
		int viewColorCode = viewClicked.getId();

		if (R.id.hilight_color1 == viewColorCode) {
			mEpubSlectionThread = new EpubSelectionThread(ncontext,mEpubSelectionHandler, 8, epubBookId);
			// The filter value is read from the clicked button's tag stored under the matching
			// VIEW_COLOR_CODE key, so each button must have that tag set, or null is passed.
			mEpubSlectionThread.filterEpubSlectionItems((String) viewClicked.getTag(EpubSelectionListener.VIEW_COLOR_CODE1));
			viewColorCode = EpubSelectionListener.VIEW_COLOR_CODE1;
		} else if (R.id.hilight_color2 == viewColorCode) {
			mEpubSlectionThread = new EpubSelectionThread(ncontext,mEpubSelectionHandler, 8, epubBookId);
			mEpubSlectionThread.filterEpubSlectionItems((String) viewClicked.getTag(EpubSelectionListener.VIEW_COLOR_CODE2));
			viewColorCode = EpubSelectionListener.VIEW_COLOR_CODE2;
		} else if (R.id.hilight_color3 == viewColorCode) {
			mEpubSlectionThread = new EpubSelectionThread(ncontext,mEpubSelectionHandler, 8, epubBookId);
			mEpubSlectionThread.filterEpubSlectionItems((String) viewClicked.getTag(EpubSelectionListener.VIEW_COLOR_CODE3));
			viewColorCode = EpubSelectionListener.VIEW_COLOR_CODE3;
		} else if (R.id.hilight_color4 == viewColorCode) {
			mEpubSlectionThread = new EpubSelectionThread(ncontext,mEpubSelectionHandler, 8, epubBookId);
			mEpubSlectionThread.filterEpubSlectionItems((String) viewClicked.getTag(EpubSelectionListener.VIEW_COLOR_CODE4));
			viewColorCode = EpubSelectionListener.VIEW_COLOR_CODE4;
		} else if (R.id.hilight_color5 == viewColorCode) {
			mEpubSlectionThread = new EpubSelectionThread(ncontext,mEpubSelectionHandler, 8, epubBookId);
			mEpubSlectionThread.filterEpubSlectionItems((String) viewClicked.getTag(EpubSelectionListener.VIEW_COLOR_CODE5));
			viewColorCode = EpubSelectionListener.VIEW_COLOR_CODE5;
		} else if (R.id.hilight_underline == viewColorCode) {
			mEpubSlectionThread = new EpubSelectionThread(ncontext,mEpubSelectionHandler, 8, epubBookId);
			mEpubSlectionThread.filterEpubSlectionItems((String) viewClicked.getTag(EpubSelectionListener.VIEW_COLOR_CODE6));
			viewColorCode = EpubSelectionListener.VIEW_COLOR_CODE6;
		} else if(R.id.hilight_color_all == viewColorCode) {
			Logger.debug(NotesAdapter.class,"COLORPICK::"+(nselection_list!=null? ""+nselection_list.size():"is Null"));
			mEpubSlectionThread = new EpubSelectionThread(ncontext,mEpubSelectionHandler, 8, epubBookId);
			mEpubSlectionThread.filterEpubSlectionItems((String) viewClicked.getTag(EpubSelectionListener.VIEW_COLOR_CODE7));
			viewColorCode = EpubSelectionListener.VIEW_COLOR_CODE7;
		}else if ((R.id.editbutton == viewColorCode || R.id.cancelbutton == viewColorCode)) {
			// Edit and cancel share one toggle: entering edit mode swaps the edit button for
			// delete and cancel, and leaving it restores the edit button and clears every note's
			// selected flag, so no selection survives into the next edit session.
			boolean actionState = headerFooterView.isEditMode;
			Button editBtn = headerFooterView.mEditbutton;
			if (!actionState){
				editBtn.setVisibility(View.INVISIBLE);
				headerFooterView.mDeleteButton.setVisibility(View.VISIBLE);
				headerFooterView.mCancel.setVisibility(View.VISIBLE);
				headerFooterView.isEditMode = true;
				notifyDataSetChanged();		
				awsButtonEvents("noteEditClick",viewClicked);
			} else {
				editBtn.setVisibility(View.VISIBLE);
				headerFooterView.mDeleteButton.setVisibility(View.INVISIBLE);
				headerFooterView.mCancel.setVisibility(View.INVISIBLE);
				headerFooterView.isEditMode = false;
				 Log.e("EPubSelectionThread", " EPubSelectionThread cancel button clicked count="+nselection_list.size());

				for (int i = 0; i < nselection_list.size(); i++) {
					nselection_list.get(i).setSelected(false);
			        Log.e("EPubSelectionThread", " EPubSelectionThread cancel it.");
				}
				notifyDataSetChanged();
				awsButtonEvents("noteCancelClick",viewClicked);
			}
			return;

		}  else if(R.id.deletebutton == viewColorCode){
			// Deletion is handed to a new thread object with kind 12 and type 2, and then the
			// still-selected items in the list are counted for the delete statistic.
			mEpubSlectionThread = new EpubSelectionThread(ncontext,mEpubSelectionHandler, 12, epubBookId);
			mEpubSlectionThread.removeEpubSelection(nselection_list, 2);
			int deleteCount = 0;
			for (int i = 0; i < nselection_list.size(); i++) {
				if(nselection_list.get(i).getSelected()){
					deleteCount+=1;
				}

			}
			NotebookActivity.createAnnotationDeleteStatEvent("noteDelete", deleteCount);
			return;
		} else {
			return;
		}

		setColorHighLighted(viewColorCode);
	}


	/**
	 * Sends one "Reader" click event and, for enhanced books, an "enhancedReader" event first; any
	 * exception, including a null manager or analytics object, is swallowed, so analytics never
	 * interrupts the UI action.
	 */
	private void awsButtonEvents(String eventLabel,View viewClicked) {
		HashMap<String, String> atrribs = new HashMap<String, String>();
		try {
			if (manager.isEnhancedBook()) {
				awsreaderanalytics.clickEvents("enhancedReader", eventLabel,viewClicked, atrribs);
			}
			awsreaderanalytics.clickEvents("Reader", eventLabel, viewClicked,atrribs);
		} catch (Exception e) {
		}
	}

	/**
	 * Same reporting pattern as awsButtonEvents, under the fixed label "noteColorSelect" with the
	 * colour type passed as the "typeOfColor" attribute.
	 */
	private void awsColorevents(String colorType,View viewClicked) {
		HashMap<String, String> atrribs = new HashMap<String, String>();
		atrribs.put("typeOfColor", colorType);
		try {
			if (manager.isEnhancedBook()) {
				awsreaderanalytics.clickEvents("enhancedReader", "noteColorSelect",viewClicked, atrribs);
			}
			awsreaderanalytics.clickEvents("Reader", "noteColorSelect", viewClicked,atrribs);
		} catch (Exception e) {
		}
	}


	/**
	 * Each refresh method pulls a different result list from the current thread object, updates
	 * the edit button's enabled state and redraws the rows.
	 */
	public void refershNoteColorList() {
		nselection_list= mEpubSlectionThread.getEpubSlectionColorList();
		enableDisableEditButton();
		notifyDataSetChanged();		
	}

	public void refreshNoteList() {
		nselection_list = mEpubSlectionThread.getEpubSlectionList();
		Logger.debug(NotesAdapter.class,"refreshNoteList::"+(nselection_list!=null? ""+nselection_list.size():"is null"));
		enableDisableEditButton();
		notifyDataSetChanged();
	}

	public void refreshNotesSearchList() {
		nselection_list = mEpubSlectionThread.getEpubSlectionSearchList();
		Logger.debug(NotesAdapter.class,"refreshNoteList::"+(nselection_list!=null? ""+nselection_list.size():"is Null"));
		enableDisableEditButton();
		notifyDataSetChanged();
	}

	/**
	 * An active colour filter takes priority: the search then runs on the thread's current colour
	 * code and ignores searchText, and the matching button is highlighted. Without a colour
	 * filter, a non-null searchText is searched and show-all is highlighted.
	 */
	public void searchNotes(String searchText) {
		if (EpubSelectionThread.getCurrentColorCode() != null) {
			mEpubSlectionThread = new EpubSelectionThread(ncontext, mEpubSelectionHandler, 8, epubBookId);
			mEpubSlectionThread.searchEpubSlectionItem(2, EpubSelectionThread.getCurrentColorCode());
			notifyDataSetChanged();
			// For example, a current code of "underline" gives findColor 6, which gives
			// VIEW_COLOR_CODE6, and that is passed to setColorHighLighted.
			hightLightColor(findColor(EpubSelectionThread.getCurrentColorCode()));
		} else {
			if (null != searchText) {
				mEpubSlectionThread = new EpubSelectionThread(ncontext, mEpubSelectionHandler, 10, epubBookId);
				mEpubSlectionThread.searchEpubSlectionItem(2, searchText);
				notifyDataSetChanged();
			}
			setColorHighLighted(EpubSelectionListener.VIEW_COLOR_CODE7);
		}

	}
	/**
	 * Matches the colour string without regard to case, so upper- and lower-case hex both map to
	 * the same index. The argument must be non-null, because a method is called on it, and an
	 * unmatched value returns 0.
	 */
	private int findColor(String string) {
		if(string.equalsIgnoreCase("#dfbdf9")){
			return 1;
		}else if(string.equalsIgnoreCase("#78b4f3")){
			return 2;
		}else if(string.equalsIgnoreCase("#91ec88")){			
			return 3;
		}else if(string.equalsIgnoreCase("#ffff55")){
			return 4;
		}else if(string.equalsIgnoreCase("#ff5b3b")){
			return 5;
		}else if(string.equalsIgnoreCase("underline")){
			return 6;
		}
		return 0;
	}
	
	/**
	 * Turns a findColor index into the VIEW_COLOR_CODE used by setColorHighLighted, so 1 through 6
	 * give CODE1 through CODE6 and 0 or any other value gives CODE7.
	 */
	private void hightLightColor(int colorCode) {
		int colorClicked=EpubSelectionListener.VIEW_COLOR_CODE7;
		switch(colorCode){
			case 1:
				colorClicked=EpubSelectionListener.VIEW_COLOR_CODE1;
				break;
			case 2:
				colorClicked=EpubSelectionListener.VIEW_COLOR_CODE2;
				break;
			case 3:
				colorClicked=EpubSelectionListener.VIEW_COLOR_CODE3;
				break;
			case 4:
				colorClicked=EpubSelectionListener.VIEW_COLOR_CODE4;
				break;
			case 5:
				colorClicked=EpubSelectionListener.VIEW_COLOR_CODE5;
				break;
			case 6:
				colorClicked=EpubSelectionListener.VIEW_COLOR_CODE6;
				break;
			default:
				colorClicked=EpubSelectionListener.VIEW_COLOR_CODE7;
				break;
				
		}
		
		setColorHighLighted(colorClicked);
	}

	private void enableDisableEditButton(){
		// Editing is only offered when there is at least one note; a null or empty list disables
		// the edit button.
		if(nselection_list!=null && nselection_list.size()>0){
			headerFooterView.mEditbutton.setEnabled(true);
		}else{
			headerFooterView.mEditbutton.setEnabled(false);
		}

	}

	//Change the time stamp date to formated date
	private String changeTimeStampToDate(String selectionCreationDate) {

		SimpleDateFormat formatter;
		// The stored value is expected to be epoch milliseconds, and the output pattern is
		// month-day-year in the device's default time zone.
		formatter = new SimpleDateFormat("MM-dd-yyyy");
		Long timestamp_long = null;
		try {
			// A null or non-numeric value makes parseLong throw, and the exception is caught, so
			// timestamp_long stays null.
			timestamp_long = Long.parseLong(selectionCreationDate);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (null != timestamp_long) {
			Date date = new Date(timestamp_long);
			return formatter.format(date);
		} else {
			// Unparseable input shows today's date instead of failing the row bind.
			Date date = new Date();
			return formatter.format(date);
		}
	}
	
}
