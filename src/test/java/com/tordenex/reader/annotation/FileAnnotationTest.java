/*
 * Tests file annotations: choosing files through the app's file explorer, the limit of five,
 * refusal of a file already added, and saving with a label. pick clicks Browse, builds the
 * FileExplorer from the started intent, clicks one path segment at a time from the root, and hands
 * the explorer's result back to the annotation screen once the explorer has finished. Saving sends
 * a request that the page must answer before the screen turns to preview; NoteTest's helpers read
 * that request and simulate the answer.
 */
package com.tordenex.reader.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tordenex.reader.annotation.model.FileAnnotation;
import com.tordenex.testing.AppTest;
import com.tordenex.testing.ReaderPage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import vn.icp.ebook365.R;

public class FileAnnotationTest extends AppTest {

    /** Browse, walk the explorer from "/" down to the file and pick it; the screen gets the explorer's answer. */
    static void pick(FileAnnotationActivity screen, File file) {
        screen.findViewById(R.id.btnBrowse).performClick();
        Intent browse = shadowOf(screen).getNextStartedActivityForResult().intent;
        FileExplorer explorer = Robolectric.buildActivity(FileExplorer.class, browse).setup().get();
        ListView rows = explorer.findViewById(R.id.listViewFile);
        // The absolute path without its leading slash splits into folder names followed by the
        // file name. Each name is matched against the current listing and clicked, which opens a
        // folder or, on the last segment, picks the file. A name missing from the listing is
        // skipped without failing.
        for (String name : file.getAbsolutePath().substring(1).split("/")) {
            for (int i = 0; i < rows.getCount(); i++) {
                if (name.equals(rows.getAdapter().getItem(i))) {
                    rows.performItemClick(null, i, i);
                    break;
                }
            }
        }
        // Only a finished explorer has a result to forward; otherwise the screen receives nothing.
        if (explorer.isFinishing()) {
            shadowOf(screen).receiveResult(browse, shadowOf(explorer).getResultCode(), shadowOf(explorer).getResultIntent());
        }
    }

    @Test
    public void upToFiveFilesArePickedWithTheExplorerAndSavedWithALabel() throws Exception {
        ReaderPage reader = ReaderPage.open();
        Intent started = NoteTest.choose(reader, R.id.file_annotation);
        FileAnnotationActivity screen = Robolectric.buildActivity(FileAnnotationActivity.class, started).setup().get();
        File folder = new File(screen.getCacheDir(), "papers");
        folder.mkdirs();
        for (int i = 1; i <= 5; i++) {
            File paper = new File(folder, "tides" + i + ".pdf");
            Files.write(paper.toPath(), ("paper " + i).getBytes());
            pick(screen, paper);
        }
        // After five distinct files the Browse button is disabled.
        assertFalse(screen.findViewById(R.id.btnBrowse).isEnabled());
        pick(screen, new File(folder, "tides1.pdf"));
        // Picking tides1.pdf again is refused with the "already added" toast.
        assertEquals(screen.getString(R.string.FILE_ALREADY_ADDED), ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.edt_file_annotation)).setText("Tide papers");
        screen.saveButton.performClick();
        JSONObject data = NoteTest.request(reader).getJSONObject("data");
        JSONArray files = data.getJSONArray("files");
        assertEquals(5, files.length());
        // Files are sent in the order they were picked, so the first one is tides1.pdf.
        assertEquals("tides1.pdf", files.getJSONObject(0).getString("name"));
        // The page's report, with type, book id and the id f1 added, switches the screen to
        // preview and shows the label.
        NoteTest.pageReports(reader, data.put("type", "file").put("bookId", "101"), "f1");
        assertEquals("preview", screen.mode);
        assertEquals("Tide papers", ((TextView) screen.findViewById(R.id.txtLabel)).getText().toString());

        // Edited as stored (files not uploaded yet), the page's echo keeps the five files.
        JSONObject stored = ReaderPage.annotations().findAnnotation("f1").toJson().put("label", "Tide charts");
        reader.page().updateData(3, 122, stored.toString());
        // After the page echoes the edited annotation, it must still hold all five files.
        assertEquals(5, ((FileAnnotation) ReaderPage.annotations().findAnnotation("f1")).getFiles().size());
    }

    @Test
    public void aPhotoWithAnUppercaseExtensionIsTaken() throws Exception {
        ReaderPage reader = ReaderPage.open();
        Intent started = NoteTest.choose(reader, R.id.file_annotation);
        FileAnnotationActivity screen = Robolectric.buildActivity(FileAnnotationActivity.class, started).setup().get();
        File folder = new File(screen.getCacheDir(), "photos");
        folder.mkdirs();
        File photo = new File(folder, "HARBOUR.JPG");
        Files.write(photo.toPath(), "photo".getBytes());
        pick(screen, photo);
        ((EditText) screen.findViewById(R.id.edt_file_annotation)).setText("Harbour");
        screen.saveButton.performClick();
        JSONArray files = NoteTest.request(reader).getJSONObject("data").getJSONArray("files");
        assertEquals(1, files.length());
        // The uppercase extension is accepted, and the saved name keeps its case.
        assertEquals("HARBOUR.JPG", files.getJSONObject(0).getString("name"));
    }
}
