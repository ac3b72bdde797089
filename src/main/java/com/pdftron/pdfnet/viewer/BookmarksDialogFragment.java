/*
 * Shows a dialog with three tabs that host the user bookmark, outline and annotation fragments for
 * one PDF view control. `initParams` must run before the view is created, because `onCreateView`
 * hands the stored control to the tab host and reads the stored tab index. The dismiss listener,
 * when one is set, is told before the superclass handles the dismissal.
 */
package com.pdftron.pdfnet.viewer;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.zendanor.client.android.bookstore.reader.R;
import com.pdftron.pdfnet.widget.CustomFragmentTabHost;

import pdftron.PDF.Controls.AnnotationDialogFragment;
import pdftron.PDF.Controls.OutlineDialogFragment;
import pdftron.PDF.Controls.UserBookmarkDialogFragment;
import pdftron.PDF.PDFViewCtrl;

/**
 * A DialogFragment subclass that displays the bookmarks, outlines and
 * annotations of a PDF in tabs.
 */
public class BookmarksDialogFragment extends DialogFragment {

    private PDFViewCtrl mPdfViewCtrl;
    private int mSelectedTab;

    private BookmarksDialogFragmentListener mListener;

    // layout
    private CustomFragmentTabHost mTabHost;

    public static BookmarksDialogFragment newInstance() {
        return new BookmarksDialogFragment();
    }

    /**
     * Clears the listener as well, so `setBookmarksDialogFragmentListener` has to be called after
     * this, or the listener is lost.
     */
    public void initParams(PDFViewCtrl pdfViewCtrl, int selectedTab) {
        mPdfViewCtrl = pdfViewCtrl;
        mSelectedTab = selectedTab;

        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bookmarks_dialog, null);

        mTabHost = (CustomFragmentTabHost) view.findViewById(android.R.id.tabhost);

        mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);

        // The tab fragments are added with null arguments, so the view control reaches them only
        // through the tab host.
        mTabHost.setPdfViewCtrl(mPdfViewCtrl);

        mTabHost.addTab(mTabHost.newTabSpec("bookmark").setIndicator("Bookmarks"), UserBookmarkDialogFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("outline").setIndicator("Outlines"), OutlineDialogFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("annotation").setIndicator("Annotations"), AnnotationDialogFragment.class, null);

        // Only index 0 (bookmarks) and index 1 (outlines) are applied. Any other value, including
        // 2 for annotations, leaves the host on its default tab.
        if (mSelectedTab == 0 || mSelectedTab == 1) {
            mTabHost.setCurrentTab(mSelectedTab);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops the reference to the tab host once its view hierarchy is destroyed, while the
        // fragment itself may live on.
        mTabHost = null;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // The listener is optional and is null after `initParams`, so a dismissal can go
        // unreported.
        if (mListener != null) {
            mListener.onBookmarksDialogFragmentDismiss();
        }

        super.onDismiss(dialogInterface);
    }

    public void setBookmarksDialogFragmentListener(BookmarksDialogFragmentListener listener) {
        mListener = listener;
    }

    public interface BookmarksDialogFragmentListener {
        void onBookmarksDialogFragmentDismiss();
    }
}
