/*
 * Checks annotation and bookmark sync against the stub server through ReaderPage. The first test
 * reports a note and a bookmark as the page would, syncs them on leaving, and opens a second
 * reader that receives both. It then deletes both there and waits for the server to mark the note
 * deleted and drop the bookmark. The second test stores a refused token and waits for the expiry
 * toast. The numeric arguments are passed exactly as the page passes them.
 */
package com.tordenex.reader.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tordenex.bookmark.Bookmark;
import com.tordenex.errorhandler.ExceptionHandler;
import com.tordenex.main.facade.AppFacade;
import com.tordenex.testing.AppTest;
import com.tordenex.testing.ReaderPage;
import com.tordenex.util.AppSettings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.SyncRoutes;
import vn.icp.ebook365.R;

public class SyncTest extends AppTest {

    @Test
    public void annotationsAndBookmarksGoUpOnExitComeBackOnAnotherDeviceAndDeletionsFollow() throws Exception {
        ReaderPage device = ReaderPage.open();
        // The page reports a note it has drawn and a bookmark.
        device.page().updateData(3, 122, new JSONObject().put("id", "n1").put("type", "note").put("noteText", "Tide tables")
                .put("chapterId", "ch1").put("spineId", "ch1").put("topicId", "").put("groups", new JSONArray()).toString());
        device.page().updateData(3, 104, new JSONObject().put("id", "bm1").put("chapterId", "ch1").put("spineId", "ch1")
                .put("topicId", "").put("rangeIndex", 0).put("timeStamp", "1").toString());

        // Leaving with unsynced changes asks to sync; yes syncs, then closes the reader.
        device.reader.onBackPressed();
        // confirm() answers the prompt and returns its text, which must be the SYNC_ANNOTATION
        // question.
        assertEquals(device.reader.getString(R.string.SYNC_ANNOTATION), ReaderPage.confirm());
        waitFor("the reader to close after syncing", device.reader::isFinishing);
        SyncRoutes server = SyncRoutes.running;
        // The server's annotations are keyed by book "101" and then by annotation id. Its
        // bookmarks are keyed by "1" and then by "101".
        assertEquals("Tide tables", server.annotations.get("101").get("n1").json.getString("noteText"));
        Map<String, JSONObject> marks = server.bookmarks.get("1").get("101");
        assertTrue(marks.containsKey("bm1"));

        // Another device has both after its sync.
        ReaderPage other = ReaderPage.open();
        // Opening the second reader syncs, so the note is in the annotation store and the bookmark
        // is the book's first asset.
        assertEquals("Tide tables", ReaderPage.annotations().findAnnotation("n1").toJson().getString("noteText"));
        assertEquals("bm1", ((Bookmark) other.book().getAssets().get(0)).getId());

        // Deleted there (the note after the user confirms), they go from the server on the next sync.
        other.page().performAction(130, "{\"id\":\"n1\"}");
        ReaderPage.confirm();
        other.page().updateData(4, 105, "{\"bookmarkId\":\"bm1\"}");
        other.page().performAction(110, "");
        // marks is the same map read earlier, so its emptying is seen as it happens. The condition
        // also waits for the page to be sent syncData after the sync.
        waitFor("the deletions on the server and the reply", () -> server.annotations.get("101").get("n1").deleted
                && marks.isEmpty() && other.lastJs().startsWith("syncData "));
    }

    @Test
    public void aSyncRefusedForAnExpiredSessionTellsTheUser() throws Exception {
        ReaderPage reader = ReaderPage.open();
        AppFacade facade = AppFacade.getInstance();
        // The reader is opened without the splash, so the exception handler command is registered
        // here unless it is already present on the shared facade.
        if (!facade.hasCommand("INITIALIZE_EXCEPTION_HANLDER")) {
            facade.registerCommand("INITIALIZE_EXCEPTION_HANLDER", new ExceptionHandler()); // as the splash does
        }
        // The stored value is replaced with a token that the following sync has refused for an
        // expired session.
        AppSettings.getInstance().setValue("expired-token");
        reader.page().performAction(110, "");
        waitFor("the expiry message", () -> reader.reader.getString(R.string.ACCESS_TOKEN_EXPIRED)
                .equals(ShadowToast.getTextOfLatestToast()));
    }
}
