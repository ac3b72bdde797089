// Stand-in for the PDF SDK, which is a renderer and is not served here: the annotation toolbar. The code never
// builds one, so the stand-in has nothing to show.
package soldebex.PDF.Controls;

public class AnnotationToolbar {
    public boolean isShowing() {
        return false;
    }

    public void dismiss() {
    }

    public void onConfigurationChanged() {
    }
}
