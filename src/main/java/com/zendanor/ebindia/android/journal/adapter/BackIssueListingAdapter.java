/*
 * Lists a journal's back issues grouped by year in an expandable list. Each year is one group with
 * exactly one child, and that child is a grid of that year's issues filled by
 * BackIssueChildListingAdapter. The years list given to the constructor is used as is, so its
 * order is the on-screen order.
 */
package com.zendanor.ebindia.android.journal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.ebindia.android.journal.activity.IPCIssuesListingActivity;

import java.util.ArrayList;

/** A journal's back issues: one group a year, whose one child is the grid of that year's issues. */
public class BackIssueListingAdapter extends BaseExpandableListAdapter {

    private final Context mContext;
    private final ServiceClient client;
    private final String journalId;
    private final ArrayList<String> years;

    public BackIssueListingAdapter(Context context, ServiceClient client, String journalId, ArrayList<String> years) {
        this.mContext = context;
        this.client = client;
        this.journalId = journalId;
        this.years = years;
    }

    @Override
    public int getGroupCount() {
        return years.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every year has one child, the grid, however many issues it holds.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return years.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child stands for the same year as its group.
        return years.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // The ids are plain positions, so they do not stay tied to a year if the list changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Reuses a recycled header view when one is given.
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(years.get(groupPosition));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Builds a new grid and adapter on every call; convertView is not reused here.
        RecyclerView issues = new RecyclerView(mContext);
        // Uses the phone column count set by IPCIssuesListingActivity.
        issues.setLayoutManager(new GridLayoutManager(mContext, IPCIssuesListingActivity.GRID_SPAN_PHONES));
        issues.setAdapter(new BackIssueChildListingAdapter(mContext, client, journalId, years.get(groupPosition)));
        return issues;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Lets the grid child take taps.
        return true;
    }
}
