// Stand-in for the PDF SDK, which is a renderer and is not served here: the page thumbnails dialog. The stand-in
// draws no thumbnails, so the dialog holds nothing.
package pdftron.PDF.Controls;

import androidx.fragment.app.DialogFragment;

import pdftron.PDF.PDFViewCtrl;

public class ThumbnailsViewFragment extends DialogFragment {

    public interface ThumbnailsViewFragmentListener {
        void onThumbnailsViewDialogDismiss();
    }

    public static ThumbnailsViewFragment newInstance(PDFViewCtrl ctrl) {
        return new ThumbnailsViewFragment();
    }
}
