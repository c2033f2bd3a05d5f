/*
 * Tests the reader's page navigation: jumping to a typed page number, the pagination slider,
 * swipes, and the history behind the hyperlink back button. Each test loads either the three-page
 * list or a spine list, drives the UI or the JavaScript bridge, and then checks the URL last sent
 * to the page and the chapter title shown. swipe feeds a synthetic down, move, move, up sequence
 * straight to the web view's touch listener.
 */
package com.tordenex.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taldatra.util.ComboSeekBar;
import com.tordenex.testing.AppTest;
import com.tordenex.testing.ReaderFixture;
import com.tordenex.testing.ReaderPage;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vn.icp.ebook365.R;

public class ReaderNavigationTest extends AppTest {

    /**
     * Three pages, each mapped to one chapter file. The jump and slider tests resolve a page to
     * its link through this list.
     */
    static final String PAGE_LIST = "[{\"pageNum\":\"1\",\"link\":\"chapter1.xhtml\"},"
            + "{\"pageNum\":\"2\",\"link\":\"chapter2.xhtml\"},{\"pageNum\":\"3\",\"link\":\"chapter3.xhtml\"}]";

    private static String title(ReaderPage page) {
        return ((TextView) page.reader.findViewById(R.id.txtBookTitle)).getText().toString();
    }

    @Test
    public void goToPageJumpsToAValidPageAndRejectsAnEmptyOrUnknownOne() throws Exception {
        ReaderPage page = ReaderPage.open(ReaderFixture.install()).loaded(PAGE_LIST);

        // A bridge action from the page opens the page-number dialog too. Its done button starts
        // disabled while the field is empty.
        page.bridge.performAction(112, "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button done = dialog.findViewById(R.id.btn_done);
        assertFalse(done.isEnabled());
        ((EditText) dialog.findViewById(R.id.edt_page_number)).setText("9");
        done.performClick();
        // Page 9 is not in the list, so a toast is shown instead of a jump.
        assertEquals(page.reader.getString(R.string.pageDoesNotExist), ShadowToast.getTextOfLatestToast());

        // The context-menu image opens a fresh dialog, so the latest dialog is fetched again.
        page.reader.findViewById(R.id.img_reader_context_menu).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_page_number)).setText("2");
        ((Button) dialog.findViewById(R.id.btn_done)).performClick();
        // Page 2 resolves to chapter2.xhtml, and the title changes to that chapter's.
        assertTrue(page.lastUrl(), page.lastUrl().startsWith("javascript:notifyJSObservers('jumpToPage'"));
        assertTrue(page.lastUrl().contains("chapter2.xhtml"));
        assertEquals("The Lighthouse Keeper", title(page));
    }

    @Test
    public void theSliderJumpsToThePageDraggedTo() throws Exception {
        ReaderPage page = ReaderPage.open(ReaderFixture.install()).loaded(PAGE_LIST);
        ViewGroup slider = page.reader.findViewById(R.id.paginationSlider);
        // The slider view has several children, and the ComboSeekBar among them is the draggable
        // bar. If none is found, bar stays null and the listener lookup below fails.
        SeekBar bar = null;
        for (int i = 0; i < slider.getChildCount(); i++) {
            if (slider.getChildAt(i) instanceof ComboSeekBar) {
                bar = (SeekBar) slider.getChildAt(i);
            }
        }
        // Progress is 0-based: progress 2 is the third page, so chapter3.xhtml is requested.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 2, true);
        assertTrue(page.lastUrl().contains("chapter3.xhtml"));
        assertEquals("Storm Season", title(page));
    }

    private static void swipe(View view, float fromX, float toX) {
        View.OnTouchListener listener = shadowOf(view).getOnTouchListener();
        // All events share one down time, and their event times advance by 10 ms each, so the
        // sequence reads as one drag.
        long t = SystemClock.uptimeMillis();
        listener.onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        // The two moves sit a third and two thirds of the way along: from 100 to 700 they land at
        // 300 and 500.
        listener.onTouch(view, MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX * 2 + toX) / 3, 300, 0));
        listener.onTouch(view, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX * 2) / 3, 300, 0));
        listener.onTouch(view, MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    @Test
    public void swipesTurnThePageAndTheBackButtonReturnsToWhereALinkWasFollowed() throws Exception {
        ReaderPage page = ReaderPage.open(ReaderFixture.install()).loaded("ch1,ch2,ch3");
        // A drag from x 100 to 700 (left to right) is sent to the page as swipeRight.
        swipe(page.reader.webView, 100, 700);
        assertEquals("javascript:notifyJSObservers('swipeRight', '');", page.lastUrl());
        // reader.html turns to the next spine item and reports it (0-based): label, title and slider follow.
        page.bridge.updateProperties(6, "{\"currentPage\":1}");
        assertEquals("2/3", ((TextView) page.reader.findViewById(R.id.txtPagesCount)).getText().toString());
        assertEquals("The Lighthouse Keeper", title(page));
        swipe(page.reader.webView, 700, 100);
        assertEquals("javascript:notifyJSObservers('swipeLeft', '');", page.lastUrl());

        // reader.html follows a link from ch1 to ch3: the place left and the place reached go on the history.
        View back = page.reader.findViewById(R.id.hyperlink_back);
        assertFalse(back.isEnabled());
        // Two non-replacing navigations record the place left and the place reached, which enables
        // back. One back press goes to ch1 at anchor nets and disables the button again.
        page.bridge.performAction(131, "{\"spineId\":\"ch1\",\"anchor\":\"nets\",\"isReplacing\":false}");
        page.bridge.performAction(131, "{\"spineId\":\"ch3\",\"anchor\":\"\",\"isReplacing\":false}");
        assertTrue(back.isEnabled());
        back.performClick();
        assertTrue(page.lastUrl(), page.lastUrl().startsWith("javascript:notifyJSObservers('navigateBackHistory'"));
        assertTrue(page.lastUrl().contains("ch1") && page.lastUrl().contains("nets"));
        assertFalse(back.isEnabled());
    }
}
