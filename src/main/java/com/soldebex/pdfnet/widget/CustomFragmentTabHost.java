package com.soldebex.pdfnet.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.fragment.app.FragmentTabHost;

import soldebex.PDF.PDFViewCtrl;

/**
 * The tab host of the bookmarks dialog; it holds the page view whose document the tabs list.
 */
public class CustomFragmentTabHost extends FragmentTabHost {
    private PDFViewCtrl mPdfViewCtrl;

    public CustomFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPdfViewCtrl(PDFViewCtrl pdfViewCtrl) {
        mPdfViewCtrl = pdfViewCtrl;
    }
}
