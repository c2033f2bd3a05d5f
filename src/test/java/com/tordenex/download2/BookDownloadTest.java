/*
 * Drives book downloads from a shelf row's menu against the HostDownloads stub. It checks the
 * book's status fields, the row's progress view, the toasts, and the files at StoragePaths
 * locations. Each test opens book 101 through ShelfFixture, already downloaded or not, and picks a
 * row action. It then steers HostDownloads: it waits for two open requests, reports progress, or
 * completes some or all of them, and waits for the book's statuses to follow. The tests expect
 * download status 1 after completion, 0 after a delete, and 4 after a cancel or a failed package.
 */
package com.tordenex.download2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taldatra.customviews.ProgressButton;
import com.tordenex.testing.AppTest;
import com.tordenex.testing.HostDownloads;
import com.tordenex.testing.ReaderFixture;
import com.tordenex.testing.ShelfFixture;
import com.tordenex.util.StoragePaths;

import android.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import java.io.File;

import vn.icp.ebook365.R;

public class BookDownloadTest extends AppTest {

    /** Leaves no logged-in user or shelf behind for the next test class. */
    @After
    public void clearSingletons() throws Exception {
        // Runs after every test, including failed ones.
        ReaderFixture.reset();
    }

    @Test
    public void downloadFromTheShelfShowsProgressAndLeavesTheFilesWhereStoragePathsSays() throws Exception {
        ShelfFixture shelf = ShelfFixture.open("101", false);
        shelf.pick("download");
        // Two host requests, including the .epub, must be open before any progress is reported.
        waitFor("the package request", () -> HostDownloads.open().size() == 2);
        // Reports 40 percent on the open requests; the row's progress button must then hold the
        // same number, and its layout must be visible.
        HostDownloads.progress(40);
        ProgressButton progress = (ProgressButton) shelf.row().findViewById(R.id.progressBarListView);
        waitFor("40% on the row", () -> progressOf(progress) == 40
                && shelf.row().findViewById(R.id.progressBarLayout).getVisibility() == android.view.View.VISIBLE);
        HostDownloads.completeAll();
        waitFor("downloaded", () -> shelf.book.getDownloadStatus() == 1 && shelf.book.getSearchDbStatus() == 1);
        StoragePaths paths = StoragePaths.getInstance();
        // File.length is 0 for a missing file, so each check covers both that the file exists and
        // that it has content.
        assertTrue(new File(paths.getEpubPath(shelf.book.getIsbn())).length() > 0);
        assertTrue(new File(paths.getBookDbPath(shelf.book.getIsbn())).length() > 0);
        assertTrue(new File(paths.getBookDetailPath("101")).length() > 0);
    }

    @Test
    public void deletingABookWhoseSearchDatabaseIsStillDownloadingDropsThatDownload() throws Exception {
        ShelfFixture shelf = ShelfFixture.open("101", false);
        shelf.pick("download");
        waitFor("the requests", () -> HostDownloads.open().size() == 2);
        // Completes only the .epub request and leaves the other one open.
        HostDownloads.complete(".epub");
        // The delete is tested from this state: download status 1 with search database status 2.
        waitFor("the epub", () -> shelf.book.getDownloadStatus() == 1 && shelf.book.getSearchDbStatus() == 2);
        shelf.pick("deleteContent");
        // Confirms the delete dialog through its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("deleted", () -> shelf.book.getDownloadStatus() == 0);
        // The delete must also drop the request that is still open at the host.
        assertTrue(HostDownloads.open().isEmpty());
    }

    @Test
    public void cancelFromTheShelfDropsTheHostsRequests() throws Exception {
        ShelfFixture shelf = ShelfFixture.open("101", false);
        shelf.pick("download");
        waitFor("the requests", () -> HostDownloads.open().size() == 2);
        shelf.pick("cancelDownload");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The cancel may wait for the progress poll to finish, so both are waited for.
        waitFor("cancelled", () -> shelf.book.getDownloadStatus() == 4 && HostDownloads.open().isEmpty());
        // A cancel must leave no epub file behind.
        assertFalse(new File(StoragePaths.getInstance().getEpubPath(shelf.book.getIsbn())).exists());
    }

    @Test
    public void deleteADownloadedBookRemovesItsFiles() throws Exception {
        ShelfFixture shelf = ShelfFixture.open("101", true);
        shelf.pick("deleteContent");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("deleted", () -> shelf.book.getDownloadStatus() == 0);
        assertFalse(new File(StoragePaths.getInstance().getEpubPath(shelf.book.getIsbn())).exists());
        assertFalse(new File(StoragePaths.getInstance().getBookDbPath(shelf.book.getIsbn())).exists());
    }

    @Test
    public void anOutdatedBookIsUpdatedByFetchingItAgain() throws Exception {
        // Opens the downloaded book with a newer version given to the fixture, which must mark it
        // with update type 2.
        ShelfFixture shelf = ShelfFixture.open("101", true, "1.1.0");
        waitFor("the newer version seen", () -> shelf.book.getUpdateRequiredOnType() == 2);
        File epub = new File(StoragePaths.getInstance().getEpubPath(shelf.book.getIsbn()));
        // Sets the epub's modification time to 0, so a later time after the update shows that the
        // file was written again.
        epub.setLastModified(0);
        shelf.pick("update");
        waitFor("the requests", () -> HostDownloads.open().size() == 2);
        HostDownloads.completeAll();
        waitFor("downloaded again, no longer outdated", () -> shelf.book.getDownloadStatus() == 1
                && shelf.book.getSearchDbStatus() == 1 && shelf.book.getUpdateRequiredOnType() == -1);
        assertTrue(epub.length() > 0 && epub.lastModified() > 0);
    }

    @Test
    public void aMissingOrFailingPackageEndsTheDownloadWithAMessage() throws Exception {
        ShelfFixture shelf = ShelfFixture.open("101", false);
        // With the text null as download_url, the app must refuse with its own toast and open no
        // host request.
        shelf.book.updateFromJson(new JSONObject().put("id", "101").put("download_url", "null"));
        shelf.pick("download");
        waitFor("no address", () -> shelf.shelf.getString(R.string.DOWNLOAD_URL_NOT_AVAILABLE).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, HostDownloads.open().size());
        // Points the download at a path under the stub server whose completed download must end in
        // the failure toast and status 4.
        shelf.book.updateFromJson(new JSONObject().put("id", "101").put("download_url", StubServer.baseUrl() + "books/101/gone.epub"));
        shelf.pick("download");
        waitFor("the requests", () -> HostDownloads.open().size() == 2);
        HostDownloads.completeAll();
        waitFor("failed", () -> shelf.shelf.getString(R.string.DOWNLOADING_FAILED).equals(ShadowToast.getTextOfLatestToast()));
        waitFor("ended", () -> shelf.book.getDownloadStatus() == 4);
    }

    public static int progressOf(ProgressButton button) {
        try {
            // Reads the private progress field by reflection; a missing field or denied access
            // fails the test as an AssertionError.
            java.lang.reflect.Field field = ProgressButton.class.getDeclaredField("progress");
            field.setAccessible(true);
            return field.getInt(button);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
