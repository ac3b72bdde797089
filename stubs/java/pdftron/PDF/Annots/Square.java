// Stand-in for the PDF SDK, which is a renderer and is not served here: a square annotation (pdfbox).
package pdftron.PDF.Annots;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquare;

import pdftron.PDF.Annot;
import pdftron.PDF.PDFDoc;
import pdftron.PDF.Rect;

public class Square extends Annot {
    private final PDFDoc mDoc;
    private final PDAnnotationSquare mSquare;

    private Square(PDFDoc doc, PDAnnotationSquare square) {
        super(square);
        mDoc = doc;
        mSquare = square;
    }

    public static Square create(PDFDoc doc, Rect rect) {
        PDAnnotationSquare square = new PDAnnotationSquare();
        square.setRectangle(new PDRectangle((float) rect.x1, (float) rect.y1, (float) (rect.x2 - rect.x1), (float) (rect.y2 - rect.y1)));
        return new Square(doc, square);
    }

    public void refreshAppearance() {
        mSquare.constructAppearances(mDoc.getPDDocument());
    }
}
