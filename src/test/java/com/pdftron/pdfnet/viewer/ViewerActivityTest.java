/*
 * Robolectric tests of the PDF viewer activity on a 320 by 640 dp screen. The activity must open a
 * written PDF at the page given in its launch extras and turn the page on a tap at the right edge.
 * It must search forward and backward from the action bar while every visible bar button keeps
 * fitting. On an unreadable or missing file it must finish with the corrupt-file toast, and a
 * search with no hits must end in the no-results toast.
 */
package com.pdftron.pdfnet.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.zendanor.client.android.bookstore.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ViewerActivityTest {

    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void opensAtTheLastReadPageTurnsPagesAndFindsText() throws Exception {
        // Six pages, of which pages 2, 5 and 6 contain the search word, so forward and backward
        // searches from page 3 have different answers.
        File file = TestPdf.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "b.pdf"), null,
                "one", "two needle", "three", "four", "five has the needle", "six needle");
        Intent intent = new Intent().putExtra("filepathbsa", file.getPath())
                .putExtra("com.zendanor.bowker.android.reader.pageno", 2);
        // setup() drives the activity through create, start and resume, so the view control
        // already holds the document when the page is read.
        ViewerActivity activity = Robolectric.buildActivity(ViewerActivity.class, intent).setup().get();
        CompleteReaderPDFViewCtrl ctrl = activity.findViewById(R.id.pdfviewctrl);
        TextView indicator = activity.findViewById(R.id.page_number_indicator_current_page);
        assertEquals(2, ctrl.getCurrentPage());
        assertEquals("2 of 6", indicator.getText().toString());

        // a tap at the right edge turns the page (single page is the default mode)
        shadowOf(Looper.getMainLooper()).idle();
        // Down and up share one down time and are 50 ms apart, which reads as a tap rather than a
        // drag; x is 5 px inside the right edge, y the vertical middle.
        long t = SystemClock.uptimeMillis();
        float x = ctrl.getWidth() - 5, y = ctrl.getHeight() / 2f;
        ctrl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ctrl.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Advancing the main looper clock by 400 ms lets delayed work queued by the tap run before
        // the page is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(3, ctrl.getCurrentPage());

        // search from the action bar
        SearchView search = activity.getSupportActionBar().getCustomView().findViewById(R.id.ab_action_search);
        View bar = activity.getSupportActionBar().getCustomView();
        // Checked once with the search collapsed and again after a search, since expanding it
        // changes which buttons are visible.
        assertEachButtonFits((ViewGroup) bar);
        search.setIconified(false);
        assertEquals(View.VISIBLE, bar.findViewById(R.id.ab_action_search_next).getVisibility());
        assertEquals(View.GONE, bar.findViewById(R.id.ab_action_outline).getVisibility());
        // Submitting from page 3 must land on page 5, the first later page with a hit, and select
        // the word there, passing over page 2 which lies behind.
        search.setQuery("needle", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, ctrl.getCurrentPage());
        assertEquals(5, ctrl.getSelectionBeginPage());
        assertTrue(ctrl.getSelection(5).getQuads().length >= 8);
        assertEachButtonFits((ViewGroup) bar);
        TextView field = search.findViewById(androidx.appcompat.R.id.search_src_text);
        // The text area, width minus both total paddings, must be at least as wide as the query
        // drawn in the field's own paint, so the query is not clipped.
        assertTrue(field.getWidth() - field.getTotalPaddingLeft() - field.getTotalPaddingRight() >= field.getPaint().measureText("needle"));

        // on a phone-wide bar Prev and Next sit beside the search field; Prev goes back to page 2, Next on to 5
        View prev = bar.findViewById(R.id.ab_action_search_prev), next = bar.findViewById(R.id.ab_action_search_next);
        assertTrue(next.getRight() <= search.getLeft());
        // From the hit on page 5, Prev reaches the earlier hit on page 2 and Next returns to page
        // 5.
        prev.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ctrl.getCurrentPage());
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, ctrl.getCurrentPage());
    }

    /** Each button the phone-wide bar shows lies whole inside it and is wide enough to tap. */
    private static void assertEachButtonFits(ViewGroup bar) {
        // Only direct children of the bar are checked and hidden ones skipped; each visible child
        // needs a resource id, since looking up the entry name of a view without one throws, and
        // must be at least 40 px wide and lie between 0 and the bar's width.
        for (int i = 0; i < bar.getChildCount(); i++) {
            View button = bar.getChildAt(i);
            if (button.getVisibility() != View.VISIBLE) continue;
            String name = button.getResources().getResourceEntryName(button.getId());
            assertTrue(name + " is " + button.getWidth() + " px", button.getWidth() >= 40);
            assertTrue(name + " ends at " + button.getRight(), button.getLeft() >= 0 && button.getRight() <= bar.getWidth());
        }
    }

    @Test
    public void anUnreadableBookClosesTheViewerAndASearchWithoutHitsSaysSo() throws Exception {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        File broken = new File(cache, "broken.pdf");
        Files.write(broken.toPath(), "not a pdf".getBytes(StandardCharsets.UTF_8));
        // A file holding plain text and a path that does not exist must both make the activity
        // finish during setup and show the same corrupt-file toast.
        for (File file : new File[] {broken, new File(cache, "missing.pdf")}) {
            ViewerActivity activity = Robolectric.buildActivity(ViewerActivity.class, new Intent().putExtra("filepathbsa", file.getPath())).setup().get();
            assertTrue(activity.isFinishing());
            assertEquals(activity.getString(R.string.error_corrupt_file_message), ShadowToast.getTextOfLatestToast());
        }

        File file = TestPdf.write(new File(cache, "b.pdf"), null, "one");
        ViewerActivity activity = Robolectric.buildActivity(ViewerActivity.class, new Intent().putExtra("filepathbsa", file.getPath())).setup().get();
        // The one-page book lacks this word, so once the looper idles the latest toast must be the
        // no-results message.
        activity.onQueryTextSubmit("absent");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.search_results_none), ShadowToast.getTextOfLatestToast());
    }
}
