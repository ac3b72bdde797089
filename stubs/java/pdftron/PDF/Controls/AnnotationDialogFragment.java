// Stand-in for the PDF SDK, which is a renderer and is not served here: the document's markup annotations
// (pdfbox), page by page. A click moves the view to the annotation's page and tells the host activity.
package pdftron.PDF.Controls;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationMarkup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pdftron.PDF.Annot;

public class AnnotationDialogFragment extends DocListFragment {

    public interface AnnotationDialogFragmentListener {
        void onAnnotationClicked(Annot annotation);
    }

    private final List<PDAnnotation> mAnnots = new ArrayList<>();
    private final List<Integer> mPages = new ArrayList<>();

    @Override
    void load(PDDocument pd) throws IOException {
        mAnnots.clear();
        mPages.clear();
        for (int i = 0; i < pd.getNumberOfPages(); i++) {
            for (PDAnnotation annot : pd.getPage(i).getAnnotations()) {
                if (annot instanceof PDAnnotationMarkup) {
                    mAnnots.add(annot);
                    mPages.add(i + 1);
                    String contents = annot.getContents();
                    mAdapter.add("Page " + (i + 1) + ": " + annot.getSubtype() + (contents == null ? "" : " " + contents));
                }
            }
        }
    }

    @Override
    void onItemClick(PDDocument pd, int position) {
        mPdfViewCtrl.setCurrentPage(mPages.get(position));
        if (getActivity() instanceof AnnotationDialogFragmentListener) {
            ((AnnotationDialogFragmentListener) getActivity()).onAnnotationClicked(new Annot(mAnnots.get(position)));
        }
    }
}
