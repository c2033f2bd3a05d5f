/*
 * Tests hyperlink annotations and links tapped on the page. The first test checks that linking
 * without a label is refused, then chooses the second chapter in the spinner and saves; the
 * request must link book 101, and once the page reports the annotation the screen shows a preview
 * with the label and the chapter title. The second test has the page report a tap on a link and
 * checks the popup menu the reader opens. FrameworkSpinnerSelection applies to every test in the
 * class.
 */
package com.tordenex.reader.annotation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.tordenex.testing.AppTest;
import com.tordenex.testing.FrameworkSpinnerSelection;
import com.tordenex.testing.ReaderPage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import vn.icp.ebook365.R;

@Config(shadows = FrameworkSpinnerSelection.class)
public class HyperlinkTest extends AppTest {

    @Test
    public void aHyperlinkNeedsALabelAndLinksAChapterOfTheBook() throws Exception {
        ReaderPage reader = ReaderPage.open();
        Intent started = NoteTest.choose(reader, R.id.hyperlink_annotation);
        HyperLinkActivity link = Robolectric.buildActivity(HyperLinkActivity.class, started).setup().get();
        link.findViewById(R.id.imgLinkHyperlinkBook_edt).performClick();
        // Tapping the link-book control before the label is filled in only raises the "provide all
        // inputs" toast.
        assertEquals(link.getString(R.string.PLEASE_PROVIDE_ALL_INPUTS), ShadowToast.getTextOfLatestToast());

        Spinner chapters = link.findViewById(R.id.spinnerChapter_edt);
        // Position 1 is the second chapter in the spinner's list.
        chapters.setSelection(1);
        // The selection listener can be posted to the main looper, so the looper is idled before
        // the label is set and saved.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) link.findViewById(R.id.edtLabel_edt)).setText("The harbour at night");
        link.saveButton.performClick();
        JSONObject data = NoteTest.request(reader).getJSONObject("data");
        assertEquals("101", data.getString("linkedBookId"));
        NoteTest.pageReports(reader, data.put("type", "hyperlink"), "l1");
        assertEquals("preview", link.mode);
        assertEquals("The harbour at night", ((TextView) link.findViewById(R.id.txtLabel)).getText().toString());
        // The chosen chapter's title is put into the request and also shown in the preview.
        assertEquals("Mending the Nets", data.getString("linkedChapterTitle"));
        assertEquals("Mending the Nets", ((TextView) link.findViewById(R.id.txtChapterName)).getText().toString());
    }

    @Test
    public void aLinkTappedOnThePageIsOfferedInTheMenu() throws Exception {
        ReaderPage reader = ReaderPage.open();
        // The page reports one "link:" entry. The popup then lists a single item whose label is
        // the text after that prefix.
        reader.page().performAction(100, "{\"launchedFromPage\":true,\"annotations\":[\"link:Chapter 2\"],\"offset\":{\"x\":1,\"y\":1}}");
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListAdapter items = ((ListView) menu.getContentView().findViewById(R.id.listViewPopupWindow)).getAdapter();
        assertEquals(1, items.getCount());
        assertEquals("Chapter 2", ((JSONObject) items.getItem(0)).getString("label"));
    }
}
