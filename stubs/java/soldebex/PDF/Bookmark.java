// Stand-in for the PDF SDK, which is a renderer and is not served here: an entry of the document's outline.
package soldebex.PDF;

import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;

public class Bookmark {
    // The outline entry this one stands for.
    private final PDOutlineItem mItem;

    public Bookmark(PDOutlineItem item) {
        mItem = item;
    }
}
