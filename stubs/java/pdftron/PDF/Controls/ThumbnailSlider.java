// Stand-in for the PDF SDK, which is a renderer and is not served here: a seek bar over the pages (no thumbnails)
// that moves the view's current page.
package pdftron.PDF.Controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import pdftron.Common.PDFNetException;
import pdftron.PDF.PDFViewCtrl;

public class ThumbnailSlider extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    public interface ThumbnailSliderListener {
        void onThumbSliderStartTrackingTouch();

        void onThumbSliderStopTrackingTouch();
    }

    private PDFViewCtrl mPdfViewCtrl;
    private ThumbnailSliderListener mListener;
    private boolean mProgressChanging;

    public ThumbnailSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(this);
        // Progress is a page, set by the viewer: a restored one would be off by one.
        setSaveEnabled(false);
    }

    public void setPDFViewCtrl(PDFViewCtrl ctrl) {
        mPdfViewCtrl = ctrl;
    }

    public void setThumbSliderListener(ThumbnailSliderListener listener) {
        mListener = listener;
    }

    public boolean isProgressChanging() {
        return mProgressChanging;
    }

    public void refreshPageCount() {
        if (mPdfViewCtrl != null && mPdfViewCtrl.getDoc() != null) {
            try {
                setMax(mPdfViewCtrl.getDoc().getPageCount() - 1);
            } catch (PDFNetException ignored) {
                // A document still locked by its password has no pages to show.
            }
        }
    }

    /** Shows the given 1-based page. */
    @Override
    public synchronized void setProgress(int page) {
        refreshPageCount();
        super.setProgress(page - 1);
    }

    // There are no thumbnails to free or to wait for.
    public void clearResources() {
    }

    public void resetThumbAsyncListener() {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mProgressChanging = true;
        refreshPageCount();
        if (mListener != null) mListener.onThumbSliderStartTrackingTouch();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mProgressChanging = false;
        if (mPdfViewCtrl != null) mPdfViewCtrl.setCurrentPage(getProgress() + 1);
        if (mListener != null) mListener.onThumbSliderStopTrackingTouch();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }
}
