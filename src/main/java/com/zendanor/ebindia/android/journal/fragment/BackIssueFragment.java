/*
 * Lists a journal's back issues grouped by year in an ExpandableListView. onAttach keeps the
 * context, onCreate reads the journal id and issues from the arguments and gets the bookstore
 * client, and onCreateView then calls getGroupData. getGroupData turns the issue dates from SQLite
 * into distinct years and passes them to BackIssueListingAdapter, or shows a no-back-issues
 * message when there are none. The expand listener tracks the last opened group in previousGroup.
 */
package com.zendanor.ebindia.android.journal.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.dao.impl.SqliteStorageImpl;
import com.zendanor.ebindia.android.journal.R;
import com.zendanor.ebindia.android.journal.adapter.BackIssueListingAdapter;
import com.zendanor.ebindia.android.journal.model.issue.ShelfItems;

import java.util.ArrayList;

public class BackIssueFragment extends Fragment {
    private static final String IPC_BACK_ISSUES = "ipcBackIssues";
    TextView emptyView;
    ExpandableListView listView;
    private BackIssueListingAdapter expandableListAdapter;
    private ServiceClient client;
    private ShelfItems backIssues = null;
    private Context mContext;
    private String journalId;

    /**
     * Converts dp to pixels through the display density and rounds the result; for example, 10 dp
     * at density 2.0 gives 20 px.
     */
    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics));

        return px;
    }

    private void getGroupData() {
        SqliteStorageImpl sqliteStorage = new SqliteStorageImpl(mContext);
        ArrayList<String> backIssueYears = sqliteStorage.getBackIssueYear(journalId);
        if (backIssueYears.size() > 0) {
            // Collect the distinct four-digit year parts of the issue dates
            ArrayList<String> yearsArray = new ArrayList<>();
            for (int k = 0; k < backIssueYears.size(); k++) {
                try {
                    String str_date = backIssueYears.get(k);
                    // Splits each date on "-" and takes the first four-character part as the year,
                    // so "2019-05-01" and "01-05-2019" both give "2019". The break ignores any
                    // later part.
                    String[] strdate = str_date.split("-");
                    for (int i = 0; i < strdate.length; i++) {
                        if (strdate[i].length() == 4) {
                            // Repeated years are skipped, so groups keep the order in which each
                            // year first appears.
                            if (!yearsArray.contains(strdate[i])) {
                                yearsArray.add(strdate[i]);
                            } else {
                                Log.e("Date", "Date is already exist in array list");
                            }
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            setExpandableListAdapter(yearsArray);
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(getResources().getString(R.string.no_back_issues));
            listView.setVisibility(View.GONE);
        }
    }

    public static BackIssueFragment newInstance(ShelfItems ipcBackIssues, String _id) {
        BackIssueFragment fragment = new BackIssueFragment();
        Bundle args = new Bundle();
        args.putParcelable(IPC_BACK_ISSUES, ipcBackIssues);
        args.putString("_id", _id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Keeps the context before onCreate runs, because both the client and the SQLite storage are
     * built from mContext.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            backIssues = getArguments().getParcelable(IPC_BACK_ISSUES);
            journalId = getArguments().getString("_id");
        }
        client = BookstoreClient.getInstance(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_back_issue, container, false);
        emptyView = view.findViewById(R.id.back_issue);
        listView = view.findViewById(R.id.back_issue_list);

        getGroupData();
        return view;
    }

    public void setExpandableListAdapter(ArrayList<String> yearsArray) {
        // Each call builds a new adapter from the current years, the journal id and the client.
        expandableListAdapter = new BackIssueListingAdapter(mContext, client, journalId, yearsArray);
        listView.setAdapter(expandableListAdapter);

        // Keep only one group expanded at a time
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                if (groupPosition != previousGroup)
                    listView.collapseGroup(previousGroup);
                previousGroup = groupPosition;
                // Selects the expanded group so the list moves to it.
                listView.setSelectedGroup(groupPosition);

            }

        });
    }

    /**
     * Starts at -1, before any group has been expanded; the expand listener then updates it to the
     * newest group.
     */
    private int previousGroup = -1;

}
