/*
 * Robolectric tests that open the journal's issue listing with the extras the shelf sends, then
 * check its three pager pages, the cover tap that starts the article listing, and the journal
 * information screen. The JournalStore rule supplies the application, the signed-in client, the
 * shelf contents and the local server's port. Each test signs in, optionally puts journal 105 on
 * the shelf and syncs, then opens the activity. Stopping the server and opening again shows which
 * values come from the device rather than from the store.
 */
package com.zendanor.ebindia.android.journal.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.ebindia.android.JournalStore;
import com.zendanor.ebindia.android.journal.R;
import com.zendanor.ebindia.android.journal.adapter.BackIssueChildListingAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StoreServer;

/** A journal's issues and its information, opened as the shelf opens a journal. */
@RunWith(RobolectricTestRunner.class)
public class IPCIssuesListingActivityTest {

	/**
	 * Shared by both tests: store.app, signedIn(), shelf(), client() and port below all come from
	 * this rule.
	 */
	@Rule
	public JournalStore store = new JournalStore();

	/** The shelf's intent for a journal (BookshelfRecyclerGridAdapter). */
	private Intent shelfIntent(String journalId) {
		// The extra keys must match what the activity reads, so a renamed key here would open a
		// listing with no journal.
		return new Intent(store.app, IPCIssuesListingActivity.class).putExtra("JOURNAL_ID", journalId)
				.putExtra("JOURNAL_NAME", "Company Law Journal").putExtra("uid", "1001");
	}

	/**
	 * The activity's pages arrive after setup, so this waits until the fragment manager holds all
	 * three before any page is looked up.
	 */
	private IPCIssuesListingActivity open(String journalId) {
		IPCIssuesListingActivity activity = Robolectric.buildActivity(IPCIssuesListingActivity.class, shelfIntent(journalId)).setup().get();
		JournalStore.await(() -> activity.getSupportFragmentManager().getFragments().size() == 3, "the issue pages");
		return activity;
	}

	private static View page(IPCIssuesListingActivity activity, int position) {
		ViewPager pager = activity.findViewById(R.id.viewpager);
		// Asks the pager's own adapter for the fragment at this position, so the test sees the
		// same page instance the pager shows.
		Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
		return page.getView();
	}

	private static String firstCover(View page) {
		RecyclerView covers = page.findViewById(R.id.issue_list);
		// A RecyclerView binds no view holders until measured and laid out; the 1000 by 1000
		// layout leaves room for position 0, otherwise findViewHolderForAdapterPosition returns
		// null.
		covers.measure(0, 0);
		covers.layout(0, 0, 1000, 1000);
		return ((TextView) covers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvIssueTitle)).getText().toString();
	}

	@Test
	public void listsTheIssuesFromTheStoreThenFromTheDevice() throws Exception {
		// Syncing with journal 105 on the shelf puts it on the device before the listing opens.
		BookstoreClient client = store.signedIn();
		store.shelf("{\"id\": \"105\"}");
		client.doSyncMyBookShelf(null);
		IPCIssuesListingActivity activity = open("105");
		// The pager starts on page 1, the current issues, with back issues at 0 and the third page
		// at 2.
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
		assertEquals("Volume 12, Issue 2", firstCover(page(activity, 1)));
		ExpandableListView years = page(activity, 0).findViewById(R.id.back_issue_list);
		assertEquals("2024", years.getExpandableListAdapter().getGroup(0));
		// Each year's child view is itself a RecyclerView, and its adapter's items are that year's
		// issues.
		RecyclerView yearIssues = (RecyclerView) years.getExpandableListAdapter().getChildView(0, 0, true, null, years);
		assertEquals("Volume 12, Issue 1", ((BackIssueChildListingAdapter) yearIssues.getAdapter()).items.get(0).getName());
		// The third page has nothing to list here, so its empty view shows.
		assertEquals(View.VISIBLE, page(activity, 2).findViewById(R.id.empty_issues).getVisibility());

		// a cover opens the issue's articles
		RecyclerView current = page(activity, 1).findViewById(R.id.issue_list);
		current.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imvCoverArt).performClick();
		Intent articles = shadowOf(activity).getNextStartedActivity();
		assertEquals(IPCArticleListingActivity.class.getName(), articles.getComponent().getClassName());
		// The issue id reaches the article listing as the "issueId" extra.
		assertEquals("1052", articles.getStringExtra("issueId"));

		// With the store down, a fresh listing still shows the same first cover, so it is read
		// from the device.
		StoreServer.stop(store.port);
		assertEquals("Volume 12, Issue 2", firstCover(page(open("105"), 1)));
	}

	@Test
	public void showsTheJournalInformationSavedOrFromTheStoreAndItsErrorView() throws Exception {
		// Signed in but nothing on the shelf, so the information must come from the store.
		store.signedIn();
		// not on the shelf: the store's journal page
		IPCIssuesListingActivity issues = open("105");
		issues.findViewById(R.id.tvJournalInfo).performClick();
		Intent info = shadowOf(issues).getNextStartedActivity();
		// Robolectric records started intents but does not start them, so the information activity
		// is built by hand from the captured intent.
		IPCJournalInfoActivity activity = Robolectric.buildActivity(IPCJournalInfoActivity.class, info).setup().get();
		TextView title = activity.findViewById(R.id.tv_journal_title);
		// The store's journal page fills the title after setup, hence the wait.
		JournalStore.await(() -> title.getText().length() > 0, "the journal page");
		assertEquals("Company Law Journal", title.getText().toString());
		assertEquals("A monthly journal of company law.", ((TextView) activity.findViewById(R.id.tv_journal_desc)).getText().toString());

		// on the shelf: what the device holds
		store.shelf("{\"id\": \"105\"}");
		store.client().doSyncMyBookShelf(null);
		activity = Robolectric.buildActivity(IPCJournalInfoActivity.class, info).setup().get();
		// After the sync the title reads "CLJ" at once with no wait, unlike the store's name
		// above, so a shelved journal shows the device's values.
		assertEquals("CLJ", ((TextView) activity.findViewById(R.id.tv_journal_title)).getText().toString());

		// a journal the store does not know
		IPCJournalInfoActivity unknown = Robolectric.buildActivity(IPCJournalInfoActivity.class,
				new Intent(info).putExtra("JOURNAL_ID", "999")).setup().get();
		// Journal 999 is unknown to the store, so the request ends in the error view and the
		// information scroll view is hidden.
		JournalStore.await(() -> unknown.findViewById(R.id.errorView).getVisibility() == View.VISIBLE, "the error view");
		assertEquals(View.GONE, unknown.findViewById(R.id.sv_journal_info).getVisibility());
	}
}
