/*
 * Wraps a list of ShelfItem so it can travel in a fragment's arguments bundle. The parcel holds
 * the whole list as one Serializable value, which works because ShelfItem is a CatalogItem and so
 * Serializable. CREATOR rebuilds a ShelfItems from that one value.
 */
package com.zendanor.ebindia.android.journal.model.issue;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendanor.client.android.bsa.dao.model.ShelfItem;

import java.util.ArrayList;
import java.util.List;

/** A list of issues handed to the issue pages in their arguments. */
public class ShelfItems implements Parcelable {

    private ArrayList<ShelfItem> issues = new ArrayList<>();

    public ShelfItems() {
    }

    public List<ShelfItem> getIssues() {
        return issues;
    }

    public void setIssues(List<ShelfItem> issues) {
        // Copies the list, so later changes to the caller's list do not reach this one; an
        // immutable list such as Collections.singletonList becomes a changeable ArrayList.
        this.issues = new ArrayList<>(issues);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole list goes in as one Serializable, so every item, its maps included, is
        // serialized.
        dest.writeSerializable(issues);
    }

    @SuppressWarnings("unchecked")
    public static final Creator<ShelfItems> CREATOR = new Creator<ShelfItems>() {
        @Override
        public ShelfItems createFromParcel(Parcel in) {
            ShelfItems items = new ShelfItems();
            // Reads back the same ArrayList that writeToParcel wrote; the cast is unchecked.
            items.issues = (ArrayList<ShelfItem>) in.readSerializable();
            return items;
        }

        @Override
        public ShelfItems[] newArray(int size) {
            return new ShelfItems[size];
        }
    };
}
