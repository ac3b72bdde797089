// Stand-in for the PDF SDK, which is a renderer and is not served here: an annotation (a pdfbox one).
package pdftron.PDF;

import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;

public class Annot {
    final PDAnnotation mAnnot;

    public Annot(PDAnnotation annot) {
        mAnnot = annot;
    }

    public boolean isValid() {
        return mAnnot != null;
    }
}
