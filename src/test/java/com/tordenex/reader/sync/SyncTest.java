package com.tordenex.reader.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.tordenex.bookmark.Bookmark;
import com.tordenex.bookshelf.model.Book;
import com.tordenex.main.bookshelf.BookshelfManager;
import com.tordenex.main.facade.AppFacade;
import com.tordenex.reader.ReaderActivity;
import com.tordenex.reader.annotation.model.AnnotationManager;
import com.tordenex.reader.bridge.JsBridge;
import com.tordenex.testing.AppTest;
import com.tordenex.testing.ReaderFixture;
import com.tordenex.util.StoragePaths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Map;

import stubserver.SyncRoutes;
import vn.icp.ebook365.R;

public class SyncTest extends AppTest {

    /** A device that has just downloaded the book: its own database, and the download's sync reply used up. */
    static ReaderActivity openOnNewDevice() throws Exception {
        ReaderFixture.reset();
        new File(StoragePaths.getInstance().getRootPath(), "OpenPageDatabase.db").delete();
        ReaderFixture fixture = ReaderFixture.install();
        new File(StoragePaths.getInstance().getSaveSyncPath(fixture.book.id)).delete();
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, fixture.readerIntent()).setup().get();
        waitFor("the reader's first sync", () -> ((SyncManager) AppFacade.getInstance().k("READER_SYNC_PROXY")).getSyncResult() != null);
        return reader;
    }

    static AnnotationManager annotations() {
        return (AnnotationManager) AppFacade.getInstance().k("ANNOTATION_PROXY");
    }

    static void confirm() {
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void annotationsAndBookmarksGoUpOnExitComeBackOnAnotherDeviceAndDeletionsFollow() throws Exception {
        ReaderActivity reader = openOnNewDevice();
        JsBridge page = JsBridge.getInstance();
        // The page reports a note it has drawn and a bookmark.
        page.updateData(3, 122, new JSONObject().put("id", "n1").put("type", "note").put("noteText", "Tide tables")
                .put("chapterId", "ch1").put("spineId", "ch1").put("topicId", "").put("groups", new JSONArray()).toString());
        page.updateData(3, 104, new JSONObject().put("id", "bm1").put("chapterId", "ch1").put("spineId", "ch1")
                .put("topicId", "").put("rangeIndex", 0).put("timeStamp", "1").toString());

        reader.onBackPressed();
        assertEquals(reader.getString(R.string.SYNC_ANNOTATION), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        confirm();
        waitFor("the reader to close after syncing", reader::isFinishing);
        SyncRoutes server = SyncRoutes.running;
        assertEquals("Tide tables", server.annotations.get("101").get("n1").json.getString("noteText"));
        Map<String, JSONObject> marks = server.bookmarks.get("1").get("101");
        assertTrue(marks.containsKey("bm1"));

        // Another device gets both on its sync.
        openOnNewDevice();
        JsBridge page2 = JsBridge.getInstance();
        Book book = ((BookshelfManager) AppFacade.getInstance().k("LIBRARY_PROXY")).getCurrentBook();
        assertEquals("Tide tables", annotations().findAnnotation("n1").toJson().getString("noteText"));
        assertEquals("bm1", ((Bookmark) book.getAssets().get(0)).getId());

        // Deleted there (the note after the user confirms), they go from the server on the next sync, which
        // also brings the user's groups.
        page2.performAction(130, new JSONObject().put("id", "n1").toString());
        confirm();
        page2.updateData(4, 105, new JSONObject().put("bookmarkId", "bm1").toString());
        page2.performAction(110, "");
        waitFor("the deletions on the server", () -> server.annotations.get("101").get("n1").deleted && marks.isEmpty());
        assertTrue(book.getGroupIds().toString().contains("class-1"));
    }
}
