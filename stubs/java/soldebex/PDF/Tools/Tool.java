// Stand-in for the PDF SDK, which is a renderer and is not served here: the base of the tools a ToolManager holds.
package soldebex.PDF.Tools;

import android.view.MotionEvent;

public abstract class Tool {
    public abstract int getMode();

    /** The view's touches, which a tool takes by returning true; the base takes none. */
    public boolean onDown(MotionEvent e) {
        return false;
    }

    public boolean onMove(MotionEvent e) {
        return false;
    }

    public boolean onUp(MotionEvent e, int pageNum) {
        return false;
    }
}
