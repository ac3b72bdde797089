/*
 * Exercises CompleteReaderMainActivity and its file fragments against four files written under the
 * app's external files folder: a password-protected PDF at the root, PDFs in a and in a/b, and a
 * text file. One test walks the whole path. The intent's file opens in the viewer, the local list
 * scans and orders the files, and a tap asks for a password. A selection then shares and moves,
 * the folder picker survives recreation, and the recent list shows its empty text. Finally a
 * second viewer shares its own book. Helpers attach fragments with commitNow and wait through
 * LocalStore.await until lists hold the expected count.
 */
package com.pdftron.pdfnet.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import com.zendanor.client.android.bookstore.LocalStore;
import com.zendanor.client.android.bookstore.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** The local and recent file lists, the folder picker and the share picker, in the activities that host them. */
@RunWith(RobolectricTestRunner.class)
public class LocalFileListViewFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * commitNow attaches the fragment before returning, so its view exists for the next step.
     */
    private static <T extends Fragment> T add(CompleteReaderMainActivity activity, T fragment) {
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /**
     * The condition holds only once the adapter exists and has exactly count rows. A list that
     * settles on a different count never meets it.
     */
    private static ListView loaded(ListFragment fragment, int count) {
        LocalStore.await(() -> fragment.getListView().getAdapter() != null && fragment.getListView().getAdapter().getCount() == count, "the list");
        return fragment.getListView();
    }

    private static FileInfo item(ListView list, int position) {
        return (FileInfo) list.getAdapter().getItem(position);
    }

    @Test
    public void listsOpensSharesAndPicksFolders() throws Exception {
        File root = app.getExternalFilesDir(null);
        File locked = TestPdf.write(new File(root, "locked.pdf"), "secret", "one");
        File nested = TestPdf.write(new File(root, "a/b/a.pdf"), null, "one");
        // The upper-case extension must still count as a PDF, while notes.txt must not. That is
        // why the list below expects three rows.
        File other = TestPdf.write(new File(root, "a/Z.PDF"), null, "one");
        new File(root, "a/notes.txt").createNewFile();
        ActivityController<CompleteReaderMainActivity> screen = Robolectric.buildActivity(CompleteReaderMainActivity.class,
                new Intent().putExtra("filepathbsa", other.getPath())).setup();
        CompleteReaderMainActivity activity = screen.get();
        // the file named in the intent opens in the viewer
        Intent viewed = shadowOf(app).getNextStartedActivity();
        assertEquals(other.getPath(), viewed.getStringExtra("filepathbsa"));

        // leaving while the first scan runs and coming back scans again
        LocalFileListViewFragment files = add(activity, LocalFileListViewFragment.newInstance());
        // The lifecycle round trip right after attaching checks that an interrupted scan is redone
        // and the list still fills.
        screen.pause().stop().start().resume();
        ListView list = loaded(files, 3);
        // The expected order is the root file first, then the file in a, then the file in a/b.
        assertEquals(locked, item(list, 0).getFile());
        assertEquals(other, item(list, 1).getFile());
        assertEquals(nested, item(list, 2).getFile());

        // a tap opens the file: this one asks for its password and opens with it
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ask = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("password_dialog")).getDialog();
        ((EditText) shadowOf(ask).getView()).setText("secret");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(locked.getPath(), open.getStringExtra("filepathbsa"));
        assertEquals("secret", open.getStringExtra("password"));

        // a long press selects; share offers the file, move opens the folder picker
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        activity.findViewById(R.id.cab_file_share).performClick();
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", share.getType());
        assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/a/Z.PDF"));
        activity.findViewById(R.id.cab_file_move).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("folder_picker_dialog");
        ListView folders = picker.getView().findViewById(R.id.fragment_folder_picker_dialog_folder_list);
        // The root holds one folder, a. Opening it lists two rows: the first has no file, and the
        // second is the sub-folder b.
        LocalStore.await(() -> folders.getAdapter().getCount() == 1, "the folders");
        folders.performItemClick(null, 0, 0);
        LocalStore.await(() -> folders.getAdapter().getCount() == 2 && item(folders, 0).getFile() == null, "the sub-folders");
        assertEquals("b", item(folders, 1).getName());
        // a rotation keeps the picker at its folder
        activity = screen.recreate().get();
        picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("folder_picker_dialog");
        assertEquals(new File(root, "a").getPath(),
                ((TextView) picker.getView().findViewById(R.id.fragment_folder_picker_dialog_current_folder)).getText().toString());

        RecentListViewFragment recent = add(activity, RecentListViewFragment.newInstance());
        // Once the progress bar hides, the empty view must show the empty-recent-list string.
        LocalStore.await(() -> !recent.getView().findViewById(R.id.fragment_recent_list_progress_bar_view).isShown(), "the recent list");
        assertEquals(app.getString(R.string.textview_empty_recent_list),
                ((TextView) recent.getView().findViewById(android.R.id.empty)).getText().toString());

        // the viewer's share picker offers the open book
        ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class, new Intent().putExtra("filepathbsa", nested.getPath())).setup().get();
        SharePickerDialogFragment.newInstance().show(viewer.getSupportFragmentManager(), "share");
        shadowOf(Looper.getMainLooper()).idle();
        ListView modes = ((DialogFragment) viewer.getSupportFragmentManager().findFragmentByTag("share")).getDialog()
                .findViewById(R.id.fragment_share_mode_picker_dialog_listview);
        // The row at position MODE_SHARE shares the open book, which is a/b/a.pdf.
        modes.performItemClick(null, SharePickerDialogFragment.MODE_SHARE, 0);
        share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/a/b/a.pdf"));

        // the viewer opened on a file that is not on the shelf can be left
        Robolectric.buildActivity(ViewerActivity.class, viewed).setup().pause().stop();
    }
}
