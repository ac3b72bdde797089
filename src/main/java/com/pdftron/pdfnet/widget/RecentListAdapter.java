/*
 * Gives the recent list its own adapter type, with the same rows as the local file list.
 */
package com.pdftron.pdfnet.widget;

import android.content.Context;

import com.pdftron.pdfnet.viewer.FileInfo;

import java.util.List;

/** The recent list's rows. */
public class RecentListAdapter extends LocalFileListAdapter {

    public RecentListAdapter(Context context, int layout, List<FileInfo> files) {
        super(context, layout, files);
    }
}
