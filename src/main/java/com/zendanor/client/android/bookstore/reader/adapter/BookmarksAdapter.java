/*
 * Backs a bookmarks ListView for one book. The three-argument constructor starts a background
 * EpubSelectionThread to load the bookmarks, and refreshBookmarkList or refreshBookmarksSearchList
 * later copies that thread's list in, updates the edit button and redraws the rows. getView fills
 * each row with a chapter title from the shared EPUBManager (or the stored display title), a
 * formatted creation date and a selection checkbox shown only in edit mode. onClick is registered
 * on the shared header/footer view through initializeHeaderFooterView; it switches edit mode and
 * sends selected bookmarks to the thread for removal.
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
import android.widget.TextView;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.BookmarksFragment;
import com.zendanor.client.android.bookstore.reader.activity.EpubSelectionHandler;
import com.zendanor.client.android.bookstore.reader.activity.EpubSelectionThread;
import com.zendanor.client.android.bookstore.reader.activity.NotebookActivity;
import com.zendanor.client.android.bookstore.reader.activity.TabHeaderFooterView;
import com.zendanor.client.android.bookstore.reader.awsanalytics.AppnameReaderAnalytics;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.epub.vo.EPub;
import com.zendanor.epub.vo.TOCItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class BookmarksAdapter extends BaseAdapter implements View.OnClickListener
{
	    /**
	     * Null until a refresh method runs; getCount reports 0 in the meantime.
	     */
	    public List<EpubSelectionItem> bookmark_list;
		private final Context context;
		private ViewHolder holder;
		private AlphaAnimation appear;
		ViewHolder visibleHolder;
		private ListView list;
	    public EPUBManager manager;
	    public EPub book;
	    String bookId;
	    TabHeaderFooterView headerFooterView;
	    private EpubSelectionHandler mEpubSelectionHandler;
	    private EpubSelectionThread mEpubSlectionThread;
	    public AppnameReaderAnalytics awsreaderanalytics;
		/**
		 * Sets only the context and list; methods that use manager, headerFooterView or the
		 * selection thread need the other constructor.
		 */
		public BookmarksAdapter(Context context,ListView notelist)
		{
			this.context = context;
			this.list = notelist;
		}
		
		public BookmarksAdapter(Context context, String BookId, AppnameReaderAnalytics AWS)
		{
			this.context = context;
			mEpubSelectionHandler = new EpubSelectionHandler(this,context);
			this.bookId	= BookId;
			this.awsreaderanalytics = AWS;
			
			// Edit mode, the edit/delete/cancel buttons and the edit-button enabling all go
			// through this header/footer view.
			headerFooterView=BookmarksFragment.getHeaderFooterView();
			if(manager == null)
			{
				// Takes the singleton manager and its current book; getView later uses the manager
				// to resolve chapter titles.
				manager = EPUBManager.getInstance();
				book = manager.getEPub();
			}
			
			// Must come after the handler is created, since the thread is built with it.
			SetBookmarkList();
		}
		
		private void SetBookmarkList()
		{
			// 5: request type for loading the bookmark list
			mEpubSlectionThread = new EpubSelectionThread(context,mEpubSelectionHandler, 5,
															bookId);
			mEpubSlectionThread.start();
		}
		
		
		/**
		 * Always logs the click under "Reader", and also under "enhancedReader" when the book is
		 * enhanced. Any exception is discarded so the button handling still completes.
		 */
		private void awsButtonEvents(String TabName,View v) {
			HashMap<String , String> eventAction = new HashMap<String, String>();
			try {
				if (manager.isEnhancedBook()) {
					awsreaderanalytics.clickEvents("enhancedReader", TabName,v, eventAction);
				}
				awsreaderanalytics.clickEvents("Reader", TabName,v, eventAction);
			} catch (Exception e) {
				
			}
		}
		
		/**
		 * Reads the string as epoch milliseconds and formats it as month-day-year. A null or
		 * non-numeric value makes parseLong throw, leaving timestamp null, so today's date is
		 * shown instead.
		 */
		private String changeTimeStampToDate(String timestampstring) {
			SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy");
			Long timestamp = null;
			try {
				timestamp = Long.parseLong(timestampstring);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (timestamp != null)
				return formatter.format(new Date(timestamp));
			else
				return formatter.format(new Date());
		}
		
		/**
		 * Edit is enabled only for a non-empty list; a null or empty list disables it.
		 */
		private void enableDisableEditButton()
		{
			if(bookmark_list != null && bookmark_list.size() > 0)
			{
				headerFooterView.mEditbutton.setEnabled(true);
			}
			else
			{
				headerFooterView.mEditbutton.setEnabled(false);
			}
		}
	  
		public int getCount() 
		{
			if(bookmark_list != null)
	    		return bookmark_list.size();
	    	return 0;
		}

		/**
		 * Does no null check; with a null list getCount returns 0, so the ListView has no position
		 * to ask for.
		 */
		public Object getItem(int position) 
		{	
			EpubSelectionItem tocItem = bookmark_list.get(position);
			Logger.debug(BookmarksAdapter.class,"The item is " + (tocItem == null));
			
			return tocItem; 
		}

		public Object getVisibleHolder()
		{
			return visibleHolder;
		}
		
		public void initializeHeaderFooterView()
		{
			
			BookmarksFragment.getHeaderFooterView().setListenerToFooterView(this);
		}
		
		

		public long getItemId(int position)
		{	
	    	// Just return the position
			return position; 
		}
		
		/**
		 * Rows are recycled. The inflate branch builds the ViewHolder and stores it as the view's
		 * tag, and the else branch reads it back. Either way the holder field points at the
		 * current row's holder afterwards.
		 */
		public View getView(int position, final View convertView, final ViewGroup parent) 
		{	
			View layoutView = convertView;
			
	    	if (layoutView == null) 
	    	{
	    		// Get new View from Resources
	    		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    		layoutView = inflater.inflate(R.layout.tab_bookmarkrow, parent, false);
	    		// The font and the fade-in animation are created only when a new row is inflated,
	    		// not when a row is reused.
	    		Typeface typeface = Typeface.createFromAsset(context.getAssets(),"fonts/roboto_medium.ttf");
				appear = new AlphaAnimation((float) 0.3, (float) 1.0);
		    	appear.setDuration(1300);
		    	appear.setFillAfter(true);	    		
	    		holder = new ViewHolder();
	    		
	    		// Set up the title view
	    		holder.title = (TextView)layoutView.findViewById(R.id.B_title);
	    		holder.title.setAnimation(appear);
	    		holder.title.setTypeface(typeface);
	    		
	    		holder.creationDate = (TextView)layoutView.findViewById(R.id.B_creationdate);
	    		holder.creationDate.setAnimation(appear);
	    		// Just set current position
	    		holder.position = position;
	    		
	    		holder.deleteCheckBox = (CheckBox)layoutView.findViewById(R.id.B_delete);
	    		   
	    			    		
	    		// Assign our view holder to the layoutView
	    		layoutView.setTag(holder);
	    		
	    		// Set a tag for our delete checkbox
	    		holder.deleteCheckBox.setTag(holder);
	    	}
	    	else
	    	{
	    		holder = (ViewHolder) layoutView.getTag();
	    		
	    	}
	    	
	    	headerFooterView.BookmarkCheck(true);
	    	// Visibility is set on every call because a recycled row may still carry the previous
	    	// edit-mode state.
	    	if(headerFooterView.isEditMode)
			{
				holder.deleteCheckBox.setVisibility(View.VISIBLE);
			}
	    	else
	    	{
	    		holder.deleteCheckBox.setVisibility(View.INVISIBLE);
	    	}
			final EpubSelectionItem selectionItem = bookmark_list.get(position);
			
			// The drawable follows the item's selected flag, not the CheckBox's own checked state,
			// so a recycled row always shows its current item.
			if(selectionItem.getSelected())
			{
				holder.deleteCheckBox.setButtonDrawable(R.drawable.bookselect);
			}
			else
			{
				holder.deleteCheckBox.setButtonDrawable(R.drawable.bookdeselect);	
			}
			
			// The listener is rebound on each call so it toggles the item now shown in this row.
			// The redraw then swaps the drawable.
			holder.deleteCheckBox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					selectionItem.setSelected(selectionItem.getSelected() ? false : true);
					BookmarksAdapter.this.notifyDataSetChanged();
			    }
			});
			
			String opfid = selectionItem.getOpfId();
			TOCItem tocItem = manager.getTocItemFromOpfid(opfid);
			// When the item's opf id matches no table-of-contents entry, the bookmark's own
			// display title is shown instead.
			if(tocItem == null)
			{
				holder.title.setText(selectionItem.getSelectionDisplayTitle());
			}
			else
			{
				holder.title.setText(tocItem.getTitle());
			}
			holder.creationDate.setText(changeTimeStampToDate(selectionItem.getSelectionCreationDate()));
	    	return layoutView;
		}
		private static class ViewHolder 
		{
			TextView title;
			TextView creationDate;
			CheckBox deleteCheckBox;
			int position;
		}
		
		public void setVisibleHolder(Object visibleHolder)
		{
			this.visibleHolder = (ViewHolder)visibleHolder;
		}

		/**
		 * The edit and cancel buttons share one toggle. Entering edit mode shows delete and cancel
		 * and hides edit. Leaving edit mode does the reverse and clears every item's selection, so
		 * no selection carries into the next edit session.
		 */
		public void onClick(View v) {

			if (v.getId() == R.id.editbutton || v.getId() == R.id.cancelbutton) {
				if (!headerFooterView.isEditMode) {
					headerFooterView.mEditbutton.setVisibility(View.INVISIBLE);
					headerFooterView.mDeleteButton.setVisibility(View.VISIBLE);
					headerFooterView.mCancel.setVisibility(View.VISIBLE);
					headerFooterView.isEditMode = true;
					notifyDataSetChanged();
					awsButtonEvents("bookmarkEditClick", v);
				} else {
					headerFooterView.mEditbutton.setVisibility(View.VISIBLE);
					headerFooterView.mDeleteButton.setVisibility(View.INVISIBLE);
					headerFooterView.mCancel.setVisibility(View.INVISIBLE);
					awsButtonEvents("bookmarkCancelClick", v);
					headerFooterView.isEditMode = false;

					for (int index = 0; index < bookmark_list.size(); index++)
						bookmark_list.get(index).setSelected(false);

					notifyDataSetChanged();
				}
			} 
			else if (v.getId() == R.id.deletebutton) 
			{
				// 13: request type for removing selections, 3: bookmark list
				mEpubSlectionThread = new EpubSelectionThread(context,
						mEpubSelectionHandler,
						13, bookId);
				// Builds a new thread for the removal request and passes it the whole list; it
				// does not call start() on this thread.
				mEpubSlectionThread.removeEpubSelection(bookmark_list, 3);
				int deletedNoteCount = 0;
				// Counts the items still marked selected and reports that number as the bookmark
				// delete stat.
				for (int index = 0; index < bookmark_list.size(); index++)
				{
					if (bookmark_list.get(index).getSelected())
						deletedNoteCount++;
				}
				NotebookActivity.createAnnotationDeleteStatEvent("bookmarkDelete", deletedNoteCount);

			}
		}
		
		public void refreshBookmarkList()
		{
			Logger.debug(BookmarksAdapter.class, "refreshBookmarkList::" + (bookmark_list != null ? "" + bookmark_list.size() : "is null"));
			// Replaces the list with the thread's loaded result, so the thread must have finished
			// loading before this is called.
			bookmark_list = mEpubSlectionThread.getEpubSlectionList();
			enableDisableEditButton();
			notifyDataSetChanged();
			
		}
		
		public void refreshBookmarksSearchList()
		{
			// Shows the thread's search results in place of the full list. The edit button then
			// follows the size of the result list.
			bookmark_list = mEpubSlectionThread.getEpubSlectionSearchList();
			enableDisableEditButton();
			notifyDataSetChanged();
		}
		
		public void setList(ListView list)
		{
			this.list = list;
		}
		
	}
