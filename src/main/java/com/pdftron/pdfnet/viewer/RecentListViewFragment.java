/*
 * Shows a list of FileInfo entries with multi-select through a contextual action mode. onCreate
 * builds the backing list and adapter, and onViewCreated binds the empty and progress views. A
 * PopulateFileInfoListTask then refills that shared list in place; it runs on view creation, on
 * onDataChanged and after a file is opened. A long press starts the action mode and selects an
 * item. Further taps or long presses toggle items on Honeycomb and later, keeping
 * mFileInfoSelectedList in step with the ListView's checked positions. When the selection empties,
 * the mode ends and both are cleared.
 */
package com.pdftron.pdfnet.viewer;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.ListFragment;

import com.zendanor.client.android.bookstore.reader.R;
import com.pdftron.pdfnet.util.AnalyticsHandler;
import com.pdftron.pdfnet.util.MiscUtils;
import com.pdftron.pdfnet.widget.ContentLoadingRelativeLayout;
import com.pdftron.pdfnet.widget.RecentListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link ListFragment} containing a set of {@link FileInfo} objects as a list view.
 */
public class RecentListViewFragment extends ListFragment implements CompleteReaderMainActivity.MainActivityListener {

    /**
     * Set in onAttach and cleared in onDetach; onListItemClick uses it with no null check, so it
     * relies on clicks arriving only while the fragment is attached.
     */
    private FilePickerCallbacks mCallbacks;
    private TextView mEmptyView;
    private ContentLoadingRelativeLayout mProgressBarView;
    /**
     * The same instance is handed to the adapter in onCreate, so onPostExecute changes it in place
     * with clear and addAll instead of replacing it, which keeps the adapter pointing at the live
     * data.
     */
    private List<FileInfo> mFileInfoList;
    /**
     * Holds the items checked while the action mode is open; the click and long-click handlers
     * update it together with the ListView's checked state.
     */
    private List<FileInfo> mFileInfoSelectedList;
    private PopulateFileInfoListTask mPopulateFileInfoListTask;
    private ActionMode mActionMode;
    /**
     * Set true in onCreate so the first task run skips show(), since onViewCreated has already
     * shown the progress bar.
     */
    private boolean mFirstRun; //whether this is the first time to run the task or not

    // Action Mode for multi file select
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Returning true lets the action mode start; no menu items are added here.
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode,
        // but may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false; // Return false if nothing is done
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            item.getItemId();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs both when the user closes the bar and when finishActionMode calls finish().
            // Nulling the field sends later taps back to the open-file branch of onListItemClick.
            mActionMode = null;
            clearFileInfoSelectedList();
        }
    };

    /**
     * An async task that populates the fileInfoList on the background thread.
     */
    private class PopulateFileInfoListTask extends AsyncTask<Void, Void, Void> {

        /**
         * Written in doInBackground and read only in onPostExecute, which runs on the main thread
         * after the background step completes.
         */
        private List<FileInfo> fileInfoList;

        @Override
        protected void onPreExecute() {
            // For example, the run started from onViewCreated only clears the flag, while a later
            // run from onDataChanged shows the loading animation.
            if (mFirstRun) {
                mFirstRun = false;
            } else {
                // Show loading animation
                mProgressBarView.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Each run builds a new empty list, so onPostExecute leaves mFileInfoList empty and
            // sets the empty-list text.
            fileInfoList = new ArrayList<>();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Clears and refills the adapter's list rather than assigning a new one, so
            // notifyDataSetChanged reflects the new contents.
            mFileInfoList.clear();
            mFileInfoList.addAll(fileInfoList);
            ((ArrayAdapter) getListAdapter()).notifyDataSetChanged();

            // Hide the loading animation.
            mProgressBarView.hide(false);

            // set empty view text
            if (mFileInfoList.size() <= 0) {
                // Replaces the loading text set in onViewCreated once the result is known to be
                // empty.
                mEmptyView.setText(R.string.textview_empty_recent_list);
            }
        }
    }

    /**
     * Finishes the {@link ActionMode}.
     */
    private void finishActionMode() {
        // finish() also triggers onDestroyActionMode, which clears the selection; the clear below
        // still runs when no mode is active.
        if (mActionMode != null) {
            mActionMode.finish();
            mActionMode = null;
        }
        clearFileInfoSelectedList();
    }

    public static final RecentListViewFragment newInstance() {
        RecentListViewFragment recentListViewFragment = new RecentListViewFragment();
        return recentListViewFragment;
    }

    /**
     * Clears the {@link FileInfo} selected list.
     */
    private void clearFileInfoSelectedList() {
        // On Honeycomb and later, each checked position is unchecked before clearChoices resets
        // the choice state.
        if (MiscUtils.isHoneycomb()) {
            SparseBooleanArray checkedItemPositions = getListView().getCheckedItemPositions();
            // The sparse array maps position to checked flag; keyAt gives the list position and
            // valueAt whether it is still checked.
            for (int i = 0; i < checkedItemPositions.size(); i++) {
                if (checkedItemPositions.valueAt(i)) {
                    getListView().setItemChecked(checkedItemPositions.keyAt(i), false);
                }
            }
        }
        getListView().clearChoices();
        // Emptied together with the ListView choices so the two selection records stay consistent.
        mFileInfoSelectedList.clear();
    }

    /**
     * Reloads the {@link FileInfo} list.
     */
    private void reloadFileInfoList() {
        // a task was already started before
        if (mPopulateFileInfoListTask != null) {
            // if task is currently running, do nothing
            if (mPopulateFileInfoListTask.getStatus() != AsyncTask.Status.RUNNING) {
                // re-populate mFileInfoList
                mPopulateFileInfoListTask = new PopulateFileInfoListTask();
                // An AsyncTask instance can execute only once, so a new one is created whenever
                // the previous one is not RUNNING; a call made while it runs is dropped, not
                // queued.
                mPopulateFileInfoListTask.execute();
            }
        } else {
            // first instance, populate mFileInfoList
            mPopulateFileInfoListTask = new PopulateFileInfoListTask();
            mPopulateFileInfoListTask.execute();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // Fails fast with a clearer message if the host activity cannot receive file
            // selections.
            mCallbacks = (FilePickerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement FilePickerCallbacks.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment instance, with its list and any running task, is kept across configuration
        // changes.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        mFileInfoList = new ArrayList<>();
        mFileInfoSelectedList = new ArrayList<>();

        // The adapter shares mFileInfoList, so every change to that list must be followed by
        // notifyDataSetChanged.
        setListAdapter(new RecentListAdapter(getActivity(), R.layout.listview_item_recent_list, mFileInfoList));

        mFirstRun = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_recent_view, container, false);
    }

    @Override
    public void onDataChanged() {
        // Host notification that the data changed; it only restarts the loader when no load is
        // running.
        reloadFileInfoList();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mCallbacks = null;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        AnalyticsHandler.getInstance().sendEvent("File Browser", "File Opened from RecentListView");

        // Reads the item through the ListView rather than mFileInfoList, so the returned object is
        // the one the adapter shows.
        FileInfo fileInfo = (FileInfo) getListView().getItemAtPosition(position);

        // With no action mode open, a tap opens the file instead of toggling the selection.
        if (mActionMode == null) {
            getListView().setItemChecked(position, false); // unhighlight the selected item
            if (fileInfo != null) {
                mCallbacks.onFileSelected(fileInfo.getFile(), "");
                // Refreshes the list after a file is opened.
                reloadFileInfoList();
            }
        } else {
            // Toggles membership and the checked state together, so a second tap on the same item
            // deselects it.
            if (MiscUtils.isHoneycomb()) {
                // toggle the item's selection
                if (mFileInfoSelectedList.contains(fileInfo)) {
                    mFileInfoSelectedList.remove(fileInfo);
                    getListView().setItemChecked(position, false);
                } else {
                    mFileInfoSelectedList.add(fileInfo);
                    getListView().setItemChecked(position, true);
                }
                // While items remain selected, the mode is refreshed and kept open.
                if (mFileInfoSelectedList.size() != 0) {
                    mActionMode.invalidate();
                    return;
                }
            }
            // Reached on pre-Honeycomb devices, or when the last selected item was just
            // deselected, ending the mode.
            finishActionMode();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPreLaunchViewer() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Obtain empty view
        mEmptyView = (TextView) view.findViewById(android.R.id.empty);
        // Shows the loading text until the first task result replaces it or leaves it.
        mEmptyView.setText(R.string.textview_empty_loading);

        // Obtain progress bar view
        mProgressBarView = (ContentLoadingRelativeLayout) view.findViewById(R.id.fragment_recent_list_progress_bar_view);
        // Shown here rather than in onPreExecute on the first run; see mFirstRun.
        mProgressBarView.show();

        getListView().setLongClickable(true);
        // Multiple choice mode lets setItemChecked keep several positions highlighted at once.
        getListView().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        getListView().setItemsCanFocus(false);
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                FileInfo fileInfo = (FileInfo) getListView().getItemAtPosition(position);

                if (mActionMode == null) {
                    // The first long press both selects the item and opens the action mode.
                    mFileInfoSelectedList.add(fileInfo);
                    getListView().setItemChecked(position, true); // highlight the item in long-pressed state

                    // Start the CAB using the ActionMode.Callback defined above
                    mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(mActionModeCallback);
                } else {
                    if (MiscUtils.isHoneycomb()) {
                        // toggle the item's selection
                        if (mFileInfoSelectedList.contains(fileInfo)) {
                            mFileInfoSelectedList.remove(fileInfo);
                            getListView().setItemChecked(position, false);
                        } else {
                            mFileInfoSelectedList.add(fileInfo);
                            getListView().setItemChecked(position, true);
                        }
                        // Deselecting the last item ends the mode instead of leaving an empty
                        // selection.
                        if (mFileInfoSelectedList.size() == 0) {
                            finishActionMode();
                            return true;
                        }
                    } else {
                        // On pre-Honeycomb devices the long press is not consumed while a mode is
                        // open.
                        return false;
                    }
                }

                // Reached after the mode starts or after a toggle leaves items selected, so the
                // bar reflects the new selection.
                mActionMode.invalidate();
                return true;
            }
        });

        // Started after the empty and progress views are bound, because onPreExecute and
        // onPostExecute both use them.
        reloadFileInfoList();
    }
}
