/*
 * Extends the PDF view control to paint the current text selection as a translucent filled path
 * over the rendered pages. `makeSearchResult` gathers the selection quads of each page in the
 * selection range, converts them to screen points offset by the scroll position, and appends them
 * to one shared path. `onDraw` fills that path after the base drawing. `onLayout` rebuilds a
 * non-empty path so the highlight follows the new layout. Callers set the highlight with
 * `setSearchSelection(1)` and clear it with `resetSearchSelection`.
 */
package com.pdftron.pdfnet.viewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;

import java.io.Serializable;

import pdftron.PDF.PDFViewCtrl;

public class CompleteReaderPDFViewCtrl extends PDFViewCtrl implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Public and reconfigured in full on each `onDraw`, so outside changes to its style or colour
     * do not last.
     */
    public Paint mPaint;
    private Path mSelPath;

    public CompleteReaderPDFViewCtrl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CompleteReaderPDFViewCtrl(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        init();
    }

    private void init() {
        mSelPath = new Path();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    /**
     * Appends to the path without resetting it; `onLayout` resets it first. Any mode other than 1
     * skips the path and only requests rendering and a redraw.
     */
    private void makeSearchResult(int searchMode) {
        if (searchMode == 1) {
            float hScrollAmount = getScrollX();
            float vScrollAmount = getScrollY();

            int beginPage = getSelectionBeginPage();
            int endPage = getSelectionEndPage();

            for (int page = beginPage; page <= endPage; page++) {
                // Retrieve selection quads from selection. For simplicity, quad is represented using
                // an array of size 8, where each pair represents a point on the quad in page coordinates.
                // The format of the point coords are <x1,y1,x2,y2,x3,y3,x4,y4>.
                Selection sel = getSelection(page);
                double[] quads = sel.getQuads();

                // Pages inside the range that have no selected text are skipped.
                if (quads.length == 0) continue;

                // Example: 16 entries give 2 quads, read at k = 0 and k = 8.
                int numQuads = quads.length / 8;  // each quad has 8 entries.

                int k = 0;
                for (int i = 0; i < numQuads; ++i, k += 8) {
                    double[] pts = convPagePtToScreenPt(quads[k], quads[k + 1], page);
                    // The scroll offsets are added to each converted point, so the path is held in
                    // scrolled content coordinates rather than visible-area coordinates.
                    float x1 = (float) pts[0] + hScrollAmount, y1 = (float) pts[1] + vScrollAmount;
                    mSelPath.moveTo(x1, y1);
                    pts = convPagePtToScreenPt(quads[k + 2], quads[k + 3], page);
                    float x2 = (float) pts[0] + hScrollAmount, y2 = (float) pts[1] + vScrollAmount;
                    mSelPath.lineTo(x2, y2);
                    pts = convPagePtToScreenPt(quads[k + 4], quads[k + 5], page);
                    float x3 = (float) pts[0] + hScrollAmount, y3 = (float) pts[1] + vScrollAmount;
                    mSelPath.lineTo(x3, y3);
                    pts = convPagePtToScreenPt(quads[k + 6], quads[k + 7], page);
                    float x4 = (float) pts[0] + hScrollAmount, y4 = (float) pts[1] + vScrollAmount;
                    mSelPath.lineTo(x4, y4);
                    // Closing each quad makes it its own filled polygon within the shared path.
                    mSelPath.close();
                }
            }
        }

        this.requestRendering();
        this.invalidate();

    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        if (mSelPath != null && !mSelPath.isEmpty()) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(100, 0, 255));
            // Setting alpha after the colour overrides its full opacity, so the fill is rgb(100,
            // 0, 255) at 100 of 255, about 39% opacity.
            mPaint.setAlpha(100);
            canvas.drawPath(mSelPath, mPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        try {
            super.onLayout(changed, left, top, right, bottom);
        } catch (Exception e) {
            Log.e("pdfCrash", String.valueOf(e.getLocalizedMessage()), e);
        }
        if (mSelPath != null) {
            // Screen positions change with layout, so a visible highlight is cleared and
            // recomputed in mode 1. An empty path means there is no highlight, so nothing is
            // rebuilt.
            if (!mSelPath.isEmpty()) {
                mSelPath.reset();
                makeSearchResult(1);
            }
            this.invalidate();
        }
    }

    public void resetSearchSelection(){
        // With the path empty, `onDraw` skips the overlay.
        mSelPath.reset();
        invalidate();
    }
    public void setSearchSelection(int searchmode){
        makeSearchResult(searchmode);
    }
}
