/*
 * Feeds a ListView with one book's highlights and handles the buttons of the shared
 * TabHeaderFooterView. Loading, color filtering, searching and deleting each go through a new
 * EpubSelectionThread that is given an EpubSelectionHandler holding this adapter. The refresh
 * methods then read the latest thread's result into hselection_list and redraw. Edit mode lives in
 * the header/footer view's isEditMode flag: getView reads it to show or hide row checkboxes, and
 * onClick toggles it. getView, onClick and the refresh methods use state that only the
 * three-argument constructor sets up.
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
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.EpubSelectionHandler;
import com.zendanor.client.android.bookstore.reader.activity.EpubSelectionListener;
import com.zendanor.client.android.bookstore.reader.activity.EpubSelectionThread;
import com.zendanor.client.android.bookstore.reader.activity.HighlightActivity;
import com.zendanor.client.android.bookstore.reader.activity.HighlightsFragment;
import com.zendanor.client.android.bookstore.reader.activity.NotebookActivity;
import com.zendanor.client.android.bookstore.reader.activity.TabHeaderFooterView;
import com.zendanor.client.android.bookstore.reader.awsanalytics.AppnameReaderAnalytics;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.epub.vo.EPub;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class HighlightAdapter extends BaseAdapter implements View.OnClickListener, TextWatcher {

	private final Context hcontext;
	/**
	 * Replaced on every load, filter, search and delete, so the refresh methods always read from
	 * whichever thread was created last.
	 */
	private EpubSelectionThread mEpubSlectionThread;
	private ServiceClient mEpubDBController;
	/**
	 * hselection_list backs every row and stays null until the first refresh assigns it.
	 */
	public List<EpubSelectionItem> hselection_list,checkedlist;
	private AlphaAnimation appear ;
	private ListView list;
	public EPUBManager manager;
	public EPub book;
	public AppnameReaderAnalytics awsreaderanalytics;
	/**
	 * Shared with HighlightsFragment; its isEditMode flag and its edit, delete and cancel buttons
	 * are read and changed directly here.
	 */
	TabHeaderFooterView headerFooterView;
	String bookId; 
	public HighlightActivity H_activity;
	private ViewHolder holder;
	/**
	 * Row whose checkbox is kept visible outside edit mode. It is matched by list position, not by
	 * view, so it survives row recycling.
	 */
	ViewHolder visibleHolder;
	
	private EpubSelectionHandler mEpubSelectionHandler ;
	
	
	/**
	 * Sets only the context and list; it starts no load and leaves the header/footer view and the
	 * handler null.
	 */
	public HighlightAdapter(final Context context , final ListView list){
    	
    	this.hcontext = context;
    	this.list = list;
    }

	/**
	 * The handler must be built before setHighlightList, because the load thread is given it.
	 * manager is always null at this point, so the EPUBManager singleton and its EPub are always
	 * fetched.
	 */
	public HighlightAdapter(final Context context,final String Bookid, final AppnameReaderAnalytics awsreaderanalytics){
    	this.hcontext = context;
    	this.bookId = Bookid;
    	this.awsreaderanalytics=awsreaderanalytics;
    	/*
    	 * Get the Header footer View from Highlights Fragment
    	 */
    	headerFooterView = HighlightsFragment.getHeaderFooterView();
    	
    	//Get the EPUB Manager instance
    	if(manager==null){
     	   manager = EPUBManager.getInstance();
     	   book = manager.getEPub();
        } 
    	mEpubSelectionHandler = new EpubSelectionHandler(this, context);
    	setHighlightList();
    	
    }
	
	/******Implementation of BaseAdapter class method****/
	/**
	 * @method getItem
	 * @description This method is used to retrieve the object at the particular position
	 * @param position
	 * @return object at the position selected
	 */
	@Override
	public Object getItem(int position) {
				// Null before the first load; after that, an out-of-range position throws from
				// List.get.
				if(hselection_list!=null){
		           return hselection_list.get(position);
				}
		           else { return null; }
	}
	
	/**
	 * @method getCount
	 * @description This method is used to retrieve the number of data in current visible list
	 * @param none
	 * @return Total number of items 
	 */
	
	@Override
	public int getCount() {
		// Reports zero for a null or empty list, so the ListView asks for no rows until data
		// arrives.
		if((hselection_list!=null)&&(hselection_list.size()>0))
        {return  hselection_list.size();}
        else { 	return 0;}
	}

	/**
	 * @method getItemId
	 * @description This method is used to retrieve the unique ID of the particular item selected
	 * @param position
	 * @return unique ID
	 */
	@Override
	public long getItemId(int position) {
		// The position doubles as the ID, so IDs shift whenever the list is reloaded or filtered.
		return position;
	}

	/**
	 * @method getView
	 * @description This method is used to retrieve the customized View 
	 * @param position , convertView , parent
	 * @return row View for each item in ListView
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		
		final EpubSelectionItem selectionItem;
		// Runs only for a new row. It loads the font from assets and builds one 1300 ms fade from
		// 0.3 to 1.0 alpha that the row's title, date, image and chapter views share.
		if (convertView == null) {
		LayoutInflater inflater = ((LayoutInflater) hcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		convertView = inflater.inflate(R.layout.tab_hiliterow, parent,false);
		Typeface face= Typeface.createFromAsset(hcontext.getAssets(),"fonts/roboto_medium.ttf");
		appear = new AlphaAnimation(0.3f, 1.0f);
			appear.setDuration(1300);
			appear.setFillAfter(true);
		
		holder=new ViewHolder();
		holder.title = (TextView) convertView.findViewById(R.id.H_title);
		holder.title.setAnimation(appear);
		holder.title.setTypeface(face);
		
		holder.creationDate = (TextView) convertView.findViewById(R.id.H_creationdate);
		holder.creationDate.setAnimation(appear);
		holder.creationDate.setTypeface(face);
		
		holder.image = (ImageView)convertView.findViewById(R.id.hlist_image);
		holder.image.setAnimation(appear);
		
		holder.chapter = (TextView) convertView.findViewById(R.id.H_chapter);
		holder.chapter.setAnimation(appear);
		holder.position = position;
		holder.deleteCheck = (CheckBox) convertView.findViewById(R.id.H_delete);
		convertView.setTag(holder);
		// The checkbox also carries the holder, so code holding only the checkbox can reach its
		// row.
		holder.deleteCheck.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
			}
		headerFooterView.BookmarkCheck(false);
		// INVISIBLE rather than GONE keeps the checkbox's space, so row layout does not jump when
		// edit mode toggles.
		if(headerFooterView.isEditMode){ 
			holder.deleteCheck.setVisibility(View.VISIBLE);
		}else{
			holder.deleteCheck.setVisibility(View.INVISIBLE);
			
		}
		// getCount is nonzero only when hselection_list is non-null, so the ListView requests only
		// positions inside it.
		selectionItem = hselection_list.get(position);
		// The selected state is drawn with custom drawables, not the CheckBox's own checked state.
		if(selectionItem.getSelected()){
			holder.deleteCheck.setButtonDrawable(R.drawable.bookselect);
		
		}
		else{
			holder.deleteCheck.setButtonDrawable(R.drawable.bookdeselect);
		
		}
		// A new listener on each bind captures this position's item, so a recycled checkbox
		// toggles the item it now shows. The redraw then swaps the drawable.
		holder.deleteCheck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectionItem.setSelected(!selectionItem.getSelected());
				notifyDataSetChanged();
			}
		});
		
		// Only selection type 1 gets a color swatch; other types leave the image background as it
		// was.
		if(selectionItem.getSelectionType()==1){
			//check for color and set image color
			switch(findColor(selectionItem.getSelectionColor())){
			case 1:
				holder.image.setBackgroundResource(R.drawable.tab_highlight_violet);
			break;
			case 2:
				holder.image.setBackgroundResource(R.drawable.tab_highlight_blue);
			break;
			case 3:
				holder.image.setBackgroundResource(R.drawable.tab_highlight_green);
			break;
			case 4:
				holder.image.setBackgroundResource(R.drawable.tab_highlight_yellow);
			break;
			case 5:
				holder.image.setBackgroundResource(R.drawable.tab_highlight_red);
			break;
			case 6:
				holder.image.setBackgroundResource(R.drawable.underline);
			default:
			break;
			}
		}
		selectionItem.getOpfId();
		holder.title.setText(selectionItem.getSelectionDisplayText());
		// The stored string is epoch milliseconds, shown as MM-dd-yyyy.
		holder.creationDate.setText(changeTimeStampToDate(selectionItem.getSelectionCreationDate()));
		holder.chapter.setText(selectionItem.getSelectionDisplayTitle());
		// When this row now shows the remembered position, its checkbox is forced visible even
		// outside edit mode, and visibleHolder is moved to this holder.
		int visiblePosition = (visibleHolder!= null) ? visibleHolder.position : -1;
		holder.position = position;
		if((visibleHolder!= null)&&(holder.position ==visiblePosition)){
			holder.deleteCheck.setVisibility(View.VISIBLE);
			visibleHolder= holder;
		
	}
		
		return convertView;
	}
	
	/*********CheckBox Visibility and Delete Action method****************/
	
	
	public Object getVisibleHolder() {
		return visibleHolder;
	}
	
	/**
	 * The cast throws for anything other than a ViewHolder or null. Since ViewHolder is private,
	 * callers can only pass back what getVisibleHolder returned.
	 */
	public void setVisibleHolder(Object visibleHolder) {
		this.visibleHolder = (ViewHolder)visibleHolder;
	}
	
	/**
	 * Caches a row's views. position is the list index the row was last bound to.
	 */
	private static class ViewHolder{
		TextView title;
		TextView creationDate,chapter;
		int position;
		CheckBox deleteCheck;
		ImageView image;
		
		}
	
	/**
	 * Uses the default locale and time zone. A null or non-numeric string makes parseLong throw:
	 * the trace is printed and today's date is returned instead.
	 */
	private String changeTimeStampToDate(String timeStamp){ 
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy");
		Long timeStampLong = null;
		try{
			timeStampLong = Long.parseLong(timeStamp);
		} catch(Exception exception){exception.printStackTrace();}
		if(timeStampLong != null){
			return simpleDateFormat.format(new Date(timeStampLong));
		}
		return simpleDateFormat.format(new Date()); // if everything fails return current time 
	}

	
	@Override
	public void onClick(View v) {
		int id= v.getId();
		// Each color button starts a filter with the same mode 2. The color string comes from the
		// view's tag under that button's key, so the tag must be a String or the cast throws.
		if(R.id.hilight_color1==id){
			mEpubSlectionThread = new EpubSelectionThread(hcontext, mEpubSelectionHandler, 2,bookId);
			mEpubSlectionThread.filterEpubSlectionItems((String)v.getTag(EpubSelectionListener.VIEW_COLOR_CODE1));
		}else if(R.id.hilight_color2==id){
			mEpubSlectionThread = new EpubSelectionThread(hcontext, mEpubSelectionHandler, 2,bookId);
			mEpubSlectionThread.filterEpubSlectionItems((String)v.getTag(EpubSelectionListener.VIEW_COLOR_CODE2));
		
		}
		else if(R.id.hilight_color3==id){
			mEpubSlectionThread = new EpubSelectionThread(hcontext, mEpubSelectionHandler, 2,bookId);
			mEpubSlectionThread.filterEpubSlectionItems((String)v.getTag(EpubSelectionListener.VIEW_COLOR_CODE3));
		}
		else if(R.id.hilight_color4==id){
			mEpubSlectionThread = new EpubSelectionThread(hcontext, mEpubSelectionHandler, 2,bookId);
			mEpubSlectionThread.filterEpubSlectionItems((String)v.getTag(EpubSelectionListener.VIEW_COLOR_CODE4));
		}
		else if(R.id.hilight_color5==id){
			mEpubSlectionThread = new EpubSelectionThread(hcontext, mEpubSelectionHandler, 2,bookId);
			mEpubSlectionThread.filterEpubSlectionItems((String)v.getTag(EpubSelectionListener.VIEW_COLOR_CODE5));
		}
		else if(R.id.hilight_underline==id){
			mEpubSlectionThread = new EpubSelectionThread(hcontext, mEpubSelectionHandler, 2,bookId);
			mEpubSlectionThread.filterEpubSlectionItems((String)v.getTag(EpubSelectionListener.VIEW_COLOR_CODE6));
		}
		else if(R.id.hilight_color_all==id){
			mEpubSlectionThread = new EpubSelectionThread(hcontext, mEpubSelectionHandler, 2,bookId);
			mEpubSlectionThread.filterEpubSlectionItems((String)v.getTag(EpubSelectionListener.VIEW_COLOR_CODE7));
		}
		
		else if(R.id.editbutton==id||R.id.cancelbutton==id){
			boolean isEdit = headerFooterView.isEditMode;
			Button editButton= headerFooterView.mEditbutton;
			// Entering edit mode returns early after its own redraw and analytics event, skipping
			// the redraw at the end of the branch.
			if(!isEdit){
					editButton.setVisibility(View.INVISIBLE);
					headerFooterView.mDeleteButton.setVisibility(View.VISIBLE);
					headerFooterView.mCancel.setVisibility(View.VISIBLE);
					headerFooterView.isEditMode=true;
					notifyDataSetChanged();
					awsButtonEvents("highlightEditClick",v);
					return;
			}else{
				editButton.setVisibility(View.VISIBLE);
				headerFooterView.mDeleteButton.setVisibility(View.INVISIBLE);
				headerFooterView.mCancel.setVisibility(View.INVISIBLE);
				headerFooterView.isEditMode=false;
				awsButtonEvents("highlightCancelClick",v);
				for(int selectAllFlag =0;selectAllFlag<hselection_list.size();selectAllFlag++){
					hselection_list.get(selectAllFlag).setSelected(false);
				}
			}
			notifyDataSetChanged();
		}else if(R.id.deletebutton==id){
			
			// Mode 3 with the whole list and type 1. The count of items flagged selected is then
			// sent as the delete statistic.
			mEpubSlectionThread = new EpubSelectionThread(hcontext, mEpubSelectionHandler, 3,bookId);
			mEpubSlectionThread.removeEpubSelection(hselection_list, 1);
			int count=0;
			for(int flagForCount=0;flagForCount<hselection_list.size();flagForCount++){
				if(hselection_list.get(flagForCount).getSelected()==true){
					count++;
				}
				
			}
			NotebookActivity.createAnnotationDeleteStatEvent("highlightDelete",count);
			notifyDataSetChanged();
			
		}	

	}
	/**
	 * Registers this adapter as the footer's listener; onClick gets the footer buttons only after
	 * this is called.
	 */
	public void initializeHeaderFooterView() {
		HighlightsFragment.getHeaderFooterView().setListenerToFooterView(this);
	}
	/**
	 * The TextWatcher callbacks are empty, so text changes have no effect here.
	 */
	@Override
	public void afterTextChanged(Editable arg0) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		
	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		
	}
	/**
	 * Takes the thread's full list and enables the edit button only when that list has at least
	 * one item.
	 */
	public void refreshHighlightList(){
		hselection_list = mEpubSlectionThread.getEpubSlectionList();
		
		Logger.debug(HighlightAdapter.class,"refreshHighlightList::" +((hselection_list!=null)?""+hselection_list.size():"is Null"));
		enableDisableEditButton();
		notifyDataSetChanged();
	}
	
	/**
	 * Same steps as refreshHighlightList, but takes the thread's search results.
	 */
	public void refreshHighlightSearchList()
	{		
		hselection_list = mEpubSlectionThread.getEpubSlectionSearchList();
		
		Logger.debug(HighlightAdapter.class,"refreshHighlightList::" +((hselection_list!=null)?""+hselection_list.size():"is Null"));
		enableDisableEditButton();
		notifyDataSetChanged();
		
	}
	/**
	 * Same steps again, using the thread's color-filtered list.
	 */
	public void refreshHighlightColorList(){
		hselection_list = mEpubSlectionThread.getEpubSlectionColorList();
		
		Logger.debug(HighlightAdapter.class,"refreshHighlightList::" +((hselection_list!=null)?""+hselection_list.size():"is Null"));
		enableDisableEditButton();
		notifyDataSetChanged();
	}
	/**
	 * A null search string starts no thread and only redraws the current list.
	 */
	public void searchHighlights(String searchString) {
		if(searchString!=null){
		mEpubSlectionThread = new EpubSelectionThread(hcontext, mEpubSelectionHandler, 9,bookId);
		mEpubSlectionThread.searchEpubSlectionItem(1, searchString);
		}
		notifyDataSetChanged();
		
	}
	/**
	 * Mode 0 and start() run the first load. Unlike the filter, search and delete paths, this one
	 * starts the thread itself.
	 */
	private void setHighlightList(){
		
		mEpubSlectionThread = new EpubSelectionThread(hcontext, mEpubSelectionHandler, 0,bookId);
		mEpubSlectionThread.start();
	}
	
	private void enableDisableEditButton(){
		if(hselection_list!=null && hselection_list.size()>0)
			headerFooterView.mEditbutton.setEnabled(true);
			else
				headerFooterView.mEditbutton.setEnabled(false);
	}

	/**
	 * Matching ignores case. Null counts as 1, the same as the first color. Any unlisted string
	 * gives 0, which getView ignores.
	 */
	private int findColor(String color){
		if(color==null){
			return 1;
		}
		if(color.equalsIgnoreCase("#dfbdf9")){
			return 1;
		}else if(color.equalsIgnoreCase("#78b4f3")){
			return 2;
		}else if(color.equalsIgnoreCase("#91ec88")){
			return 3;
		}else if(color.equalsIgnoreCase("#ffff55")){
			return 4;
		}else if(color.equalsIgnoreCase("#ff5b3b")){
			return 5;
		}else if(color.equalsIgnoreCase("underline")){
			return 6;
		}else{
			return 0;
		}
	}
	/**
	 * Always sends the event under "Reader", and also under "enhancedReader" for enhanced books.
	 * Any exception is swallowed, so an analytics failure never reaches the click handling.
	 */
	private void awsButtonEvents(String eventname,View v){
		HashMap<String, String> myMap =new HashMap<String, String>();
		
		
		try{
			if(manager.isEnhancedBook()){
				awsreaderanalytics.clickEvents("enhancedReader",eventname, v,myMap);
			}
			awsreaderanalytics.clickEvents("Reader",eventname, v,myMap);
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Same shape as awsButtonEvents, with a fixed event name and the color passed as typeOfColor.
	 */
	private void awsColorevents(String color,View v){
		HashMap<String, String> myMap =new HashMap<String, String>();
		myMap.put("typeOfColor", color);
		
		
		try{
			if(manager.isEnhancedBook()){
				awsreaderanalytics.clickEvents("enhancedReader","highlightColorSelect", v,myMap);
			}
			awsreaderanalytics.clickEvents("Reader","highlightColorSelect", v,myMap);
		}catch(Exception e){
			
		}
	}
}
