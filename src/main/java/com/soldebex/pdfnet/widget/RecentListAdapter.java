package com.soldebex.pdfnet.widget;

import android.content.Context;

import com.soldebex.pdfnet.viewer.FileInfo;

import java.util.List;

/** The recent list's rows. */
public class RecentListAdapter extends LocalFileListAdapter {

    public RecentListAdapter(Context context, int layout, List<FileInfo> files) {
        super(context, layout, files);
    }
}
