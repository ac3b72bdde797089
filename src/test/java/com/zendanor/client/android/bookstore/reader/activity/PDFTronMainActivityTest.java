/*
 * Follows the shelf's read intent for a password-protected five-page PDF into the viewer.
 * PDFTronMainActivity takes the book id, file path, encrypted key and last page from the intent,
 * starts ViewerActivity and finishes; each test builds the viewer from that started intent.
 * downloaded and open set up the shared state: permissions, the written PDF, a shelf entry
 * carrying its encKey, and a finished download. Every test but the missing-file one starts from
 * that same downloaded book. The tests cover the saved page on reopen, sharing through the app's
 * file provider, and rectangle-tool squares that survive a reopen. They also cover the dialogs for
 * a wrong key and for a missing file.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.pdftron.pdfnet.viewer.CompleteReaderPDFViewCtrl;
import com.pdftron.pdfnet.viewer.TestPdf;
import com.pdftron.pdfnet.viewer.ViewerActivity;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.LocalStore;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ioffline.sdk.eservice.crypto.EncryptionTool;
import com.zendanor.ioffline.sdk.eservice.net.ReadProperties;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquare;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Opening a downloaded PDF book as the shelf does: the password from the book's key, the reader at the page it was left at;
 * then sharing it and drawing squares on it from the viewer's bar. */
@RunWith(RobolectricTestRunner.class)
public class PDFTronMainActivityTest {

    @Rule
    public LocalStore store = new LocalStore();

    /** The shelf's read action for a downloaded PDF. */
    private static Intent read(ShelfItem item, String encKey) {
        // Puts on the same extras the shelf sends. The key is a parameter so one test can pass a
        // wrong key in place of the book's own.
        return new Intent(Intent.ACTION_VIEW).putExtra("ReaderConstants.BOOK_ID", item.getId())
                .putExtra("book-name", item.getName()).putExtra("filepathbsa", item.getDownloadedFileLocation())
                .putExtra("BK_string", encKey).putExtra("com.zendanor.bowker.android.reader.pageno", item.getLastReadpage());
    }

    private ShelfItem downloaded() throws Exception {
        shadowOf(store.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The PDF is locked with LocalStore.ZIP_PASSWORD and given five pages. The shelf entry
        // below carries LocalStore.encKey(), the key the first test opens it with.
        TestPdf.write(new File(store.data, "books/102.pdf"), LocalStore.ZIP_PASSWORD, "one", "two", "three", "four", "five");
        store.shelf("{\"id\": \"102\", \"format\": 8, \"encKey\": \"" + LocalStore.encKey() + "\"}");
        BookstoreClient client = store.signedIn();
        client.doSyncMyBookShelf(null);
        store.download("102");
        // The item is read back after the wait rather than kept from before, so read() sees the
        // stored file location.
        LocalStore.await(() -> store.storage().getBookshelfItem("102").getDownloadStatus() == 2, "the download");
        return store.storage().getBookshelfItem("102");
    }

    /** The shelf's read action, as far as the viewer it starts. */
    private ActivityController<ViewerActivity> open(ShelfItem item) {
        // The activity must finish itself once it has started the viewer, and the intent it
        // started must name ViewerActivity.
        PDFTronMainActivity main = Robolectric.buildActivity(PDFTronMainActivity.class, read(item, item.getEncKey())).setup().get();
        assertTrue(main.isFinishing());
        Intent started = shadowOf(store.app).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ViewerActivity.class, started).setup();
    }

    @Test
    public void opensTheBookWithItsKeyAtPageOneThenAtThePageItWasLeftAt() throws Exception {
        ShelfItem item = downloaded();
        ActivityController<ViewerActivity> viewer = open(item);
        // One open raises the read count to 1.
        assertEquals(1, store.storage().getBookshelfItem("102").getReadCount());
        CompleteReaderPDFViewCtrl ctrl = viewer.get().findViewById(R.id.pdfviewctrl);
        assertEquals(5, ctrl.getDoc().getPageCount());
        // A fresh book starts on page 1 of 5.
        assertEquals("1 of 5", ((TextView) viewer.get().findViewById(R.id.page_number_indicator_current_page)).getText().toString());

        ctrl.setCurrentPage(4);
        // Back, pause and stop, but no destroy, stand for leaving the viewer. The reopen passes
        // the same ShelfItem that was read before the first open, yet lands on page 4.
        viewer.get().onBackPressed();
        viewer.pause().stop();
        ctrl = open(item).get().findViewById(R.id.pdfviewctrl);
        assertEquals(4, ctrl.getCurrentPage());
    }

    @Test
    public void sharesTheOpenBookThroughTheAppsFileProvider() throws Exception {
        ShelfItem item = downloaded();
        ViewerActivity viewer = open(item).get();
        viewer.getSupportActionBar().getCustomView().findViewById(R.id.ab_action_share).performClick();
        // Idling commits the picker fragment so findFragmentByTag can see it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) viewer.getSupportFragmentManager().findFragmentByTag("share_picker");
        ListView modes = picker.getDialog().findViewById(R.id.fragment_share_mode_picker_dialog_listview);
        // The picker offers two modes; the first one is picked.
        assertEquals(2, modes.getCount());
        modes.performItemClick(null, 0, 0);
        Intent chooser = shadowOf(store.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream's authority is the package name plus ".pdfshare". Reading it through the
        // content resolver must give the downloaded file byte for byte.
        assertEquals(store.app.getPackageName() + ".pdfshare", stream.getAuthority());
        try (InputStream in = store.app.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(Files.readAllBytes(new File(item.getDownloadedFileLocation()).toPath()), in.readAllBytes());
        }
    }

    @Test
    public void aDragWithTheRectangleToolAddsASquareKeptInTheBook() throws Exception {
        ShelfItem item = downloaded();
        ActivityController<ViewerActivity> viewer = open(item);
        CompleteReaderPDFViewCtrl ctrl = viewer.get().findViewById(R.id.pdfviewctrl);
        // Idling first lets work posted by setup run before the page is set.
        shadowOf(Looper.getMainLooper()).idle();
        ctrl.setCurrentPage(2);
        viewer.get().getSupportActionBar().getCustomView().findViewById(R.id.ab_action_annotation_toolbar).performClick();
        button(viewer.get(), "Rectangle").performClick();
        // A press and lift at one point draws nothing. getPage(1) is zero-based in PDFBox, so it
        // is page 2, the current page.
        touch(ctrl, 50, 60, 50, 60);
        assertEquals(0, ctrl.getDoc().getPDDocument().getPage(1).getAnnotations().size());
        // Dragging from (40,60) to (140,200) adds one annotation.
        touch(ctrl, 40, 60, 140, 200);
        List<PDAnnotation> annots = ctrl.getDoc().getPDDocument().getPage(1).getAnnotations();
        assertEquals(1, annots.size());
        // the square's corners fall on the dragged points
        PDRectangle rect = annots.get(0).getRectangle();
        // PDF y grows upward and screen y downward. So the lower-left x with the upper-right y
        // maps to the top-left drag point (40,60), and the opposite pair maps to (140,200), each
        // within 0.5.
        assertArrayEquals(new double[] {40, 60}, ctrl.convPagePtToScreenPt(rect.getLowerLeftX(), rect.getUpperRightY(), 2), 0.5);
        assertArrayEquals(new double[] {140, 200}, ctrl.convPagePtToScreenPt(rect.getUpperRightX(), rect.getLowerLeftY(), 2), 0.5);
        // The tool stays selected after a drag, so a second drag adds a second square.
        touch(ctrl, 150, 60, 200, 100);
        assertEquals(2, ctrl.getDoc().getPDDocument().getPage(1).getAnnotations().size());

        // ending annotating brings back Pan: a tap in the middle hides the bars again
        button(viewer.get(), "Done").performClick();
        // After Done the bar is showing. A centre tap hides it, which shows taps reach panning
        // again.
        assertTrue(viewer.get().getSupportActionBar().isShowing());
        touch(ctrl, ctrl.getWidth() / 2f, ctrl.getHeight() / 2f, ctrl.getWidth() / 2f, ctrl.getHeight() / 2f);
        assertFalse(viewer.get().getSupportActionBar().isShowing());
        viewer.get().onBackPressed();
        // This time the viewer is destroyed before reopening. Both squares are read back from the
        // reopened document, and the first is a PDAnnotationSquare.
        viewer.pause().stop().destroy();
        ctrl = open(item).get().findViewById(R.id.pdfviewctrl);
        annots = ctrl.getDoc().getPDDocument().getPage(1).getAnnotations();
        assertEquals(2, annots.size());
        assertTrue(annots.get(0) instanceof PDAnnotationSquare);
    }

    /**
     * Searches the content view for views showing `text` and returns the first. With no match,
     * get(0) throws IndexOutOfBoundsException.
     */
    private static View button(ViewerActivity viewer, String text) {
        ArrayList<View> found = new ArrayList<>();
        viewer.findViewById(android.R.id.content).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** A press at one point, moved to another and lifted there. */
    private static void touch(View view, float x1, float y1, float x2, float y2) {
        // All three events share the down time t; the move comes at t+20 and the lift at t+50. The
        // looper then runs work posted up to 400 ms ahead, so anything the gesture scheduled has
        // fired before the caller checks.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x2, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x2, y2, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void aWrongKeyPromptsThreeTimesThenRefusesAndOkCloses() throws Exception {
        ShelfItem item = downloaded();
        // Encrypts the password "not-it" with the retailKey property, so the key is well formed
        // but does not open this book.
        String wrongKey = EncryptionTool.encryptStringData("not-it", ReadProperties.newInstance().getResource().getProperty("retailKey"));
        PDFTronMainActivity main = Robolectric.buildActivity(PDFTronMainActivity.class, read(item, wrongKey)).setup().get();
        // The first prompt asks for the password and the next two say it was incorrect. Each
        // prompt gets the wrong guess "guess".
        String[] messages = {main.getString(R.string.dialog_password_message), main.getString(R.string.dialog_password_incorrect_message),
                main.getString(R.string.dialog_password_incorrect_message)};
        for (String message : messages) {
            // Idling lets the next password dialog fragment show before it is looked up by tag.
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog prompt = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("password_dialog")).getDialog();
            assertEquals(message, shadowOf(prompt).getMessage().toString());
            ((EditText) shadowOf(prompt).getView()).setText("guess");
            prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // After the third wrong guess, an alert says the password is not valid and no viewer has
        // been started. OK on that alert finishes the activity.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.password_not_valid_message), shadowOf(alert).getMessage().toString());
        assertEquals(null, shadowOf(store.app).getNextStartedActivity());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aMissingBookFileShowsTheErrorAndOkCloses() throws Exception {
        shadowOf(store.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The item is stored before its location is set, so the stored row has no file location.
        // The intent carries a path under the external files dir where nothing was written.
        ShelfItem item = new ShelfItem();
        item.setId("102");
        store.storage().addBookshelfBook(item);
        item.setDownloadedFileLocation(new File(store.app.getExternalFilesDir(null), "Android/data/com.lexisnexis.lexread/ebooks/102.pdf").getPath());
        PDFTronMainActivity main = Robolectric.buildActivity(PDFTronMainActivity.class, read(item, LocalStore.encKey())).setup().get();
        // The error alert is already up right after setup, with no idling.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.error_opn_file_msg), shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
