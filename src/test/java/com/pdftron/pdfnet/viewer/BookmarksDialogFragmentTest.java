/*
 * Drives the viewer's bookmarks dialog end to end on a three-page PDF from TestPdf. The test opens
 * ViewerActivity on that file, and the helpers reopen the dialog from the action bar, switch its
 * tabs, and tap or long-press list rows. Each helper idles the main looper after it acts, because
 * the dialog, its tabs and the page jumps are posted there. The activity field must be set before
 * tab is called. The test ends by pausing the viewer and reading the saved file back with pdfbox.
 */
package com.pdftron.pdfnet.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.zendanor.client.android.bookstore.reader.R;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** The viewer's bookmarks dialog: the user's bookmarks, kept in the book, its outline and its annotations. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksDialogFragmentTest {

    private ViewerActivity activity;

    /** Opens the dialog from the action bar and shows the given tab; returns that tab's list. */
    private ListView tab(int index, String tag) {
        activity.getSupportActionBar().getCustomView().findViewById(R.id.ab_action_outline).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("bookmarks_dialog");
        ((TabHost) dialog.getView().findViewById(android.R.id.tabhost)).setCurrentTab(index);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment tab = dialog.getChildFragmentManager().findFragmentByTag(tag);
        // In the bookmark tab the list is the second child of the tab layout, after the add
        // control at child 0 that the test taps. The other tabs hold their list first.
        return (ListView) ((LinearLayout) tab.getView()).getChildAt(index == 0 ? 1 : 0);
    }

    private static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses a user bookmark and presses a button of the dialog that offers, after typing a title. */
    private static void edit(ListView list, int position, int button, String title) {
        // Calls the long-press listener directly. The alert dialog it opens is the latest one, and
        // that dialog's view is the title field.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(title);
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addsRenamesDeletesAndFollowsBookmarksOutlineAndAnnotations() throws Exception {
        File file = TestPdf.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "b.pdf"), null, "one", "two", "three");
        ActivityController<ViewerActivity> controller =
                Robolectric.buildActivity(ViewerActivity.class, new Intent().putExtra("filepathbsa", file.getPath())).setup();
        activity = controller.get();
        CompleteReaderPDFViewCtrl ctrl = activity.findViewById(R.id.pdfviewctrl);

        // Page 2 and then page 3 are bookmarked, so row 0 reads Page 2. Renaming row 0 and
        // pressing the neutral button on row 1 leaves one row, Offer, which shows that the neutral
        // button deletes.
        ListView marks = tab(0, "bookmark");
        LinearLayout tabView = (LinearLayout) marks.getParent();
        ctrl.setCurrentPage(2);
        tabView.getChildAt(0).performClick();
        ctrl.setCurrentPage(3);
        tabView.getChildAt(0).performClick();
        assertEquals("Page 2", marks.getAdapter().getItem(0));
        edit(marks, 0, DialogInterface.BUTTON_POSITIVE, "Offer");
        edit(marks, 1, DialogInterface.BUTTON_NEUTRAL, "");
        assertEquals(1, marks.getAdapter().getCount());
        assertEquals("Offer", marks.getAdapter().getItem(0));
        // A tap on Offer jumps back to page 2 and closes the dialog, so its fragment is gone.
        click(marks, 0);
        assertEquals(2, ctrl.getCurrentPage());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("bookmarks_dialog"));

        ListView outline = tab(1, "outline");
        // Outline titles run Chapter 1 to Chapter 3 in page order, so row 2 leads to page 3.
        assertEquals("Chapter 3", outline.getAdapter().getItem(2));
        click(outline, 2);
        assertEquals(3, ctrl.getCurrentPage());

        // Starting from page 1 shows that the jump comes from the annotation. TestPdf's only
        // annotation is the square on the last page.
        ctrl.setCurrentPage(1);
        ListView annotations = tab(2, "annotation");
        assertEquals(1, annotations.getAdapter().getCount());
        click(annotations, 0);
        assertEquals(3, ctrl.getCurrentPage());

        // the bookmarks are saved into the book when the viewer pauses
        controller.pause();
        try (PDDocument saved = Loader.loadPDF(file)) {
            // UserBookmarks in the catalog holds one array per bookmark, and the second element of
            // each is its title.
            COSArray bookmarks = saved.getDocumentCatalog().getCOSObject().getCOSArray(COSName.getPDFName("UserBookmarks"));
            assertEquals("Offer", ((COSArray) bookmarks.getObject(0)).getString(1));
        }
    }
}
