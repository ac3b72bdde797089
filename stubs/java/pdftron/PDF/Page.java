// Stand-in for the PDF SDK, which is a renderer and is not served here: one page of a PDFDoc (pdfbox).
package pdftron.PDF;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;

import java.io.IOException;
import java.util.List;

import pdftron.Common.PDFNetException;

public class Page {
    private final PDFDoc mDoc;
    private final PDPage mPage;

    Page(PDFDoc doc, PDPage page) {
        mDoc = doc;
        mPage = page;
    }

    public void annotPushBack(Annot annot) throws PDFNetException {
        try {
            List<PDAnnotation> annots = mPage.getAnnotations();
            annots.add(annot.mAnnot);
            mPage.setAnnotations(annots);
            annot.mAnnot.setPage(mPage);
            mDoc.setModified();
        } catch (IOException e) {
            throw new PDFNetException(e.getMessage(), e);
        }
    }
}
