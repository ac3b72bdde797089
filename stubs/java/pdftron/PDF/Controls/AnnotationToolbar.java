// Stand-in for the PDF SDK, which is a renderer and is not served here: the annotation toolbar. A plain strip over
// the viewer, with a button for each tool the project holds (Rectangle) and one that ends annotating.
package pdftron.PDF.Controls;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import pdftron.PDF.Tools.ToolManager;

public class AnnotationToolbar {
    private final ViewGroup mParent;
    private final LinearLayout mStrip;
    private final ToolManager mToolManager;

    public AnnotationToolbar(Activity activity, ToolManager toolManager) {
        mParent = activity.findViewById(android.R.id.content);
        mToolManager = toolManager;
        mStrip = new LinearLayout(activity);
        mStrip.setBackgroundColor(0xCC37474F);
        addButton("Rectangle", v -> mToolManager.setToolMode(5));
        addButton("Done", v -> dismiss());
    }

    private void addButton(String text, View.OnClickListener listener) {
        Button button = new Button(mStrip.getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        mStrip.addView(button);
    }

    public void show() {
        if (!isShowing()) {
            mParent.addView(mStrip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
    }

    public boolean isShowing() {
        return mStrip.getParent() != null;
    }

    /** Ends annotating: the view goes back to Pan. */
    public void dismiss() {
        mToolManager.setToolMode(1);
        mParent.removeView(mStrip);
    }

    /** Lays the strip again for the new screen size. */
    public void onConfigurationChanged() {
        mStrip.requestLayout();
    }
}
