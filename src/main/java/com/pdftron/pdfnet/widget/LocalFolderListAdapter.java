/*
 * Gives the folder picker its own adapter type, reusing the file list's row binding unchanged.
 */
package com.pdftron.pdfnet.widget;

import android.content.Context;

import com.pdftron.pdfnet.viewer.FileInfo;

import java.util.List;

/** The folder picker's rows. */
public class LocalFolderListAdapter extends LocalFileListAdapter {

    public LocalFolderListAdapter(Context context, int layout, List<FileInfo> folders) {
        super(context, layout, folders);
    }
}
