// Stand-in for the PDF SDK, which is a renderer and is not served here: the document's outline (pdfbox), indented
// by level. A click moves the view to the entry's page and tells the host activity.
package pdftron.PDF.Controls;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pdftron.PDF.Bookmark;

public class OutlineDialogFragment extends DocListFragment {

    public interface OutlineDialogFragmentListener {
        void onBookmarkClicked(Bookmark bookmark);
    }

    private final List<PDOutlineItem> mItems = new ArrayList<>();

    @Override
    void load(PDDocument pd) {
        mItems.clear();
        PDDocumentOutline outline = pd.getDocumentCatalog().getDocumentOutline();
        if (outline != null) {
            add(outline.children(), "");
        }
    }

    private void add(Iterable<PDOutlineItem> items, String indent) {
        for (PDOutlineItem item : items) {
            mItems.add(item);
            mAdapter.add(indent + item.getTitle());
            add(item.children(), indent + "    ");
        }
    }

    @Override
    void onItemClick(PDDocument pd, int position) throws IOException {
        PDOutlineItem item = mItems.get(position);
        PDPage page = item.findDestinationPage(pd);
        if (page != null) {
            mPdfViewCtrl.setCurrentPage(pd.getPages().indexOf(page) + 1);
        }
        if (getActivity() instanceof OutlineDialogFragmentListener) {
            ((OutlineDialogFragmentListener) getActivity()).onBookmarkClicked(new Bookmark());
        }
    }
}
