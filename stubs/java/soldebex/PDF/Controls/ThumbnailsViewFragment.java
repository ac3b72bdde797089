// Stand-in for the PDF SDK, which is a renderer and is not served here: the page thumbnails dialog. The stand-in
// draws no thumbnails, so the dialog holds nothing.
package soldebex.PDF.Controls;

import androidx.fragment.app.DialogFragment;

import soldebex.PDF.PDFViewCtrl;

public class ThumbnailsViewFragment extends DialogFragment {

    public interface ThumbnailsViewFragmentListener {
        void onThumbnailsViewDialogDismiss();
    }

    public static ThumbnailsViewFragment newInstance(PDFViewCtrl ctrl) {
        return new ThumbnailsViewFragment();
    }
}
