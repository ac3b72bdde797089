/*
 * An ArrayAdapter that inflates the given layout per row and fills its name and info text views
 * from each FileInfo. An entry whose getFile() is null is shown as ".." with empty info.
 */
package com.pdftron.pdfnet.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.reader.R;
import com.pdftron.pdfnet.viewer.FileInfo;

import java.util.List;

/**
 * Rows of files: the name, then the size and date (folders: the date); the "up" entry of the folder picker shows "..".
 */
public class LocalFileListAdapter extends ArrayAdapter<FileInfo> {
    /**
     * The row layout must contain file_list_name and file_list_info text views.
     */
    private final int mLayout;

    public LocalFileListAdapter(Context context, int layout, List<FileInfo> files) {
        super(context, layout, files);
        mLayout = layout;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) {
            // A recycled row is reused as is; a new one is inflated without attaching, since the
            // list attaches rows itself.
            row = LayoutInflater.from(getContext()).inflate(mLayout, parent, false);
        }
        // Size and date are joined by two spaces and trimmed, so an empty size leaves only the
        // date.
        FileInfo info = getItem(position);
        ((TextView) row.findViewById(R.id.file_list_name)).setText(info.getFile() == null ? ".." : info.getName());
        ((TextView) row.findViewById(R.id.file_list_info)).setText(
                info.getFile() == null ? "" : (info.getSizeInfo() + "  " + info.getModifiedDate()).trim());
        return row;
    }
}
