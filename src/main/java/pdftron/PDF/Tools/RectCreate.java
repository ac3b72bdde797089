/*
 * Lets the user drag out a rectangle on a page and turns it into a Square annotation. While
 * dragging, onDraw paints the box between the base class's start and end points, and two-finger
 * scrolling hides that preview. On release, onUp builds the annotation under a document lock, adds
 * it to the page, calls notifyAnnotAdded and then hands off to finishUp.
 */
package pdftron.PDF.Tools;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;

import pdftron.PDF.Annots.Square;
import pdftron.PDF.PDFViewCtrl;
import pdftron.PDF.Page;
import pdftron.PDF.Rect;

class RectCreate extends SimpleShapeCreate {

    public RectCreate(PDFViewCtrl ctrl) {
        super(ctrl);
        mState = 5;
    }

    /**
     * Collapses the end point onto the start point, so the preview shrinks to zero size once
     * scrolling ends.
     */
    private void doneTwoFingerScrolling() {
        mTwoFingerScrolling = false;
        mEndPoint.set(mStartPoint);
        mPdfViewCtrl.invalidate();
    }

    @Override
    public int getMode() {
        return 5;
    }

    @Override
    public void onDraw(Canvas canvas, Matrix tfm) {
        if (mTwoFingerScrolling) {
            return;
        }

        // Min and max let the drag go in any direction, e.g. start (50,80) and end (10,20) give
        // left 10, top 20, right 50, bottom 80.
        float left = Math.min(mStartPoint.x, mEndPoint.x);
        float right = Math.max(mStartPoint.x, mEndPoint.x);
        float top = Math.min(mStartPoint.y, mEndPoint.y);
        float bottom = Math.max(mStartPoint.y, mEndPoint.y);

        // Inset by half the stroke width so the stroke stays inside the dragged area
        float r = mStrokeWidth / 2.0f;
        canvas.drawRect(left + r, top + r, right - r, bottom - r, mPaint);
    }

    @Override
    public boolean onFlingStop() {
        if (mTwoFingerScrolling)
            doneTwoFingerScrolling();
        return false;
    }

    @Override
    public boolean onUp(MotionEvent e, int pageNum) {
        if (mTwoFingerScrolling) {
            doneTwoFingerScrolling();
            return true;
        }
        // A tap with no drag (equal points) creates nothing.
        if (mStartPoint.equals(mEndPoint)) {
            return true;
        } else if (mAnnotCreated && mFinished) {
            return true;
        }

        try {
            mState = 2;
            setToolMode(getMode());
            // The finally block releases this lock even when creation or page insertion throws.
            mPdfViewCtrl.docLock(true);

            // A null rect adds nothing, but finishUp still runs below.
            pdftron.PDF.Rect rect = computeRect();

            if (rect != null) {
                Square sq = Square.create(mPdfViewCtrl.getDoc(), rect);
                setupAnnot(sq, true);

                sq.refreshAppearance();

                Page page = mPdfViewCtrl.getDoc().getPage(mPageNumber);
                page.annotPushBack(sq);

                mAnnotCreated = true;
                mAnnot = sq;
                mAnnotPageNumber = mPageNumber;
                notifyAnnotAdded();

                mPdfViewCtrl.update(mAnnot, mAnnotPageNumber);

            }
        } catch (Exception ex) {
            mState = 1;
        } finally {
            mPdfViewCtrl.docUnlock();
        }

        mPdfViewCtrl.waitForRendering();

        return finishUp(pageNum);
    }
}
