/*
 * A Robolectric test checks the weblink screen's address check, the address it saves, and how a
 * saved weblink reopens when tapped on the page. It uses the NoteTest helpers to open the screen,
 * read the processAnnotation request and answer it as the page. It ends by building a second
 * WeblinkActivity from the intent the reader starts.
 */
package com.tordenex.reader.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.tordenex.testing.AppTest;
import com.tordenex.testing.ReaderPage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import vn.icp.ebook365.R;

public class WeblinkTest extends AppTest {

    @Test
    public void aWebLinkNeedsAValidAddressAndIsSavedWithItsLabel() throws Exception {
        ReaderPage reader = ReaderPage.open();
        Intent started = NoteTest.choose(reader, R.id.weblink_annotation);
        WeblinkActivity weblink = Robolectric.buildActivity(WeblinkActivity.class, started).setup().get();
        ((EditText) weblink.findViewById(R.id.edt_weblink)).setText("Tide tables");
        ((EditText) weblink.findViewById(R.id.edt_weblinkURL)).setText("not a url");
        // With "not a url" as the address, the save button stays disabled even though a label is
        // set.
        assertFalse(weblink.saveButton.isEnabled());
        ((EditText) weblink.findViewById(R.id.edt_weblinkURL)).setText("tides.example.org/may");
        // An address without a scheme is accepted.
        assertTrue(weblink.saveButton.isEnabled());
        weblink.saveButton.performClick();

        JSONObject data = NoteTest.request(reader).getJSONObject("data");
        assertEquals("http://tides.example.org/may", data.getString("url"));
        NoteTest.pageReports(reader, data.put("type", "weblink"), "w1");
        assertEquals("preview", weblink.mode);
        assertEquals("Tide tables", ((TextView) weblink.findViewById(R.id.txtLabel)).getText().toString());
        assertEquals("http://tides.example.org/may", ((TextView) weblink.findViewById(R.id.txtURL)).getText().toString());

        // Closed, then tapped on the page: it opens in preview with its label.
        weblink.findViewById(R.id.btn_cancel).performClick();
        // Cancel finishes the screen with the weblink already saved.
        assertTrue(weblink.isFinishing());
        // With only w1 in the hit list, the reader starts the weblink screen directly, with no
        // chooser, in preview mode.
        reader.page().performAction(100, "{\"launchedFromPage\":true,\"annotations\":[\"w1\"],\"offset\":{\"x\":1,\"y\":1}}");
        Intent opened = shadowOf(reader.reader).getNextStartedActivityForResult().intent;
        assertEquals("preview", opened.getStringExtra("mode"));
        // Built from that intent alone, the second screen still shows the saved label.
        WeblinkActivity again = Robolectric.buildActivity(WeblinkActivity.class, opened).setup().get();
        assertEquals("Tide tables", ((TextView) again.findViewById(R.id.txtLabel)).getText().toString());
    }
}
