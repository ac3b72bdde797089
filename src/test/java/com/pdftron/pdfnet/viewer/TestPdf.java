/*
 * Writes a PDF with pdfbox for the viewer tests. Each text gets its own page, drawn in 12-point
 * Helvetica, with an outline entry pointing at that page, and a square annotation goes on the last
 * page. Passing a user password encrypts the file, while null leaves it unencrypted. At least one
 * text is needed, because the annotation is placed on page number count minus one.
 */
package com.pdftron.pdfnet.viewer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquare;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;

import java.io.File;

/** A book made with pdfbox: one line of text a page, a chapter in the outline for each page, a square on the last. */
public class TestPdf {

    public static File write(File file, String userPassword, String... pageTexts) throws Exception {
        // Creates any missing folders, so nested paths such as a/b/a.pdf can be written.
        file.getParentFile().mkdirs();
        try (PDDocument doc = new PDDocument()) {
            PDDocumentOutline outline = new PDDocumentOutline();
            doc.getDocumentCatalog().setDocumentOutline(outline);
            for (String text : pageTexts) {
                PDPage page = new PDPage();
                doc.addPage(page);
                try (PDPageContentStream out = new PDPageContentStream(doc, page)) {
                    out.beginText();
                    out.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                    // Places the baseline 72 points from the left edge and 700 points up, near the
                    // top of a default page.
                    out.newLineAtOffset(72, 700);
                    out.showText(text);
                    out.endText();
                }
                PDPageFitDestination destination = new PDPageFitDestination();
                destination.setPage(page);
                PDOutlineItem chapter = new PDOutlineItem();
                // The page count is read after addPage, so the first page's entry is Chapter 1 and
                // the third page's is Chapter 3.
                chapter.setTitle("Chapter " + doc.getNumberOfPages());
                chapter.setDestination(destination);
                outline.addLast(chapter);
            }
            PDAnnotationSquare square = new PDAnnotationSquare();
            // A 50-point square whose lower-left corner sits at 100, 100.
            square.setRectangle(new PDRectangle(100, 100, 50, 50));
            square.setContents("check");
            doc.getPage(doc.getNumberOfPages() - 1).getAnnotations().add(square);
            if (userPassword != null) {
                // The owner password is fixed and the default AccessPermission grants everything.
                // Only the user password varies, and it is used with a 128-bit key.
                StandardProtectionPolicy policy = new StandardProtectionPolicy("owner-secret", userPassword, new AccessPermission());
                policy.setEncryptionKeyLength(128);
                doc.protect(policy);
            }
            doc.save(file);
        }
        return file;
    }
}
