/*
 * Backs a two-level expandable list of bookstore categories with check boxes, and turns the user's
 * ticks into a filter map in BaseActivity.map. The constructor derives format rows from the user's
 * book formats and calls refreshPage to build the group rows: "all" first, then shelf categories,
 * format rows and two download-status rows. It then loads each group's subcategories as children
 * and seeds the shared check states. Group and child clicks toggle codes in four selection lists
 * and rebuild the map from them. Expanding a group is handed to a TotalListener set through
 * setmListener.
 */
package com.zendanor.client.android.bookstore.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.activity.BaseActivity;
import com.zendanor.client.android.bsa.dao.model.Category;
import com.lexisnexis.lexread.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Group rows are counted from mGroupList but drawn and clicked through categories and
 * groupCategories at the same position, so all three lists must stay in the same order and length.
 */
public class CategoryAdapter extends BaseExpandableListAdapter {

	private final DataSetObservable mDataSetObservable = new DataSetObservable();

    /**
     * Group rows from the last refreshPage call, with "all" at index 0 and the built-in rows
     * appended after the shelf categories.
     */
    private List<Category> categories;
    private Context context;
    protected ServiceClient serviceClient;
    /**
     * Scratch holder for the last getSubCategories result; getGroupView and its click handler
     * overwrite it, so it only reflects the most recently drawn or clicked group.
     */
    private List<Category> subcategories;
    /**
     * Each group click appends the clicked id here, so an id appears once per click.
     */
    List<String> clickedCategoryIds = new ArrayList<String>();
    /**
     * Child check states indexed [group][child]; static, so every adapter instance and any other
     * class reading it see the same lists.
     */
    public static ArrayList<ArrayList<Boolean>> selectedChildCheckBoxStates = new ArrayList<ArrayList<Boolean>>();
    /**
     * Parent check states by group position; index 0 is the "all" row, which the map rebuild sets
     * and clears directly.
     */
    public static ArrayList<Boolean> selectedParentCheckBoxesState = new ArrayList<Boolean>();
    /**
     * Children per group, built in the constructor at the same index as the group it belongs to;
     * setmGroupList replaces it wholesale.
     */
    private ArrayList<ArrayList<Category>> mGroupList = new ArrayList<ArrayList<Category>>();

    private List<Category> empty;

    List<Category> visibleSubcategories;
    List<Category> groupCategories = new ArrayList<Category>();
    List<Category> formatCategories = new ArrayList<Category>();
    TotalListener listener;
    public static boolean saubcategoriesVisible = false;
    public static int selectionCount = 0;
    /** The filter row picked last (0 all), set by the screens' category clicks. */
    public static int az;
    /**
     * The four selection lists below hold the codes behind the current ticks; when all four are
     * empty the map falls back to format 0, which the "all" row toggles.
     */
    List<Integer> itemTypes = new ArrayList<Integer>();
    List<Integer> formats = new ArrayList<Integer>();
    List<Integer> downloadStatuses = new ArrayList<Integer>();


    List<Integer> categoryIds = new ArrayList<Integer>();

    /**
     * Built-in rows are created lazily and kept for the adapter's life, so each is added to
     * formatCategories at most once and refreshPage reuses the same objects.
     */
    Category journalCategory, videoCategory, articleCategory, audioCategory,allCategory,eBookCategory,yetToDownloadCategory,downloadedCategory;


    /**
     * Does nothing beyond storing the context and client unless the user is signed up, leaving
     * mGroupList empty and the adapter with zero groups.
     */
    public CategoryAdapter(Context context) {
        this.context=context;
        serviceClient = BookstoreClient.getInstance(context);
        if(serviceClient.isSignedUp()){
            ArrayList<String> formatsList= BookstoreClient.getInstance(context).getAllBooksformat();
            // The tests are substring matches taken in order, so a format string is claimed by the
            // first branch whose digit it contains. For example, "23" contains both "2" and "3"
            // but reaches the video branch first. The null checks keep a second match from adding
            // a duplicate row.
            for (int i=0; i<formatsList.size(); i++){
                if (formatsList.get(i).contains("7") || formatsList.get(i).contains("8")){
                    if (eBookCategory == null)
                    {
                        eBookCategory = new Category();
                        eBookCategory.setName(context.getResources().getString(R.string.eBooks));
                        eBookCategory.setId("eBook");
                        formatCategories.add(eBookCategory);

                    }

                }else if (formatsList.get(i).contains("19"))
                {
                    if (journalCategory == null)
                    {
                        journalCategory = new Category();
                        journalCategory.setName(context.getResources().getString(R.string.magazine));
                        journalCategory.setId("journal");
                        formatCategories.add(journalCategory);

                    }

                }else if (formatsList.get(i).contains("3"))
                {
                    if (videoCategory == null)
                    {
                        videoCategory = new Category();
                        videoCategory.setName(context.getResources().getString(R.string.videos));
                        videoCategory.setId("videoBook");
                        formatCategories.add(videoCategory);

                    }

                }else if (formatsList.get(i).contains("4"))
                {
                    if (articleCategory == null)
                    {
                        articleCategory = new Category();
                        articleCategory.setName(context.getResources().getString(R.string.articles));
                        articleCategory.setId("article");
                        formatCategories.add(articleCategory);

                    }

                }else if (formatsList.get(i).contains("2"))
                {
                    if (audioCategory == null)
                    {
                        audioCategory = new Category();
                        audioCategory.setName(context.getResources().getString(R.string.audio));
                        audioCategory.setId("audio");
                        formatCategories.add(audioCategory);

                    }
                }

            }

            // Must run after the format rows exist, because refreshPage appends formatCategories
            // to the group list and copies the result into groupCategories.
            refreshPage("0");
            // Builds one child list per group at index k, using the same position in categories,
            // so children line up with the rows refreshPage just produced.
            for (int k=0; k<groupCategories.size(); k++){
                ArrayList<Category> childCat = new ArrayList<Category>();
                subcategories = BookstoreClient.getInstance(context).getSubCategories(categories.get(k).getId());
                for (int i = 0; i < subcategories.size(); i++) {
                    childCat.add(subcategories.get(i));
                }
                mGroupList.add(k, childCat);
            }
            // Seeds the check states only after mGroupList is filled, since it sizes the state
            // lists from it.
            initCheckStates(false);
        }

	}

	/**
	 * Adds one parent state and one list of child states per group, all set to the given value
	 * except group 0, which is always set true. The lists are static and are inserted into at
	 * index i rather than cleared first.
	 */
	private void initCheckStates(boolean state) {
        for(int i = 0; i < mGroupList.size(); i++) {
            // the first group ("all") starts checked
            if(i==0){
                selectedParentCheckBoxesState.add(0, true);
            }else {
                selectedParentCheckBoxesState.add(i, state);
            }
            ArrayList<Boolean> childStates = new ArrayList<Boolean>();
            for(int j = 0; j < mGroupList.get(i).size(); j++) {
                childStates.add(state);
            }
            selectedChildCheckBoxStates.add(i, childStates);
        }
    }

	/**
	 * Whole-word test of subItem inside source, using regex word boundaries. For example, with
	 * source "12,34", subItem "34" matches because ',' and the end of input are boundaries.
	 * subItem "3" does not match, because the '3' is followed by the word character '4'. subItem
	 * is placed into the pattern as-is.
	 */
	private static boolean isContain(String source, String subItem) {
		String pattern = "\\b" + subItem + "\\b";
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(source);
		return m.find();
	}

	/**
	 * Rebuilds the group rows for the category whose subcategories are fetched by id (the
	 * constructor passes "0"). The steps are: drop subcategories not named in any bookshelf
	 * category string, put "all" first, then for signed-up users append the format rows and the
	 * two download rows. The result is appended to groupCategories.
	 */
	public void refreshPage(String id) {
		categories = BookstoreClient.getInstance(context).getSubCategories(id);

		ArrayList<String> catList = BookstoreClient.getInstance(context).getAllCategoriesFromBookshelf();
		int catSize = categories.size();
		List<Category> catListToRemove = new ArrayList<Category>();
		// A null bookshelf list empties the fetched categories, so only the built-in rows remain.
		if (catList != null)
		{
			// drop categories that no bookshelf item belongs to
			for (int i = 0; i < catSize; i++) {
				Category object = categories.get(i);
				String catId = object.getId();
				int contain = 0;
				for (int j = 0; j < catList.size(); j++)
				{
					String catcompare = catList.get(j);
					boolean check = isContain(catcompare, catId);
					if (check) contain++;

				}
				// Removal is deferred to a second pass so the index loop above is not shifted by
				// removing while iterating.
				if (contain <= 0) catListToRemove.add(object);
			}
			for (int k = 0; k < catListToRemove.size(); k++)
			{
				Category category = catListToRemove.get(k);
				categories.remove(category);
			}
		}else{
			categories.clear();
		}
		if (allCategory == null)
		{
			allCategory = new Category();
		}
		if (yetToDownloadCategory == null)
		{
			yetToDownloadCategory = new Category();
		}
		if (downloadedCategory== null)
		{
			downloadedCategory = new Category();
		}
		// Names and ids are reset on every refresh; the click handler matches on the ids "all",
		// "yettodownload" and "downloaded".
		allCategory.setName(context.getResources().getString(R.string.store_home_footer_all));
		allCategory.setId("all");

		yetToDownloadCategory.setName(context.getResources().getString(R.string.store_home_footer_yettodownload));
		yetToDownloadCategory.setId("yettodownload");

		downloadedCategory.setName(context.getResources().getString(R.string.store_home_footer_downloaded));
		downloadedCategory.setId("downloaded");

		if(categories==null){
			categories=new ArrayList<Category>();
		}
		// Inserting at 0 keeps "all" at group position 0, which is the index the map rebuild
		// checks and unchecks.
		categories.add(0,allCategory);

		if (BookstoreClient.getInstance(context).isSignedUp()) {
			for (int i = 0; i < formatCategories.size(); i++) {
				categories.add(formatCategories.get(i));
			}
			categories.add(yetToDownloadCategory);
			categories.add(downloadedCategory);

			// groupCategories is appended to, not cleared, so each call adds another copy of the
			// full row list after any earlier ones.
			for (int j = 0; j < categories.size(); j++) {
				Category object = categories.get(j);
				groupCategories.add(object);
			}
		}
		mDataSetObservable.notifyChanged();

	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
        Category category = mGroupList.get(groupPosition).get(childPosition);
        return  category;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child and group ids are just positions, matching hasStableIds returning false.
		return (long) childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

            // Any failure while binding or wiring the row is caught and printed, and whatever
            // convertView holds is still returned.
            try {

                ViewHolder viewHolder;

                // Reuses a recycled row through its ViewHolder tag and inflates child_layout only
                // when there is none to reuse.
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    convertView = inflater.inflate(R.layout.child_layout, null);
                    viewHolder = new ViewHolder();
                    viewHolder.childCheckBox = (CheckBox) convertView.findViewById(R.id.child_check_box);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                viewHolder.childCheckBox.setText(mGroupList.get(groupPosition).get(childPosition).getName());
                // The box shows the stored state, not its own, so a recycled row never carries
                // another child's tick.
                viewHolder.childCheckBox.setChecked(selectedChildCheckBoxStates.get(groupPosition).get(childPosition));
                viewHolder.childCheckBox.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        try {

                            // Child ids are parsed as integers. A non-numeric id throws, is caught
                            // below, and notifyDataSetChanged still runs in finally. A parsed id
                            // is toggled in categoryIds along with this child's stored state.
                            if (!categoryIds.contains(Integer.valueOf(mGroupList.get(groupPosition).get(childPosition).getId()))) {
                                categoryIds.add(Integer.valueOf(mGroupList.get(groupPosition).get(childPosition).getId()));
                                selectedChildCheckBoxStates.get(groupPosition).set(childPosition, true);
                            } else {
                                for (int i = 0; i < categoryIds.size(); i++) {
                                    if (categoryIds.get(i).equals(Integer.valueOf(mGroupList.get(groupPosition).get(childPosition).getId()))) {
                                        categoryIds.remove(i);
                                        selectedChildCheckBoxStates.get(groupPosition).set(childPosition, false);
                                    }
                                }
                            }

                            // Same rebuild as in the group click. For example, with formats [0]
                            // and a child with id "12" ticked, categoryIds is [12]. The else
                            // branch then clears the map, unchecks row 0, removes 0 from formats
                            // and leaves the map as {categories: [12]}.
                            if(formats.size()==0 && downloadStatuses.size()==0 && categoryIds.size()==0 && itemTypes.size()==0){
                                BaseActivity.map.clear();
                                formats.add(0);
                                // The map stores these list objects themselves, so later edits to
                                // the lists show in the map until the next rebuild.
                                BaseActivity.map.put("format", formats);
                                selectedParentCheckBoxesState.set(0, true);
                            }else{
                                BaseActivity.map.clear();
                                selectedParentCheckBoxesState.set(0, false);
                                if(formats.contains(0)){
                                    formats.remove(Integer.valueOf(0));
                                }
                                if (!formats.isEmpty()){
                                    BaseActivity.map.put("format", formats);
                                }
                                if (!itemTypes.isEmpty()){
                                    BaseActivity.map.put("itemtype", itemTypes);
                                }
                                if (!downloadStatuses.isEmpty()){
                                    BaseActivity.map.put("download_status", downloadStatuses);
                                }
                                if (!categoryIds.isEmpty()){
                                    BaseActivity.map.put("categories", categoryIds);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            notifyDataSetChanged();
                        }
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Assumes groupPosition is within mGroupList, which also drives getGroupCount.
		return mGroupList.get(groupPosition).size();
	}

	/**
	 * getCount, getItem and getItemId read the group rows in categories, not mGroupList.
	 */
	public int getCount() {
		if (categories != null) {
			return categories.size();
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mGroupList.size();
	}

    @Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        // Group rows share the ViewHolder class with child rows but fill only groupName and
        // img_expand.
        final ViewHolder viewHolder;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.group_layout, null);
            viewHolder = new ViewHolder();
			viewHolder.groupName = (CheckBox) convertView.findViewById(R.id.group_chk_box);
            viewHolder.img_expand = (ImageView) convertView.findViewById(R.id.img_expand);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Looks up this row's subcategories only to decide whether to show the expand icon. If the
        // position is past categories, the exception is printed and the previous subcategories
        // result is used instead.
        try {
            subcategories = BookstoreClient.getInstance(context).getSubCategories(categories.get(groupPosition).getId());
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        if (subcategories.size() > 0) {
            viewHolder.img_expand.setVisibility(View.VISIBLE);
            // The collapse drawable is shown while the group is not expanded and the expand
            // drawable while it is.
            viewHolder.img_expand.setImageResource(!isExpanded ? R.drawable.collapse : R.drawable.expand);

        } else {
            viewHolder.img_expand.setVisibility(View.INVISIBLE);
        }

			viewHolder.groupName.setText(groupCategories.get(groupPosition).getName());

            Log.v("subcategories", "@$selectedParentCheckBoxesState" + selectedParentCheckBoxesState.size());
            Log.v("subcategories", "@$groupPosition" + groupPosition);
            // When no parent state exists yet for this position, one is added as false and the box
            // is left as it was. The next bind of this row applies the stored state.
            if(selectedParentCheckBoxesState.size()<=groupPosition){
                selectedParentCheckBoxesState.add(groupPosition,false);
            }else {

                viewHolder.groupName.setChecked(selectedParentCheckBoxesState.get(groupPosition));
            }

			viewHolder.groupName.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
                    // Clicking a group toggles one code according to its id. "all" toggles format
                    // 0, "eBook" toggles item type 1 and "article" item type 20. "videoBook",
                    // "audio" and "journal" toggle formats 3, 2 and 19. "yettodownload" and
                    // "downloaded" toggle download statuses 7 and 2. Any other id is parsed as an
                    // integer and toggled in categoryIds. The row's parent state follows the
                    // toggle.
                    subcategories = BookstoreClient.getInstance(context).getSubCategories((categories.get(groupPosition).getId()));
                    Log.v("subcategories", "@subcategories" + subcategories.size());
                    Log.v("subcategories", "@id is:" + categories.get(groupPosition).getId());
					clickedCategoryIds.add(categories.get(groupPosition).getId());
					// Toggling "all" off cannot stick on its own. With formats [0] and nothing
					// else selected, removing 0 leaves all four lists empty, so the rebuild below
					// adds 0 back and re-checks row 0.
					if(categories.get(groupPosition).getId().equals("all")){
						if(!formats.contains(0)){
							formats.add(0);
							selectedParentCheckBoxesState.set(groupPosition, true);
						}else{
							for (int k = 0; k < formats.size(); k++) {
								if (formats.get(k).equals(0)) {
									formats.remove(k);
									selectedParentCheckBoxesState.set(groupPosition, false);
								}
							}
						}
					}

                    if (categories.get(groupPosition).getId().equals("eBook") || categories.get(groupPosition).getId().equals("article") )
                    {
                        if (categories.get(groupPosition).getId().equals("eBook"))
                        {
                            if (itemTypes.contains(1))
                            {
                                for (int i = 0; i < itemTypes.size(); i++)
                                {
                                    if (itemTypes.get(i).equals(1))
                                    {
                                        itemTypes.remove(i);
                                        selectedParentCheckBoxesState.set(groupPosition, false);
                                    }
                                }
                            } else
                            {
                                itemTypes.add(1);
                                selectedParentCheckBoxesState.set(groupPosition, true);
                            }

                        }else if (categories.get(groupPosition).getId().equals("article"))
                        {
                            if (itemTypes.contains(20))
                            {
                                for (int i = 0; i < itemTypes.size(); i++)
                                {
                                    if (itemTypes.get(i).equals(20))
                                    {
                                        itemTypes.remove(i);
                                        selectedParentCheckBoxesState.set(groupPosition, false);
                                    }
                                }
                            }else{ itemTypes.add(20);
                                selectedParentCheckBoxesState.set(groupPosition, true);
                            }
                        }


                    } else if (categories.get(groupPosition).getId().equals("videoBook") || categories.get(groupPosition).getId().equals("journal") || categories.get(groupPosition).getId().equals("audio") )
                    {

                        if (!categories.get(groupPosition).getId().equals("journal")) {
                            if (categories.get(groupPosition).getId().equals("videoBook")){
                                if (!formats.contains(3)) {
                                    formats.add(3);
                                    selectedParentCheckBoxesState.set(groupPosition, true);
                                } else {
                                    for (int i = 0; i < formats.size(); i++) {
                                        if (formats.get(i).equals(3)) {
                                            formats.remove(i);
                                            selectedParentCheckBoxesState.set(groupPosition, false);
                                        }
                                    }
                                    Log.v("subcategories", "#@format_array  size is:" + formats.size());
                                }
                            }else if (categories.get(groupPosition).getId().equals("audio")){
                                if (!formats.contains(2)) {
                                    formats.add(2);
                                    selectedParentCheckBoxesState.set(groupPosition, true);
                                } else {
                                    for (int i = 0; i < formats.size(); i++) {
                                        if (formats.get(i).equals(2)) {
                                            formats.remove(i);
                                            selectedParentCheckBoxesState.set(groupPosition, false);
                                        }
                                    }
                                    Log.v("subcategories", "#@format_array  size is:" + formats.size());
                                }
                            }

                        } else
                        {
                            if (formats.contains(19))
                            {

                                for (int i = 0; i < formats.size(); i++)
                                {
                                    if (formats.get(i).equals(19))
                                    {
                                        formats.remove(i);
                                        selectedParentCheckBoxesState.set(groupPosition, false);
                                    }
                                }

                            } else
                            {

                                formats.add(19);
                                selectedParentCheckBoxesState.set(groupPosition, true);

                            }



                        }

                    } else if (categories.get(groupPosition).getId().equals("yettodownload") || categories.get(groupPosition).getId().equals("downloaded"))

                    {
                        if (categories.get(groupPosition).getId().equals("yettodownload"))
                        {
                            if (downloadStatuses.contains(7))
                            {
                                for (int i = 0; i < downloadStatuses.size(); i++)
                                {
                                    if (downloadStatuses.get(i).equals(7))
                                    {
                                        downloadStatuses.remove(i);
                                        selectedParentCheckBoxesState.set(groupPosition, false);
                                    }
                                }

                            } else
                            {

                                downloadStatuses.add(7);
                                selectedParentCheckBoxesState.set(groupPosition, true);

                            }

                        } else if (categories.get(groupPosition).getId().equals("downloaded"))
                        {
                            if (downloadStatuses.contains(2))
                            {
                                for (int i = 0; i < downloadStatuses.size(); i++)
                                {
                                    if (downloadStatuses.get(i).equals(2))
                                    {
                                        downloadStatuses.remove(i);

                                        selectedParentCheckBoxesState.set(groupPosition, false);
                                    }
                                }
                            } else
                            {
                                downloadStatuses.add(2);

                                selectedParentCheckBoxesState.set(groupPosition, true);
                            }

                        }

                    } else if (!categories.get(groupPosition).getId().equals("all"))

				{
					if (!categoryIds.contains(Integer.valueOf(categories.get(groupPosition).getId())))
					{

						categoryIds.add(Integer.valueOf(categories.get(groupPosition).getId()));
						selectedParentCheckBoxesState.set(groupPosition, true);

					} else
					{
						for (int i = 0; i < categoryIds.size(); i++)
						{
							if (categoryIds.get(i).equals(Integer.valueOf(categories.get(groupPosition).getId())))
							{
								categoryIds.remove(i);
								selectedParentCheckBoxesState.set(groupPosition, false);
							}
						}
					}
				}

                    // Rebuilds the filter map from scratch after every toggle. For example, if
                    // categoryIds is [5] and "all" was just clicked, formats becomes [0]. The else
                    // branch then removes 0 and unchecks row 0 again, leaving the map {categories:
                    // [5]}. So "all" is only kept while no other code is selected.
                    if(formats.size()==0 && downloadStatuses.size()==0 && categoryIds.size()==0 && itemTypes.size()==0){
                        BaseActivity.map.clear();
                        formats.add(0);
                        BaseActivity.map.put("format", formats);
                        selectedParentCheckBoxesState.set(0, true);
                    }else{
                        BaseActivity.map.clear();
                        selectedParentCheckBoxesState.set(0, false);
                        if(formats.contains(0)){
                            formats.remove(Integer.valueOf(0));
                        }
                        if (!formats.isEmpty()){
                            BaseActivity.map.put("format", formats);
                        }
                        if (!itemTypes.isEmpty()){
                            BaseActivity.map.put("itemtype", itemTypes);
                        }
                        if (!downloadStatuses.isEmpty()){
                            BaseActivity.map.put("download_status", downloadStatuses);
                        }
                        if (!categoryIds.isEmpty()){
                            BaseActivity.map.put("categories", categoryIds);
                        }
                    }

					
					// Remembers the clicked group's subcategories, or the empty field when it has
					// none.
					if (subcategories != null)
					{
					    if (subcategories.size() > 0) 
					    {
						
						    Log.v("subcategories","subcategories"+subcategories.size());
						    visibleSubcategories = subcategories;
					    } else 
					    {
						    Log.i("","subcategories===>"+subcategories);
						    visibleSubcategories = empty;
						}
						
					}
					

					Log.d("TAG", "isExpanded = " + isExpanded);
					// Only asks the listener to expand when the group is collapsed; clicking an
					// expanded group's box does not collapse it. setmListener must have been
					// called before any click, since the listener is used without a check.
					if (!isExpanded) 
					{
						listener.expandGroupEvent(groupPosition, isExpanded);
					}
					notifyDataSetChanged();

				}
			});

          // The icon click swaps the drawable for the state this row was bound with and lets the
          // listener decide whether to expand or collapse.
          viewHolder.img_expand.setOnClickListener(new  View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  Log.v("@@@@@", "isExpanded is:" + isExpanded);
                  viewHolder.img_expand.setImageResource(!isExpanded ? R.drawable.collapse : R.drawable.expand);
                  listener.expandGroupEvent(groupPosition, isExpanded);

              }
          });


        return convertView;
    }
	
	

	/**
	 * Returns null when categories was never set, and throws for a position outside the list.
	 */
	public Object getItem(int position) {
		if (categories != null) {
			return categories.get(position);
		}

		return null;
	}

	public long getItemId(int position) {
		return -1;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Cached in the row's tag so recycled rows skip findViewById; a group row and a child row each
	 * fill only their own fields.
	 */
	public class ViewHolder {
        public CheckBox groupName;
        public CheckBox childCheckBox;
        public ImageView img_expand;
    }

	/**
	 * Replaces the child lists without touching the static check-state lists, so callers must keep
	 * selectedChildCheckBoxStates in the same shape or child binding fails inside its catch.
	 */
	public void setmGroupList(ArrayList<ArrayList<Category>> mGroupList) {
		this.mGroupList = mGroupList;
	}

	/**
	 * Receives expand requests from group clicks and icon clicks, and totals from showTotal.
	 */
	public void setmListener(TotalListener listener) {
		this.listener = listener;
	}


	/**
	 * Reads every child state while logging the indices, with the inner bound taken from the given
	 * position's group, then reports a total of zero to the listener.
	 */
	private void showTotal(int position) {

        for(int j=0;j< selectedChildCheckBoxStates.size();j++) {
            Log.d("TAG", "J = " + j);
            for (int i = 0; i < selectedChildCheckBoxStates.get(position).size(); i++) {
                Log.d("TAG", "I = " + i);

                boolean selected = selectedChildCheckBoxStates.get(j).get(i);

            }
        }

        listener.onTotalChanged(0);
	}
}
