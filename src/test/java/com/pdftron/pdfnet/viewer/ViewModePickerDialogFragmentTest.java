/*
 * Checks the view mode picker in ViewerActivity. Each tap in the dialog is read back from
 * SettingsManager or from the page view control. A second opening of the same book must start in
 * the kept night colours. open replaces the activity field, so picker always targets the most
 * recent viewer. The picker is looked up through the platform fragment manager, not the support
 * one.
 */
package com.pdftron.pdfnet.viewer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;

import com.zendanor.client.android.bookstore.reader.R;
import com.pdftron.pdfnet.util.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The view mode picker: each choice reaches the page view and is kept for the next book. */
@RunWith(RobolectricTestRunner.class)
public class ViewModePickerDialogFragmentTest {

    private ViewerActivity activity;

    private ViewerActivity open(File file) {
        activity = Robolectric.buildActivity(ViewerActivity.class, new Intent().putExtra("filepathbsa", file.getPath())).setup().get();
        return activity;
    }

    private Dialog picker() {
        activity.getSupportActionBar().getCustomView().findViewById(R.id.ab_action_viewmode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag("view_mode_picker")).getDialog();
    }

    private static void tap(Dialog picker, int id) {
        picker.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appliesAndKeepsEachChoice() throws Exception {
        File file = TestPdf.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "b.pdf"), null, "one", "two");
        CompleteReaderPDFViewCtrl ctrl = open(file).findViewById(R.id.pdfviewctrl);
        // A fresh viewer starts in singlepage. The taps below then step the mode through facing,
        // facingcover and continuous.
        assertEquals("singlepage", SettingsManager.getViewMode(activity));

        Dialog picker = picker();
        tap(picker, R.id.singlepage_check);
        assertEquals("facing", SettingsManager.getViewMode(activity));
        tap(picker, R.id.doublepage_check);
        assertEquals("facingcover", SettingsManager.getViewMode(activity));
        tap(picker, R.id.scroll_radio);
        assertEquals("continuous", SettingsManager.getViewMode(activity));
        // The black theme sets colour post-processing mode 1 on the control.
        tap(picker, R.id.tron_theme_black);
        assertEquals(1, ctrl.getColorPostProcessMode());
        tap(picker, R.id.navlayout);

        // opening the picker again leaves the night colours as they are
        picker = picker();
        assertEquals(1, ctrl.getColorPostProcessMode());
        tap(picker, R.id.swipe_radio);
        assertEquals("singlepage", SettingsManager.getViewMode(activity));
        tap(picker, R.id.navlayout);

        // the next book opens in the kept night colours; the day theme turns them off
        ctrl = open(file).findViewById(R.id.pdfviewctrl);
        assertEquals(1, ctrl.getColorPostProcessMode());
        tap(picker(), R.id.tron_theme_white);
        assertEquals(0, ctrl.getColorPostProcessMode());
        assertEquals(false, SettingsManager.isNightMode(activity));
    }
}
