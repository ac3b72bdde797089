/*
 * Shows a list of issues as a grid of covers, or a text when the list is empty. newInstance puts
 * the issues, the journal id and the id of the empty-list text into the arguments bundle.
 * onCreateView reads them back to build the grid and the empty view. Only fragments made through
 * newInstance have these arguments.
 */
package com.zendanor.ebindia.android.journal.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ebindia.android.journal.R;
import com.zendanor.ebindia.android.journal.activity.IPCIssuesListingActivity;
import com.zendanor.ebindia.android.journal.adapter.IssueListingAdapter;
import com.zendanor.ebindia.android.journal.model.issue.ShelfItems;

import java.util.List;

/** A journal's current issue or its favourites, as covers (IssueListingAdapter); a text when there are none. */
public class IssueListingFragment extends Fragment {

    /**
     * Keeping the values in the arguments rather than in fields lets the system recreate the
     * fragment with the same data.
     */
    public static IssueListingFragment newInstance(ShelfItems issues, String journalId, int emptyText) {
        IssueListingFragment fragment = new IssueListingFragment();
        Bundle args = new Bundle();
        args.putParcelable("issues", issues);
        args.putString("_id", journalId);
        // A string resource id such as R.string.no_favourites, not the text itself.
        args.putInt("emptyText", emptyText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_issue_listing, container, false);
        // Expects the bundle filled by newInstance; without it getArguments() is null and this
        // line throws.
        List<ShelfItem> issues = ((ShelfItems) getArguments().getParcelable("issues")).getIssues();
        RecyclerView issueList = view.findViewById(R.id.issue_list);
        issueList.setLayoutManager(new GridLayoutManager(getContext(), IPCIssuesListingActivity.GRID_SPAN_PHONES));
        issueList.setAdapter(new IssueListingAdapter(getContext(), issues, getArguments().getString("_id")));
        TextView emptyView = view.findViewById(R.id.empty_issues);
        emptyView.setText(getArguments().getInt("emptyText"));
        // The text is set in every case but shown only for an empty list.
        emptyView.setVisibility(issues.isEmpty() ? View.VISIBLE : View.GONE);
        return view;
    }
}
