/*
 * Robolectric tests drive the note screen and the chooser of overlapping annotations through a
 * reader page. The user selects text and picks a type, the screen is built from the intent the
 * reader started, and each save is checked against the processAnnotation call the reader sends to
 * the page. The page's reply is imitated with updateData, so both the screen and the annotation
 * manager see the saved note. The static helpers choose, request and pageReports are also used by
 * the voice and weblink tests, in that order: choose starts the screen, request reads what the
 * screen sent, and pageReports answers it as the page.
 */
package com.tordenex.reader.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tordenex.main.AppState;
import com.tordenex.testing.AppTest;
import com.tordenex.testing.ReaderPage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import vn.icp.ebook365.R;

public class NoteTest extends AppTest {

    /** The user selects text and picks this annotation type; the page finds no overlap; the screen opens. */
    static Intent choose(ReaderPage reader, int type) throws Exception {
        // The web view's action mode is started first, so the view for the annotation type can
        // then be clicked on the reader.
        reader.reader.webView.startActionMode(null);
        reader.reader.findViewById(type).performClick();
        // The payload says the selection overlaps nothing, and the reader then starts the
        // annotation screen for a result. That intent is taken from the shadow's queue of started
        // activities and returned.
        reader.page().performAction(107, "{\"isSelectionOverlapped\":false}");
        return shadowOf(reader.reader).getNextStartedActivityForResult().intent;
    }

    /** What the reader last asked the page to do with an annotation: {type, action, data}. */
    static JSONObject request(ReaderPage reader) throws Exception {
        String call = reader.lastJs();
        // The call text is the assertion's message, so a failure shows the last script the reader
        // sent.
        assertTrue(call, call.startsWith("processAnnotation "));
        // 18 is the length of "processAnnotation " (17 letters and a space), so everything after
        // it is parsed as the JSON request.
        return new JSONObject(call.substring(18));
    }

    /** The page draws the annotation it was asked for and reports it with its id and place. */
    static void pageReports(ReaderPage reader, JSONObject data, String id) throws Exception {
        // Adds the fields the page would add when it draws the annotation: the caller's id,
        // chapter and spine "ch1", an empty topic, and the current time as lastModifiedTime. put
        // returns the same JSONObject, so the caller's object is changed too.
        data.put("id", id).put("chapterId", "ch1").put("spineId", "ch1").put("topicId", "")
                .put("lastModifiedTime", String.valueOf(System.currentTimeMillis()));
        reader.page().updateData(3, 122, data.toString());
    }

    @Test
    public void aNoteIsSavedShownEditedSharedAndDeleted() throws Exception {
        ReaderPage reader = ReaderPage.open();
        AppState.endpoint = "2"; // a teacher
        Intent started = choose(reader, R.id.note_annotation);
        NoteActivity note = Robolectric.buildActivity(NoteActivity.class, started).setup().get();
        EditText text = note.findViewById(R.id.note_text);
        // An empty note cannot be saved; the button is enabled only once text is typed.
        assertFalse(note.saveButton.isEnabled());
        text.setText("Tide tables");
        note.saveButton.performClick();
        JSONObject create = request(reader);
        assertEquals("create", create.getString("action"));
        // The type is added before the reply, because pageReports sends back this same object and
        // the reply must carry the type.
        JSONObject data = create.getJSONObject("data").put("type", "note");
        assertEquals("Tide tables", data.getString("noteText"));
        pageReports(reader, data, "n1");
        // After the page's reply, the screen shows the note text as its label and switches to
        // preview mode.
        assertEquals("Tide tables", ((TextView) note.findViewById(R.id.txtLabel)).getText().toString());
        assertEquals("preview", note.mode);

        // btnEdit brings the editor back, and the second save goes out as an update of the same
        // note.
        note.findViewById(R.id.btnEdit).performClick();
        text.setText("Tide tables for May");
        note.saveButton.performClick();
        JSONObject update = request(reader);
        assertEquals("update", update.getString("action"));
        // A copy of the reported data with the new text plays the page's reply, after which the
        // manager holds the new text under n1.
        reader.page().updateData(3, 122, new JSONObject(data.toString()).put("noteText", "Tide tables for May").toString());
        assertEquals("Tide tables for May", ReaderPage.annotations().findAnnotation("n1").toJson().getString("noteText"));

        note.findViewById(R.id.btnShare).performClick();
        // The groups chooser is the latest popup window. Selecting all and saving sends another
        // request, whose groups include the teacher's class.
        PopupWindow groups = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        groups.getContentView().findViewById(R.id.chkBoxSelectAll).performClick();
        groups.getContentView().findViewById(R.id.saveGroups).performClick();
        assertTrue(request(reader).getJSONObject("data").getJSONArray("groups").toString().contains("class-1"));

        note.findViewById(R.id.btnDeleteAnnotation).performClick();
        ReaderPage.confirm();
        // After the confirmation, the note screen finishes with a result.
        assertTrue(note.isFinishing());
        // The note screen's result is handed back to the reader as if the activity had returned.
        // Only then does the reader drop n1 from the manager and send the delete request to the
        // page.
        shadowOf(reader.reader).receiveResult(started, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
        assertNull(ReaderPage.annotations().findAnnotation("n1"));
        assertEquals("delete", request(reader).getString("action"));
    }

    @Test
    public void aChooserRowReusedForAnotherNoteOpensThatNote() throws Exception {
        ReaderPage reader = ReaderPage.open();
        // Both notes are reported straight from the page, with no screen involved.
        pageReports(reader, new JSONObject().put("type", "note").put("noteText", "Tide tables"), "n1");
        pageReports(reader, new JSONObject().put("type", "note").put("noteText", "Harbour lights"), "n2");
        // A tap on the page hits both notes; the chooser lists them.
        reader.page().performAction(100, "{\"launchedFromPage\":true,\"annotations\":[\"n1\",\"n2\"],\"offset\":{\"x\":1,\"y\":1}}");
        // With two ids in the hit list, the reader shows a chooser popup. WeblinkTest sends one id
        // and gets the screen directly.
        PopupWindow chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = chooser.getContentView().findViewById(R.id.listViewPopupWindow);
        // Scrolled, the list hands the first note's row to the second note.
        View first = list.getAdapter().getView(0, null, list);
        // Passing the first row as the convert view imitates a recycled row. The reused row must
        // show the second note and open it, not the first.
        View second = list.getAdapter().getView(1, first, list);
        assertEquals("Harbour lights", ((TextView) second.findViewById(R.id.secondInfo)).getText().toString());
        second.findViewById(R.id.overlappingRelativeLayout).performClick();
        Intent opened = shadowOf(reader.reader).getNextStartedActivityForResult().intent;
        // The opened screen's "data" extra carries the id of the note in the tapped row.
        assertEquals("n2", new JSONObject(opened.getStringExtra("data")).getString("id"));
    }
}
