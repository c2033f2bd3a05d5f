package com.tordenex.reader.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.PopupWindow;

import com.tordenex.reader.annotation.model.HighlightAnnotation;
import com.tordenex.testing.AppTest;
import com.tordenex.testing.ReaderPage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import vn.icp.ebook365.R;

public class HighlightTest extends AppTest {

    @Test
    public void aSelectionIsHighlightedInTheChosenColourAndTheHighlightRemoved() throws Exception {
        ReaderPage reader = ReaderPage.open();
        // The user picks "highlight" in the selection menu, then the green colour.
        reader.reader.webView.startActionMode(null);
        reader.reader.findViewById(R.id.highlight_annotation).performClick();
        PopupWindow colours = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        colours.getContentView().findViewById(R.id.btnColor2).performClick();
        assertEquals("checkSelectionOverlapped ", reader.lastJs());
        // A selection over an existing highlight is refused with a message; the user picks the colour again.
        reader.page().performAction(107, "{\"isSelectionOverlapped\":true}");
        assertEquals(reader.reader.getString(R.string.SELECTION_OVERLAP), ShadowToast.getTextOfLatestToast());
        colours.getContentView().findViewById(R.id.btnColor2).performClick();
        // The page answers that the selection overlaps no highlight; the reader asks it to draw one.
        reader.page().performAction(107, "{\"isSelectionOverlapped\":false}");
        String request = reader.lastJs();
        assertTrue(request, request.startsWith("processAnnotation "));
        JSONObject asked = new JSONObject(request.substring(18));
        assertEquals("create", asked.getString("action"));
        JSONObject data = asked.getJSONObject("data");
        assertEquals("highlightGreen", data.getString("cssClass"));
        assertEquals(reader.book().getPrivateGroup().getGroupId(), data.getJSONArray("groups").getString(0));

        // The page draws it and reports it: it is kept.
        data.put("id", "h1").put("type", "highlight").put("selectedText", "tide").put("chapterId", "ch1")
                .put("spineId", "ch1").put("topicId", "");
        reader.page().updateData(3, 122, data.toString());
        assertEquals("highlightGreen", ((HighlightAnnotation) ReaderPage.annotations().findAnnotation("h1")).toJson().getString("cssClass"));

        // Tapping it, the page asks to remove it; after the user confirms it is gone and the page told.
        reader.page().performAction(130, "{\"id\":\"h1\"}");
        assertEquals(reader.reader.getString(R.string.DELETE_HIGHLIGHT), ReaderPage.confirm());
        assertNull(ReaderPage.annotations().findAnnotation("h1"));
        assertTrue(reader.lastJs().contains("\"action\":\"delete\""));
    }
}
