/*
 * Supplies the fragment for each of a journal's tabs. Page 0 shows the back issues, page 1 the
 * current issue and any other position the favourites. The last two use IssueListingFragment with
 * their own empty-list text. getItem builds a fresh fragment each time it is called, and the
 * favourites are read from BookstoreClient at that moment.
 */
package com.zendanor.ebindia.android.journal.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ebindia.android.journal.R;
import com.zendanor.ebindia.android.journal.fragment.BackIssueFragment;
import com.zendanor.ebindia.android.journal.fragment.IssueListingFragment;
import com.zendanor.ebindia.android.journal.model.issue.ShelfItems;

import java.util.Collections;

/** The pages of a journal's tabs: 0 the back issues by year, 1 the current issue, 2 the favourites. */
public class IssuesViewPagerAdapter extends FragmentStatePagerAdapter {

    private final Context mContext;
    private final int numOfTabs;
    private final ShelfItem currentIssue;
    private final ShelfItems backIssues;
    private final String journalId;

    public IssuesViewPagerAdapter(Context context, FragmentManager fm, int numOfTabs, ShelfItem currentIssue, ShelfItems backIssues, String journalId) {
        // With this behaviour only the visible page is resumed; the other pages stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.mContext = context;
        this.numOfTabs = numOfTabs;
        this.currentIssue = currentIssue;
        this.backIssues = backIssues;
        this.journalId = journalId;
    }

    @Override
    public Fragment getItem(int position) {
        // Filled only for the current issue and the favourites; page 0 does not use it.
        ShelfItems issues = new ShelfItems();
        if (position == 0) {
            return BackIssueFragment.newInstance(backIssues, journalId);
        } else if (position == 1) {
            // with no issue at all the current issue is an empty item
            issues.setIssues(currentIssue.getId() == null ? Collections.<ShelfItem>emptyList() : Collections.singletonList(currentIssue));
            return IssueListingFragment.newInstance(issues, journalId, R.string.no_current_issue);
        }
        // Any position other than 0 and 1 lands here, for example 2. A count above 3 would repeat
        // the favourites page.
        issues.setIssues(BookstoreClient.getInstance(mContext).getFavoriteArticle(journalId));
        return IssueListingFragment.newInstance(issues, journalId, R.string.no_favourites);
    }

    @Override
    public int getCount() {
        // Set by the caller; positions from 0 to numOfTabs - 1 are asked for.
        return numOfTabs;
    }
}
