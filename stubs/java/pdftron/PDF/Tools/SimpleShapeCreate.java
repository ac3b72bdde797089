// Stand-in for the PDF SDK, which is a renderer and is not served here: the base of the shape tools (RectCreate).
// It holds the state those tools use and records a drag's start and end points on the page shown.
package pdftron.PDF.Tools;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;

import pdftron.PDF.Annot;
import pdftron.PDF.PDFViewCtrl;
import pdftron.PDF.Rect;

public abstract class SimpleShapeCreate extends Tool {
    protected final PDFViewCtrl mPdfViewCtrl;
    protected int mState;
    protected boolean mTwoFingerScrolling;
    protected PointF mStartPoint = new PointF();
    protected PointF mEndPoint = new PointF();
    protected float mStrokeWidth = 1;
    protected Paint mPaint = new Paint();
    protected boolean mAnnotCreated;
    protected boolean mFinished;
    protected int mPageNumber;
    protected Annot mAnnot;
    protected int mAnnotPageNumber;

    public SimpleShapeCreate(PDFViewCtrl ctrl) {
        mPdfViewCtrl = ctrl;
        mPageNumber = ctrl.getCurrentPage();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);
    }

    public void onDraw(Canvas canvas, Matrix tfm) {
    }

    public boolean onFlingStop() {
        return false;
    }

    @Override
    public void onDown(MotionEvent e) {
        mPageNumber = mPdfViewCtrl.getCurrentPage();
        mStartPoint.set(e.getX(), e.getY());
        mEndPoint.set(mStartPoint);
    }

    @Override
    public void onMove(MotionEvent e) {
        mEndPoint.set(e.getX(), e.getY());
        mPdfViewCtrl.invalidate();
    }

    /** The ToolManager chooses a new tool of the same mode once this one has taken its up. */
    protected void setToolMode(int mode) {
    }

    /** The dragged rectangle in page coordinates; the view's page-to-screen map is linear, so two points invert it. */
    protected Rect computeRect() {
        double[] o = mPdfViewCtrl.convPagePtToScreenPt(0, 0, mPageNumber);
        double[] u = mPdfViewCtrl.convPagePtToScreenPt(1, 1, mPageNumber);
        double sx = u[0] - o[0], sy = u[1] - o[1];
        return new Rect((mStartPoint.x - o[0]) / sx, (mStartPoint.y - o[1]) / sy,
                (mEndPoint.x - o[0]) / sx, (mEndPoint.y - o[1]) / sy);
    }

    /** The stand-in keeps pdfbox's default style for a new annotation. */
    protected void setupAnnot(Annot annot, boolean isNew) {
    }

    /** No one listens for new annotations in the stand-in. */
    protected void notifyAnnotAdded() {
    }

    protected boolean finishUp(int pageNum) {
        mFinished = true;
        mPdfViewCtrl.invalidate();
        return true;
    }
}
