/*
 * Tests the help overlays. The bookshelf overlay, opened with shelf extras, must show its overview
 * and record on got-it that the bookshelf help was shown. The tablet and phone reader overlays are
 * paged through: the dot row is checked on each page, and the last page's note must use the
 * overlay's typeface. Got-it then records that the reader help was shown. Every got-it must also
 * finish the overlay.
 */
package com.tordenex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldatra.util.AppUtils;
import com.tordenex.testing.AppTest;
import com.tordenex.util.AppConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import vn.icp.ebook365.R;

public class HelpOverlayTest extends AppTest {

    /** Turns the overlay's pager to each page in turn: the page gets bound and its dot lit. */
    static View pageThrough(Activity overlay, int[] pageViews) {
        ViewPager pager = overlay.findViewById(R.id.viewPager);
        LinearLayout dots = overlay.findViewById(R.id.viewPagerCountDots);
        // There must be one dot per page.
        assertEquals(pageViews.length, dots.getChildCount());
        int focus = overlay.getResources().getColor(R.color.overlay_dot_focus);
        View page = null;
        for (int i = 0; i < pageViews.length; i++) {
            pager.setCurrentItem(i);
            for (int d = 0; d < pageViews.length; d++) {
                // Only the dot of the current page has the focus colour.
                assertEquals(d == i, ((TextView) dots.getChildAt(d)).getCurrentTextColor() == focus);
            }
            // The page is found by a view it holds, because the pager's child order need not match
            // page order. The last page found is returned.
            page = pageOf(pager, pageViews[i]);
        }
        return page;
    }

    /**
     * Returns the first child of the pager that contains the view, or fails the test when no bound
     * page has it.
     */
    static View pageOf(ViewGroup pager, int id) {
        for (int c = 0; c < pager.getChildCount(); c++) {
            if (pager.getChildAt(c).findViewById(id) != null) {
                return pager.getChildAt(c);
            }
        }
        throw new AssertionError("page not shown");
    }

    @Test
    public void theBookshelfOverlaysGotItRecordsThatItWasShown() {
        // Opened as if from the shelf: two books, the bookshelf flag set, and grid view.
        Intent fromShelf = new Intent(RuntimeEnvironment.getApplication(), UserInstructionOverlay.class).putExtra("books_count", 2)
                .putExtra("bookshelf_overlay_key", true).putExtra(AppConstants.viewGridName, true);
        UserInstructionOverlay overlay = Robolectric.buildActivity(UserInstructionOverlay.class, fromShelf).setup().get();
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.text_view_obverview).getVisibility());
        // The help is not yet recorded before got-it, so the click alone must set it.
        assertFalse(AppUtils.isBookshelfHelpDisplayed(overlay));
        overlay.findViewById(R.id.btn_gotit).performClick();
        assertTrue(AppUtils.isBookshelfHelpDisplayed(overlay));
        assertTrue(overlay.isFinishing());
    }

    @Test
    public void theReaderOverlayPagesThroughItsPagesAndGotItRecordsThatItWasShown() {
        // Setting the flag to false gives the reader's pages instead of the shelf's.
        Intent fromReader = new Intent(RuntimeEnvironment.getApplication(), UserInstructionOverlay.class)
                .putExtra("bookshelf_overlay_key", false);
        UserInstructionOverlay overlay = Robolectric.buildActivity(UserInstructionOverlay.class, fromReader).setup().get();
        View last = pageThrough(overlay, new int[]{R.id.text_lib_first, R.id.text_bookmark_first, R.id.overlay_note});
        assertEquals(overlay.typeface, ((TextView) last.findViewById(R.id.overlay_note)).getTypeface());
        overlay.findViewById(R.id.btn_gotit).performClick();
        assertTrue(AppUtils.isHelpOverlayDisplayed(overlay));
        assertTrue(overlay.isFinishing());
    }

    @Test
    public void thePhoneReaderOverlayPagesThroughItsPagesAndGotItRecordsThatItWasShown() {
        SmartPhoneUserInstructionOverlay overlay = Robolectric.buildActivity(SmartPhoneUserInstructionOverlay.class,
                new Intent(RuntimeEnvironment.getApplication(), SmartPhoneUserInstructionOverlay.class)).setup().get();
        View last = pageThrough(overlay, new int[]{R.id.goto_lib_text, R.id.smartphone_overlay_moreicon_txt, R.id.overlay_note});
        assertEquals(overlay.typeface, ((TextView) last.findViewById(R.id.overlay_note)).getTypeface());
        // Here got-it is looked up on the last page, while the tablet overlay's got-it is found
        // from the activity.
        last.findViewById(R.id.btn_gotit).performClick();
        assertTrue(AppUtils.isHelpOverlayDisplayed(overlay));
        assertTrue(overlay.isFinishing());
    }
}
