/*
 * Declares the operations an adapter must offer on top of Android's ListAdapter. These cover
 * moving between pages and jumping to one, sorting and filtering by category, reading the first
 * and last positions and the total count, holding an item id and a connection id, and pushing
 * progress and download updates. It also covers cancelling a list of waiting ids and fetching an
 * image-shelf configuration for a book id.
 */
package com.zendanor.client.android.bookstore.adapters;

import android.widget.ListAdapter;

import com.zendanor.client.android.bookstore.view.CoverAd;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Because it extends ListAdapter, any implementation can be handed straight to an Android list
 * view, which calls the inherited count and view methods alongside these.
 */
public interface BaseAdapter extends ListAdapter {
	
    public abstract void moveNext();

    public abstract void refreshPage();

    public abstract void movePrevious();

    public abstract void refreshAdapter();

    public abstract void setCurrentPage(int page);

    /**
     * Overload of sortBy with an extra int argument beyond the two-argument form below.
     */
    public abstract void sortBy(int i, String className, int j);

    public abstract void sortBy(int i, String className);

    public abstract void filterByCategory(int i, String sortBy, int fetchType);

    public abstract void setOffSet(int offSet);

    public abstract int getFirstPosition();

    public abstract int getTotalItemsCount();

    public abstract int getLastPosition();

    public abstract void filterByCategory(int i, String sortBy);

    public abstract CoverAd getCoverColl(String itemId);

    public abstract void setItemId(String itemId);

    public abstract String getItemId();

    public abstract String getConnectionId();

    public abstract void setConnectionId(String connectionId);

    public abstract void updateprogress(String itemId, String progress);

    /**
     * Overload that filters using a map of string pairs rather than a single int and sort string.
     */
    public abstract void filterByCategory(HashMap<String, String> map,
    		String class1, int level);

    public abstract void update(int itemOnDownload, int progress, int download);

	public abstract void cancelwaitingbooksList(ArrayList<String> arrayList);

	public abstract void downloadImageShelfConfigFile(String bookId);

}
