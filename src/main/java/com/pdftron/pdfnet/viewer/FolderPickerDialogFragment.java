/*
 * Lets the user browse subfolders from a starting folder and hands the folder on display to a
 * listener when Move is pressed. `initParams` must set the folder and listener before the view is
 * built, because `onCreateView` reads the folder path at once; only the folder is restored from
 * saved state. Each navigation replaces `mCurrentFolder` and starts a new background task that
 * lists its subfolders, after cancelling the previous task. A finished task swaps its result into
 * the shared list and notifies the adapter on the UI thread.
 */
package com.pdftron.pdfnet.viewer;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zendanor.client.android.bookstore.reader.R;
import com.pdftron.pdfnet.util.FileManager;
import com.pdftron.pdfnet.widget.LocalFolderListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A DialogFragment subclass that displays a dialog for user to
 * choose a folder location given PDF for move operation.
 */
public class FolderPickerDialogFragment extends DialogFragment {
    
    /**
     * Shared by the click handler, the listing task start and the saved state; it is the folder
     * reported on Move.
     */
    private File mCurrentFolder;
    private Button mButtonCancel, mButtonMove;
    private ListView mListView;
    private TextView mTextViewCurrentFolder;
    private ArrayList<FileInfo> mFolderInfoList;
    private LocalFolderListAdapter mAdapter;
    
    private PopulateFolderInfoListTask mPopulateFolderInfoListTask;
    private FolderPickerDialogFragmentListener mListener;
    
    public static FolderPickerDialogFragment newInstance() 
    {
        return new FolderPickerDialogFragment();
    }
    
    private void refreshFileInfoList() 
    {
        // `cancel(true)` lets the old task stop at its next `isCancelled` check, and a cancelled
        // `AsyncTask` runs `onCancelled` instead of `onPostExecute`. So an older listing does not
        // overwrite the newer one.
        if (mPopulateFolderInfoListTask != null) 
        {
            mPopulateFolderInfoListTask.cancel(true);
        }
        
        mPopulateFolderInfoListTask = new PopulateFolderInfoListTask(mCurrentFolder);
        mPopulateFolderInfoListTask.execute();
    }
    
    public void initParams(File rootFolder, FolderPickerDialogFragmentListener listener) 
    {
        mCurrentFolder = rootFolder;
        mListener = listener;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Restores only when `initParams` has not set a folder, as on a recreated instance whose
        // fields start out null.
        if (savedInstanceState != null && mCurrentFolder == null) {
            String path = savedInstanceState.getString("current_folder");
            if (path != null) {
                mCurrentFolder = new File(path);
            }
        }
        
        // Created once and shared with the adapter. `onPostExecute` refills this same list object,
        // so it must not be replaced.
        mFolderInfoList = new ArrayList<FileInfo>();
        mAdapter = new LocalFolderListAdapter(getActivity(), R.layout.listview_item_folder_list, mFolderInfoList);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) 
    {
        super.onSaveInstanceState(outState);
        if (mCurrentFolder != null) {
            outState.putString("current_folder", mCurrentFolder.getAbsolutePath());
        }
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) 
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
                
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {    
        View view = inflater.inflate(R.layout.fragment_folder_picker_dialog, null);  
        
        mListView = (ListView) view.findViewById(R.id.fragment_folder_picker_dialog_folder_list);
        mTextViewCurrentFolder = (TextView) view.findViewById(R.id.fragment_folder_picker_dialog_current_folder);
        mButtonCancel = (Button) view.findViewById(R.id.fragment_folder_picker_dialog_button_cancel);
        mButtonMove = (Button) view.findViewById(R.id.fragment_folder_picker_dialog_button_move);
        
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) 
            {
                FileInfo fileInfo = (FileInfo) mListView.getItemAtPosition(position);
                
                // Only folder and folder-up entries navigate. For any other type the label is just
                // set again.
                if (fileInfo.getType() == FileInfo.FILE_TYPE_FOLDER) 
                {
                    mCurrentFolder = fileInfo.getFile();
                    refreshFileInfoList();
                } 
                else if (fileInfo.getType() == FileInfo.FILE_TYPE_FOLDER_UP) 
                {
                    // Moves to the parent. The up entry is left out at the app's external files
                    // directory, so from there the user cannot go higher.
                    mCurrentFolder = mCurrentFolder.getParentFile();
                    refreshFileInfoList();
                }
                
                // The label changes at once, while the list fills in when the background task
                // finishes.
                mTextViewCurrentFolder.setText(mCurrentFolder.getAbsolutePath());
            }
        });
        
        mTextViewCurrentFolder.setText(mCurrentFolder.getAbsolutePath());
        mButtonCancel.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View view) 
            {
                dismiss();
            }
        });
        mButtonMove.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View view) 
            {                
                // The listener is optional, and the dialog closes either way.
                if (mListener != null) 
                {
                    mListener.onFolderSelected(mCurrentFolder);
                }
                
                dismiss();
            }
        });
        
        return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) 
    {
        super.onViewCreated(view, savedInstanceState);
        
        // The first listing starts only once the view exists, because the adapter is attached to
        // the list view in `onCreateView`.
        refreshFileInfoList();
    }
    
    private class PopulateFolderInfoListTask extends AsyncTask<Void, Void, Void> {
        private File rootFolder = null;
        private File externalFilesDir;

        // these lists are used to add to the main lists on the UI thread after the background processing
        private ArrayList<FileInfo> fileInfoList;

        public PopulateFolderInfoListTask(File rootFolder) {
            super();
            this.rootFolder = rootFolder;
            fileInfoList = new ArrayList<FileInfo>();
            // Read on the UI thread at construction, so the fragment must be attached. If it is
            // null, no folder equals it, and every listing gets an up entry.
            externalFilesDir = getContext().getExternalFilesDir(null);
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (rootFolder != null && rootFolder.isDirectory()) {
                // add "up" folder
                if (!rootFolder.equals(externalFilesDir)) {
                    fileInfoList.add(new FileInfo(FileInfo.FILE_TYPE_FOLDER_UP, null));
                }

                if (isCancelled())
                    return null;

                // these lists are to prevent concurrent modification on the main list, on the UI thread
                // add to the internal lists and add these to the main lists in the UI thread
                ArrayList<FileInfo> folderList = new ArrayList<FileInfo>();
                // `listFiles` returns null if the folder cannot be read, which gives a listing
                // with the up entry only.
                File[] files = rootFolder.listFiles(new FileManager.FilterDirsOnly());

                if (files != null) {
                    for (File file : files) {
                        if (file.isDirectory()) {
                            folderList.add(new FileInfo(FileInfo.FILE_TYPE_FOLDER, file));
                        }
                        if (isCancelled())
                            return null;
                    }
                }

                // add to the global lists of folders and files
                fileInfoList.addAll(folderList);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mFolderInfoList.clear();
            mFolderInfoList.addAll(fileInfoList);
            // Example order: the up entry, then "/a/Docs", then "/a/music". Types ascend first,
            // then paths ignoring case.
            Collections.sort(mFolderInfoList, FOLDER_ORDER);
            mAdapter.notifyDataSetChanged();
        }

        /**
         * Within one type, paths are compared ignoring case, and the up entry's path is empty
         * because its file is null. Between types, the lower type code sorts first.
         */
        private final Comparator<FileInfo> FOLDER_ORDER = new Comparator<FileInfo>() {
            public int compare(FileInfo a, FileInfo b) {
                if (a.getType() == b.getType()) {
                    return a.getAbsolutePath().compareToIgnoreCase(b.getAbsolutePath());
                } else if (a.getType() <= b.getType()) {
                    return -1;
                } else {
                    return 1;
                }
            }
        };
    }
    
    public interface FolderPickerDialogFragmentListener 
    {
        public void onFolderSelected(File currentFolder);
    }
    
}
