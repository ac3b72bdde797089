// Stand-in for the PDF SDK, which is a renderer and is not served here: the base of the tools a ToolManager holds.
package pdftron.PDF.Tools;

import android.view.MotionEvent;

public abstract class Tool {
    public abstract int getMode();

    /** The view's touches, which the base ignores. */
    public void onDown(MotionEvent e) {
    }

    public void onMove(MotionEvent e) {
    }

    /** True when the tool took the up. */
    public boolean onUp(MotionEvent e, int pageNum) {
        return false;
    }
}
