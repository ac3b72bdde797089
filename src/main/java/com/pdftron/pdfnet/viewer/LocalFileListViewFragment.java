/*
 * Finds the PDF files under the app's external files directory and all its subdirectories, lists
 * them, and opens a tapped file through the host activity's FilePickerCallbacks. onViewCreated
 * sets up the list and calls reloadFileInfoList, which starts a PopulateFileInfoListTask. The task
 * collects FileInfo entries off the main thread. Its onPostExecute copies them into mFileInfoList,
 * sorts them by parent directory and then path, and sets a new LocalFileListAdapter. Long clicks
 * start a contextual action mode; the selection is kept both in mFileInfoSelectedList and in the
 * ListView's checked positions, and the two must change together. Search text filters the adapter,
 * and onStop cancels a running scan, which onStart then restarts.
 */
package com.pdftron.pdfnet.viewer;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.core.internal.view.SupportMenuItem;
import androidx.fragment.app.ListFragment;

import com.zendanor.client.android.bookstore.reader.R;
import com.pdftron.pdfnet.util.AnalyticsHandler;
import com.pdftron.pdfnet.util.MiscUtils;
import com.pdftron.pdfnet.widget.ContentLoadingRelativeLayout;
import com.pdftron.pdfnet.widget.LocalFileListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;

/**
 * The host activity must implement FilePickerCallbacks, or onAttach throws ClassCastException.
 */
public class LocalFileListViewFragment extends ListFragment implements
        SearchView.OnQueryTextListener,
        CompleteReaderMainActivity.MainActivityListener {

    /**
     * Root of each scan, set once in onCreate; getExternalFilesDir can return null, and the scan
     * then finds nothing.
     */
    private File mCurrentFolder;
    /**
     * Backing list of the current adapter; each finished scan replaces its contents in place.
     */
    private ArrayList<FileInfo> mFileInfoList;
    /**
     * Selected entries in click order; the share button uses index 0, which is the only entry
     * whenever that button is visible.
     */
    private ArrayList<FileInfo> mFileInfoSelectedList;
    private Menu mOptionsMenu;
    private FilePickerCallbacks mCallbacks;
    private TextView mEmptyView;
    private ContentLoadingRelativeLayout mProgressBarView;
    private ActionMode mActionMode;
    private LocalFileListAdapter mAdapter;
    /**
     * Latest scan task; AsyncTask instances run only once, so each reload creates a new one.
     */
    private PopulateFileInfoListTask mPopulateFileInfoListTask;
    private SupportMenuItem mSearchMenuItem;
    /**
     * True until the first scan's onPreExecute, so that scan does not show the loading state
     * onViewCreated already showed.
     */
    private boolean mFirstRun;

    /**
     * Callback object for action mode.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        // Kept as fields so onPrepareActionMode can change their visibility after
        // onCreateActionMode has found them.
        ImageButton deleteButton;
        ImageButton moveButton;
        ImageButton copyButton;
        ImageButton shareButton;
        ImageButton renameButton;
        View actionModeView;

        // Called when the action mode is created; startSupportActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The layout is inflated with a null parent because the mode, not a view group, hosts
            // it through setCustomView.
            LayoutInflater inflator = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            actionModeView = inflator
                    .inflate(R.layout.custom_cab_file_operations, null);
            mode.setCustomView(actionModeView);

            // Copy, rename and delete only send an analytics event here.
            copyButton = ((ImageButton) actionModeView
                    .findViewById(R.id.cab_file_copy));
            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsHandler.getInstance().sendEvent("File Browser", "Item copy clicked");
                }
            });

            renameButton = ((ImageButton) actionModeView
                    .findViewById(R.id.cab_file_edit));
            renameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsHandler.getInstance().sendEvent("File Browser", "Item rename clicked");
                }
            });

            shareButton = ((ImageButton) actionModeView
                    .findViewById(R.id.cab_file_share));
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // onPrepareActionMode hides this button when more than one file is selected,
                    // so get(0) is the single selection.
                    MiscUtils.sharePdfFile(getActivity(), mFileInfoSelectedList.get(0).getFile());
                    AnalyticsHandler.getInstance().sendEvent("File Browser", "Item share clicked");
                }
            });

            deleteButton = ((ImageButton) actionModeView
                    .findViewById(R.id.cab_file_delete));
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsHandler.getInstance().sendEvent("File Browser", "Item delete clicked");
                }
            });

            moveButton = ((ImageButton) actionModeView
                    .findViewById(R.id.cab_file_move));
            moveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a folder picker rooted at the folder being scanned, with null as the
                    // second parameter.
                    FolderPickerDialogFragment picker = FolderPickerDialogFragment.newInstance();
                    picker.initParams(mCurrentFolder, null);
                    picker.show(getFragmentManager(), "folder_picker_dialog");
                    AnalyticsHandler.getInstance().sendEvent("File Browser", "Item move clicked");
                }
            });

            // Returning true lets the action mode start; false would cancel it.
            return true;
        }

        // Called each time the action mode is shown. Always called after
        // onCreateActionMode, but may be called multiple times if the mode is
        // invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            deleteButton.setVisibility(View.VISIBLE);
            moveButton.setVisibility(View.VISIBLE);
            // Example: with two files selected, copy, rename and share become GONE, while delete
            // and move stay visible.
            int copyRenameShareVisibility = View.VISIBLE;
            if (mFileInfoSelectedList.size() > 1) {
                copyRenameShareVisibility = View.GONE;
            }
            copyButton.setVisibility(copyRenameShareVisibility);
            renameButton.setVisibility(copyRenameShareVisibility);
            shareButton.setVisibility(copyRenameShareVisibility);
            return true;
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // No menu items are added, so nothing is handled here; the buttons use their own click
            // listeners.
            return false;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the reference lets the next long click start a fresh mode; the selection is
            // dropped from both the list and the checked rows.
            mActionMode = null;
            clearFileInfoSelectedList();
        }
    };

    /**
     * When MiscUtils.isHoneycomb() is true, each position still marked checked is unchecked one by
     * one. Then all choices and the selected list are cleared, so calling this twice does no harm.
     */
    private void clearFileInfoSelectedList() {
        if (MiscUtils.isHoneycomb()) {
            SparseBooleanArray checkedItemPositions = getListView()
                    .getCheckedItemPositions();
            for (int i = 0; i < checkedItemPositions.size(); i++) {
                if (checkedItemPositions.valueAt(i)) {
                    getListView().setItemChecked(
                            checkedItemPositions.keyAt(i), false);
                }
            }
        }
        getListView().clearChoices();
        mFileInfoSelectedList.clear();
    }

    /**
     * Clears the selection even when no mode is active, so callers need not check state first.
     */
    private void finishActionMode() {
        if (mActionMode != null) {
            mActionMode.finish();
            mActionMode = null;
        }
        clearFileInfoSelectedList();
    }

    private void finishSearchView() {
        resetFileListFilter();
    }

    public LocalFileListViewFragment() {
    }

    public static LocalFileListViewFragment newInstance() {
        return new LocalFileListViewFragment();
    }

    /**
     * Starts a scan unless one is running, which stops view recreation from stacking duplicate
     * scans. A finished or cancelled task is replaced, never re-executed.
     */
    private void reloadFileInfoList() {
        if (mPopulateFileInfoListTask != null) {
            if (mPopulateFileInfoListTask.getStatus() != AsyncTask.Status.RUNNING) {
                mPopulateFileInfoListTask = new PopulateFileInfoListTask(mCurrentFolder);
                mPopulateFileInfoListTask.execute();
            }
        } else {
            mPopulateFileInfoListTask = new PopulateFileInfoListTask(mCurrentFolder);
            mPopulateFileInfoListTask.execute();
        }
    }

    private void setReloadActionButtonState(boolean animate) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Make sure that the parent activity implements the callbacks
        try {
            // The cast is rethrown with a clearer message.
            mCallbacks = (FilePickerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    "Activity must implement FilePickerCallbacks.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeping the instance keeps the lists, folder and running task across configuration
        // changes.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        mFileInfoList = new ArrayList<FileInfo>();
        mFileInfoSelectedList = new ArrayList<FileInfo>();
        mCurrentFolder = getContext().getExternalFilesDir(null);
        mFirstRun = true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        mOptionsMenu = menu;
        // The collapse listener is attached only when a search item exists; collapsing the search
        // clears the filter and restores the full list.
        if (mSearchMenuItem != null) {
            mSearchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    resetFileListFilter();
                    return true;
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater
                .inflate(R.layout.fragment_local_file_list_view, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // This event is sent on every click, including clicks that only toggle a selection in
        // action mode.
        AnalyticsHandler.getInstance().sendEvent("File Browser", "File Opened from LocalFileListView");
        FileInfo fileInfo = (FileInfo) getListView().getItemAtPosition(
                position);
        if (mActionMode == null) {
            // Outside action mode a tap opens the file. The filter is cleared first, and the row
            // is unchecked because multiple-choice mode checks a tapped row on its own.
            finishSearchView();
            getListView().setItemChecked(position, false);
            // The file may have been removed since the scan; in that case the tap does nothing.
            if (fileInfo.getFile().exists()) {
                // An empty string is passed as the second argument.
                mCallbacks.onFileSelected(fileInfo.getFile(), "");
            }
        } else {
            if (MiscUtils.isHoneycomb()) {
                if (mFileInfoSelectedList.contains(fileInfo)) {
                    mFileInfoSelectedList.remove(fileInfo);
                    getListView().setItemChecked(position, false);
                } else {
                    mFileInfoSelectedList.add(fileInfo);
                    getListView().setItemChecked(position, true);
                }
                // Removing the last selected file ends the mode; otherwise invalidate re-runs
                // onPrepareActionMode to refresh the buttons.
                if (mFileInfoSelectedList.size() == 0) {
                    finishActionMode();
                } else {
                    mActionMode.invalidate();
                }
            } else {
                // When MiscUtils.isHoneycomb() is false, any tap during action mode ends it and
                // drops the selection.
                finishActionMode();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The empty view shows the loading text until the scan finishes or is cancelled, then
        // switches to the empty-list text.
        mEmptyView = (TextView) view.findViewById(android.R.id.empty);
        mEmptyView.setText(R.string.textview_empty_loading);
        mProgressBarView = (ContentLoadingRelativeLayout) view.findViewById(R.id.fragment_local_file_list_progress_bar_view);
        mProgressBarView.show();

        getListView().setLongClickable(true);
        // Multiple choice lets the checked rows mirror mFileInfoSelectedList.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        getListView().setItemsCanFocus(false);

        getListView().setTextFilterEnabled(true);

        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(
                    AdapterView<?> parent, View v, int position, long id) {
                FileInfo fileInfo = (FileInfo) getListView().getItemAtPosition(
                        position);

                // The first long click starts action mode with that row selected; later long
                // clicks toggle rows just as taps do.
                if (mActionMode == null) {
                    mFileInfoSelectedList.add(fileInfo);
                    getListView().setItemChecked(position, true);
                    mActionMode = ((AppCompatActivity) getActivity())
                            .startSupportActionMode(mActionModeCallback);
                    // Re-runs onPrepareActionMode so the buttons match a one-file selection.
                    mActionMode.invalidate();
                } else {
                    if (MiscUtils.isHoneycomb()) {
                        if (mFileInfoSelectedList.contains(fileInfo)) {
                            mFileInfoSelectedList.remove(fileInfo);
                            getListView().setItemChecked(position, false);
                        } else {
                            mFileInfoSelectedList.add(fileInfo);
                            getListView().setItemChecked(position, true);
                        }
                        if (mFileInfoSelectedList.size() == 0) {
                            finishActionMode();
                        } else {
                            mActionMode.invalidate();
                        }
                    } else {
                        // Returns false, leaving the event unconsumed.
                        return false;
                    }
                }
                return true;
            }
        });

        // Runs whenever the view is created; with a retained instance, a scan that is still
        // running is not duplicated.
        reloadFileInfoList();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts only a scan that onStop cancelled; a completed scan is kept.
        if (mPopulateFileInfoListTask != null && mPopulateFileInfoListTask.isCancelled()) {
            mPopulateFileInfoListTask = new PopulateFileInfoListTask(mCurrentFolder);
            mPopulateFileInfoListTask.execute();
        }
    }

    @Override
    public void onStop() {
        if (mPopulateFileInfoListTask != null && mPopulateFileInfoListTask.getStatus() == AsyncTask.Status.RUNNING) {
            // cancel(true) makes the loop in doInBackground stop at its next check. onCancelled
            // then runs instead of onPostExecute, so the previous list stays shown.
            mPopulateFileInfoListTask.cancel(true);
        }
        super.onStop();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Before the first scan completes there is no adapter, so typed text is ignored.
        if (mAdapter != null) {
            mAdapter.getFilter().filter(newText);
        }
        return true;
    }

    @Override
    public void onPreLaunchViewer() {

    }

    @Override
    public void onDataChanged() {

    }

    /**
     * Filtering by the empty string brings back every entry of the current adapter.
     */
    public void resetFileListFilter() {
        if (mAdapter != null) {
            mAdapter.getFilter().filter("");
        }
    }

    /**
     * Captures the folder when created and fills a private list, so the shown list changes only in
     * onPostExecute on the main thread.
     */
    private class PopulateFileInfoListTask extends AsyncTask<Void, Void, Void> {

        private File rootFolder = null;
        private ArrayList<FileInfo> fileInfoList;

        public PopulateFileInfoListTask(File rootFolder) {
            this.rootFolder = rootFolder;
            fileInfoList = new ArrayList<FileInfo>();
        }

        @Override
        protected void onPreExecute() {
            // After the first run, each rescan shows the loading text and progress again.
            if (mFirstRun) {
                mFirstRun = false;
            } else {
                mEmptyView.setText(R.string.textview_empty_loading);
                mProgressBarView.show();
            }
            setReloadActionButtonState(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (rootFolder != null && rootFolder.isDirectory()) {
                // The file filter keeps names ending in .pdf in any letter case, and
                // TrueFileFilter makes it descend into every subdirectory. Example: a/b/Book.PDF
                // is kept, while a/notes.txt is skipped.
                Iterator<File> fileList = FileUtils.iterateFiles(
                        rootFolder,
                        FileFilterUtils.suffixFileFilter(".pdf", IOCase.INSENSITIVE),
                        TrueFileFilter.INSTANCE);

                // Checks for cancellation before each file; a partial list is thrown away because
                // onPostExecute does not run after a cancel.
                while (fileList.hasNext() && !isCancelled()) {
                    File file = fileList.next();
                    FileInfo fileInfo = new FileInfo(2, file);
                    fileInfoList.add(fileInfo);
                }
            }
            return null;
        }

        @Override
        protected void onCancelled(Void result) {
            mProgressBarView.hide(false);
            mEmptyView.setText(R.string.textview_empty_file_list);
            setReloadActionButtonState(false);
        }

        @Override
        protected void onPostExecute(Void result) {
            // The same list object is refilled so it stays the only backing list.
            mFileInfoList.clear();
            mFileInfoList.addAll(fileInfoList);

            Collections.sort(mFileInfoList,
                    ABSOLUTE_PATH_ORDER);

            // Each scan builds a new adapter, so a filter applied to the old adapter is not
            // carried over.
            mAdapter = new LocalFileListAdapter(getActivity(),
                    R.layout.listview_item_file_list, mFileInfoList);

            getListView().setAdapter(mAdapter);
            mProgressBarView.hide(false);
            mEmptyView.setText(R.string.textview_empty_file_list);
            setReloadActionButtonState(false);
        }

        /**
         * Sorts by parent directory path and then by full path, both ignoring case. Example:
         * /a/Zoo.pdf comes before /a/b/c.pdf because "/a" sorts before "/a/b". Within /a,
         * apple.pdf comes before Zoo.pdf because case is ignored.
         */
        private final Comparator<FileInfo> ABSOLUTE_PATH_ORDER = new Comparator<FileInfo>() {
            public int compare(FileInfo left, FileInfo right) {
                int c = left.getParentDirectory().getAbsolutePath().compareToIgnoreCase(
                        right.getParentDirectory().getAbsolutePath());
                if (c != 0) {
                    return c;
                }
                return left.getAbsolutePath().compareToIgnoreCase(
                        right.getAbsolutePath());
            }
        };
    }
}
