// Stand-in for the PDF SDK, which is a renderer and is not served here: it holds the chosen tool (Pan, or RectCreate
// for mode 5) and hands the view's touch gestures to its PreToolManagerListener, then its touches to the tool.
package pdftron.PDF.Tools;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import pdftron.PDF.PDFViewCtrl;

public class ToolManager implements View.OnTouchListener {

    /** Called before the tool; true consumes the gesture. */
    public interface PreToolManagerListener {
        boolean onSingleTapConfirmed(MotionEvent e);

        boolean onMove(MotionEvent e1, MotionEvent e2, float x_dist, float y_dist);

        boolean onScaleBegin(float x, float y);

        boolean onUp(MotionEvent e, int priorEventMode);
    }

    private final PDFViewCtrl mCtrl;
    private Tool mTool = new Pan();
    private final GestureDetector mGestures;
    private final ScaleGestureDetector mScale;
    private PreToolManagerListener mListener;

    public ToolManager(PDFViewCtrl ctrl) {
        mCtrl = ctrl;
        mGestures = new GestureDetector(ctrl.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return mListener != null && mListener.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                return mListener != null && mListener.onMove(e1, e2, dx, dy);
            }
        });
        mScale = new ScaleGestureDetector(ctrl.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (mListener != null) mListener.onScaleBegin(detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setBuiltInPanModeToolbarEnable(boolean enabled) {
    }

    public void setBuiltInPageNumberIndicatorVisible(boolean visible) {
    }

    public void setPreToolManagerListener(PreToolManagerListener listener) {
        mListener = listener;
    }

    public Tool getTool() {
        return mTool;
    }

    /** 5 chooses a new rectangle tool, any other mode Pan. */
    public void setToolMode(int mode) {
        mTool = mode == 5 ? new RectCreate(mCtrl) : new Pan();
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        mScale.onTouchEvent(e);
        mGestures.onTouchEvent(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTool.onDown(e);
                break;
            case MotionEvent.ACTION_MOVE:
                mTool.onMove(e);
                break;
            case MotionEvent.ACTION_UP:
                // A tool that took the up is done: a new one of its mode takes the next drag.
                if ((mListener == null || !mListener.onUp(e, mTool.getMode())) && mTool.onUp(e, mCtrl.getCurrentPage())) {
                    setToolMode(mTool.getMode());
                }
                break;
        }
        return true;
    }
}
