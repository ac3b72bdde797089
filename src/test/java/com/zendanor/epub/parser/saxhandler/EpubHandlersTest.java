/*
 * Tests of the book's SAX handlers on small EPUB 2 and EPUB 3 folders loaded from the test
 * classpath, plus the image-shelf handler on inline XML. parseBook chains the handlers: the
 * container handler yields the root file, the OPF handler the metadata, manifest and spine, then
 * each media overlay, the NCX and the iBooks display options are parsed when present. Each step
 * reads paths from what the previous handlers stored in the EPub, so the order cannot change. The
 * image-shelf test reads the ContentValues back out of the insert operations the handler builds.
 */
package com.zendanor.epub.parser.saxhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;

import com.zendanor.client.android.bsa.provider.ImageShelf;
import com.zendanor.epub.nav.vo.NavPoint;
import com.zendanor.epub.vo.EPub;
import com.zendanor.epub.vo.Item;
import com.zendanor.epub.vo.Itemref;
import com.zendanor.epub.vo.Meta;
import com.zendanor.epub.vo.OPFDocument;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.helpers.DefaultHandler;

/** The book's SAX handlers, wired as ExtractEpub.parseBook wires them, on tiny EPUB 2 and 3 folders. */
@RunWith(RobolectricTestRunner.class)
public class EpubHandlersTest {

    @Test
    public void epub2ContainerOpfAndNestedNcx() throws Exception {
        EPub epub = parseBook("epub2");
        // The container's root file gives both the OPF path and the folder that manifest hrefs are
        // relative to.
        assertEquals("OEBPS", epub.getRootFiles().get(0).getRootFolderPath());
        OPFDocument opf = epub.getContent();
        assertEquals("2.0", opf.getVersion());
        assertEquals("Law of Contracts", opf.getMetadata().getAdditionalInfo().get("Title"));
        assertEquals("A. Author", opf.getMetadata().getAdditionalInfo().get("Creator"));
        Meta cover = opf.getMetadata().getMetas().get(0);
        assertEquals("cover=cover-img", cover.getProperty() + "=" + cover.getValue());
        assertEquals("toc.ncx", opf.getManifest().getNCXFilename());
        // The manifest keeps a second NCX name besides the main toc.ncx.
        assertEquals("adv.ncx", opf.getManifest().getAdvanceTocNCXFileName());
        assertEquals(4, opf.getManifest().getItems().size());
        Itemref notes = opf.getSpine().get(1);
        // The spine entry keeps its idref, its linear attribute and its zero-based position, here
        // 1.
        assertEquals("notes no 1", notes.getIdref() + " " + notes.getLinear() + " " + notes.getIndex());
        // The first spine entry yields null for linear.
        assertNull(opf.getSpine().get(0).getLinear());
        // navPoints in document order with their depth; the pageList is left out
        List<NavPoint> points = epub.getNavigator().getNavPoints();
        // Four navPoints flattened in document order; levels 0, 1, 2, 0 mean np2 sits inside np1
        // and np3 inside np2.
        assertEquals(4, points.size());
        int[] levels = { 0, 1, 2, 0 };
        for (int i = 0; i < 4; i++) {
            assertEquals("np" + (i + 1), points.get(i).getId());
            assertEquals(levels[i], points.get(i).getLevel());
        }
        // The label's XML entity comes back decoded as "&".
        assertEquals("Part & One", points.get(0).getLabel());
        assertEquals("Notes", points.get(3).getLabel());
        assertEquals("text/ch1.xhtml#offer", points.get(1).getSrc());
    }

    @Test
    public void epub3MetasSmilAndFixedLayout() throws Exception {
        EPub epub = parseBook("epub3");
        OPFDocument opf = epub.getContent();
        // An empty root folder path.
        assertEquals("", epub.getRootFiles().get(0).getRootFolderPath());
        assertEquals("3.0", opf.getVersion());
        assertEquals("Torts", opf.getMetadata().getAdditionalInfo().get("Title"));
        List<Meta> metas = opf.getMetadata().getMetas();
        assertEquals(2, metas.size());
        assertEquals("rendition:layout", metas.get(1).getProperty());
        assertEquals("pre-paginated", metas.get(1).getValue());
        assertNull(opf.getManifest().getNCXFilename());
        // With no NCX named in the manifest, parseBook skips the NCX step, so the navigator stays
        // null.
        assertNull(epub.getNavigator());
        // Set by FixedLayoutHandler from the iBooks display options file.
        assertTrue(epub.getFixedLayout().isFixedLayout());

        // The second manifest item has a media overlay, and its SMIL gives three pars.
        assertEquals(3, opf.getManifest().getItems().get(1).getSmilPars().size());
    }

    @Test
    public void imageShelfXmlGivesOneInsertPerImage() throws Exception {
        // The second image has only a title, no mediaType attribute, description, URI or
        // thumbnail.
        String xml = "<imageshelf><chapter id=\"c1\"><image id=\"i1\" mediaType=\"2\"><title>T</title>"
                + "<description>D</description><uri>http://h/i1.png</uri><thumbnail>http://h/t1.png</thumbnail></image>"
                + "</chapter><chapter id=\"c2\"><image id=\"i2\"><title>U</title></image></chapter></imageshelf>";
        // The book id and the timestamp are copied into every row the handler builds.
        ImageShelfHandler handler = new ImageShelfHandler(RuntimeEnvironment.getApplication(), "101", 1700000000000L);
        parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
        List<ContentProviderOperation> operations = handler.getImageShelfOperations();
        assertEquals(2, operations.size());
        assertTrue(operations.get(0).isInsert());
        assertEquals(ImageShelf.CONTENT_URI, operations.get(0).getUri());
        ContentValues first = values(operations.get(0));
        assertEquals("101", first.getAsString(ImageShelf._BOOK_ID));
        assertEquals("c1", first.getAsString(ImageShelf._CHAPTER_ID));
        assertEquals("i1", first.getAsString(ImageShelf._IMAGE_ID));
        assertEquals("T", first.getAsString(ImageShelf._TITLE));
        assertEquals("D", first.getAsString(ImageShelf._DESCRIPTION));
        assertEquals("http://h/i1.png", first.getAsString(ImageShelf._IMAGE_URI));
        assertEquals("http://h/t1.png", first.getAsString(ImageShelf._THUMP_IMAGE_PATH));
        // mediaType "2" is read as an integer; the second image, lacking it, gets 1.
        assertEquals(2, (int) first.getAsInteger(ImageShelf._MEDIA_TYPE));
        assertEquals(1700000000000L, (long) first.getAsLong(ImageShelf._LAST_UPDATED_DATE));
        // Every row starts with download status 0.
        assertEquals(0, (int) first.getAsInteger(ImageShelf._DOWNLOAD_STATUS));
        ContentValues second = values(operations.get(1));
        assertEquals("c2 i2 1", second.getAsString(ImageShelf._CHAPTER_ID) + " " + second.getAsString(ImageShelf._IMAGE_ID)
                + " " + second.getAsInteger(ImageShelf._MEDIA_TYPE));
    }

    /** The steps of ExtractEpub.parseBook: container, OPF, each media overlay, NCX, iBooks options. */
    private EPub parseBook(String name) throws Exception {
        File book = book(name);
        EPub epub = new EPub();
        parse(new FileInputStream(new File(book, "META-INF/container.xml")), new ContainerHandler(epub));
        // Book path, root folder and separators; with the EPUB 3 empty root folder this gives
        // ".../epub3//" before each href.
        String root = book.getAbsolutePath() + File.separatorChar + epub.getRootFiles().get(0).getRootFolderPath() + File.separatorChar;
        OPFHandler opfHandler = new OPFHandler();
        parse(new FileInputStream(new File(book, epub.getRootFiles().get(0).getFullPath())), opfHandler);
        epub.setContent(opfHandler.getContent());
        List<Item> items = epub.getContent().getManifest().getItems();
        // Each item whose media-overlay id matches another item's id gets that SMIL parsed into
        // it; items with no overlay never match, since equals(null) is false.
        for (Item item : items) {
            for (Item smil : items) {
                if (smil.getId().equals(item.getMediaOverlay())) {
                    String path = root + smil.getHref();
                    // The SMIL's own folder, up to and including the last '/', is passed so the
                    // handler can resolve paths relative to it.
                    parse(new FileInputStream(path), new SmilHandler(item, path.substring(0, path.lastIndexOf('/') + 1)));
                }
            }
        }
        // The NCX is parsed only when the manifest names one.
        String ncx = epub.getContent().getManifest().getNCXFilename();
        if (ncx != null) {
            NCXHandler ncxHandler = new NCXHandler();
            parse(new FileInputStream(root + ncx), ncxHandler);
            epub.setNavigator(ncxHandler.getNcx());
        }
        // The display options file is optional, so the fixed-layout step runs only when it exists.
        File options = new File(book, "META-INF/com.apple.ibooks.display-options.xml");
        if (options.exists()) {
            parse(new FileInputStream(options), new FixedLayoutHandler(epub));
        }
        return epub;
    }

    private static File book(String name) throws Exception {
        return new File(EpubHandlersTest.class.getResource("/epub/" + name).toURI());
    }

    /**
     * The stream is closed in finally, even when parsing throws.
     */
    private static void parse(InputStream in, DefaultHandler handler) throws Exception {
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
        } finally {
            in.close();
        }
    }

    /**
     * With an empty results array there is nothing to resolve, so this returns the operation's own
     * values as ContentValues.
     */
    private static ContentValues values(ContentProviderOperation operation) {
        return operation.resolveValueBackReferences(new ContentProviderResult[0], 0);
    }
}
