package com.pdftron.pdfnet.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.fragment.app.FragmentTabHost;

import pdftron.PDF.PDFViewCtrl;

/**
 * The tab host of the bookmarks dialog.
 */
public class CustomFragmentTabHost extends FragmentTabHost {

    public CustomFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The tabs find the page view in the host activity themselves. */
    public void setPdfViewCtrl(PDFViewCtrl pdfViewCtrl) {
    }
}
