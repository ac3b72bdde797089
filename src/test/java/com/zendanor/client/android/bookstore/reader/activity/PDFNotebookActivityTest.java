/*
 * Sets up a downloaded three-page PDF for book 102, posts a bookmark and a note to the local
 * server as another device would, and adds a highlight locally through the client. Opening the
 * book through PDFTronMainActivity and the viewer it starts pulls the two server records in; the
 * test waits until the book holds three selections. The notebook is then started from the viewer's
 * bar and checked tab by tab. It covers the colour filter, edit mode keeping taps from closing it,
 * and a note delete that leaves the item with status 0. Last, a bookmark tap turns the same viewer
 * to page 3.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.pdftron.pdfnet.viewer.CompleteReaderPDFViewCtrl;
import com.pdftron.pdfnet.viewer.TestPdf;
import com.pdftron.pdfnet.viewer.ViewerActivity;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.LocalStore;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.platform.api.task.PostRequest;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The PDF notebook: what the book's opening synced and the device keeps, filtered, deleted, and followed to its page. */
@RunWith(RobolectricTestRunner.class)
public class PDFNotebookActivityTest {

    @Rule
    public LocalStore store = new LocalStore();

    /**
     * Posts one insertRecord entry for user 1001 to the local server's endpoint, so the device
     * holds it only after a sync pulls it in. `record` is spliced into the JSON text as given, so
     * it must be a valid JSON object.
     */
    private void otherDevice(String path, String container, String record) throws Exception {
        new PostRequest("http://127.0.0.1:" + store.port + path, new JSONObject("{\"userId\": \"1001\", \"" + container
                + "\": {\"insertRecord\": [" + record + "]}}"), null).execute();
    }

    /**
     * Taps a tab or filter button, then waits until hlist shows exactly `count` rows. The list is
     * returned so callers can build row views and click items.
     */
    private static ListView tab(PDFNotebookActivity notebook, int button, int count) {
        notebook.findViewById(button).performClick();
        ListView list = notebook.findViewById(R.id.hlist);
        LocalStore.await(() -> list.getAdapter().getCount() == count, count + " rows");
        return list;
    }

    @Test
    public void listsFiltersDeletesAndOpensThePage() throws Exception {
        shadowOf(store.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Written with no password and three pages, so the bookmark's page number 3 is the last
        // page.
        TestPdf.write(new File(store.data, "books/102.pdf"), null, "one", "two", "three");
        store.shelf("{\"id\": \"102\", \"format\": 8}");
        BookstoreClient client = store.signedIn();
        client.doSyncMyBookShelf(null);
        store.download("102");
        LocalStore.await(() -> store.storage().getBookshelfItem("102").getDownloadStatus() == 2, "the download");
        otherDevice("/webcall/syncofflineuserbookmarks", "bookmarks", "{\"damsId\": \"102\", \"bookmarkPageNumber\": \"3\"}");
        // Coordinates and page number are sent as strings, and the page width as the pair "7,8".
        otherDevice("/webcall/syncofflineusernotes", "notes", "{\"damsId\": \"102\", \"noteXcoordinate\": \"5\", \"noteYcoordinate\": \"6\","
                + " \"notePageWidth\": \"7,8\", \"notePageNumber\": \"2\", \"noteDescription\": \"check the rate\"}");
        EpubSelectionItem highlight = new EpubSelectionItem();
        highlight.setBookId("102");
        highlight.setSelectionType(EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT);
        highlight.setSelectionColor("#78b4f3");
        highlight.setPageDisplayNo("2");
        highlight.setSelectionDisplayText("consideration");
        highlight.setStatus(1);
        // Stored on the device only, with status 1, on page 2, in #78b4f3, the colour that
        // hilight_color2 filters to later.
        client.addEpubSelection(highlight);

        // opening the book syncs its bookmarks and notes
        ShelfItem item = store.storage().getBookshelfItem("102");
        // Unlike the shelf's full read intent, this one carries only the book id and file path.
        // ViewerActivity is built from the intent this activity starts.
        Robolectric.buildActivity(PDFTronMainActivity.class, new Intent(Intent.ACTION_VIEW).putExtra("ReaderConstants.BOOK_ID", "102")
                .putExtra("filepathbsa", item.getDownloadedFileLocation())).setup();
        ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class, shadowOf(store.app).getNextStartedActivity()).setup().get();
        // Three means the local highlight plus the synced bookmark and note.
        LocalStore.await(() -> client.getAllEpubSelectionsForBook("102").size() == 3, "the sync");

        viewer.getSupportActionBar().getCustomView().findViewById(R.id.ab_action_notebook).performClick();
        Intent open = shadowOf(store.app).getNextStartedActivity();
        PDFNotebookActivity notebook = Robolectric.buildActivity(PDFNotebookActivity.class, open).setup().get();
        ListView marks = tab(notebook, R.id.notebook_bookmarks, 1);
        TextView title = marks.getAdapter().getView(0, null, marks).findViewById(R.id.B_title);
        // The bookmark's page number "3" is shown as "Page 3".
        assertEquals("Page 3", title.getText().toString());

        // the highlights' colour filter: yellow lists none, blue the blue one
        tab(notebook, R.id.notebook_highlights, 1);
        tab(notebook, R.id.hilight_color4, 0);
        ListView highlights = tab(notebook, R.id.hilight_color2, 1);
        // in edit mode a tap on a highlight, a note or a bookmark leaves the notebook open
        notebook.findViewById(R.id.editbutton).performClick();
        // performItemClick with a null view calls the item listener directly. In edit mode it must
        // not finish the notebook, and cancelbutton then leaves edit mode before the next tab.
        highlights.performItemClick(null, 0, 0);
        assertFalse(notebook.isFinishing());
        notebook.findViewById(R.id.cancelbutton).performClick();

        ListView notes = tab(notebook, R.id.notebook_notes, 1);
        notebook.findViewById(R.id.editbutton).performClick();
        notes.performItemClick(null, 0, 0);
        assertFalse(notebook.isFinishing());
        // The note's N_delete marks it and deletebutton removes it from the list. In storage, the
        // note that came from the server is kept with status 0.
        notes.getAdapter().getView(0, null, notes).findViewById(R.id.N_delete).performClick();
        notebook.findViewById(R.id.deletebutton).performClick();
        LocalStore.await(() -> notes.getAdapter().getCount() == 0, "the delete");
        EpubSelectionItem note = client.getAllEpubSelectionsForBook("102", EpubSelectionItem.SELECTION_TYPE_NOTE).get(0);
        assertEquals(Integer.valueOf(0), note.getStatus());

        // a bookmark turns the viewer to its page and closes the notebook
        ListView bookmarks = tab(notebook, R.id.notebook_bookmarks, 1);
        notebook.findViewById(R.id.editbutton).performClick();
        // In edit mode the tap is ignored; after cancel, the same tap acts.
        bookmarks.performItemClick(null, 0, 0);
        assertFalse(notebook.isFinishing());
        notebook.findViewById(R.id.cancelbutton).performClick();
        bookmarks.performItemClick(null, 0, 0);
        // The page is read from the viewer built earlier, which the notebook turned while
        // finishing.
        CompleteReaderPDFViewCtrl ctrl = viewer.findViewById(R.id.pdfviewctrl);
        assertEquals(3, ctrl.getCurrentPage());
        assertTrue(notebook.isFinishing());
    }
}
