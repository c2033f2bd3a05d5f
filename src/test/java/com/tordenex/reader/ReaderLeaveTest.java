/*
 * Covers leaving the reader and the reader's local media server. Back is first passed to the page,
 * which replies with its location; only then does the reader finish, save the location in the
 * library row and report it to the stub server. A full-screen video absorbs back by itself. A
 * sample book flags itself to the page and refuses menu features. The media endpoint serves byte
 * ranges of the book's files but refuses a file outside the app's folder.
 */
package com.tordenex.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.tordenex.testing.AppTest;
import com.tordenex.testing.ReaderFixture;
import com.tordenex.testing.ReaderPage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import stubserver.Books;
import stubserver.StubServer;
import vn.icp.ebook365.R;

public class ReaderLeaveTest extends AppTest {

    @Test
    public void leavingAsksThePageForItsLocationSavesItAndReportsItToTheServer() throws Exception {
        ReaderFixture fixture = ReaderFixture.install();
        ReaderPage page = ReaderPage.open(fixture).loaded("ch1,ch2,ch3");
        page.fetch("/OEBPS/chapter2.xhtml");

        page.reader.onBackPressed();
        assertEquals("javascript:notifyJSObservers('backPressed', '');", page.lastUrl());
        // Back only notifies the page; the activity keeps running until the page answers.
        assertFalse(page.reader.isFinishing());

        // reader.html answers backPressed with its location.
        String location = "{\"spineId\":\"ch2\",\"anchor\":\"\",\"timestamp\":\"1700000000000\"}";
        // The page's reply carries the location JSON. It is stored exactly as sent, and the
        // activity then finishes.
        page.bridge.updateData(17, 122, location);
        assertTrue(page.reader.isFinishing());
        assertEquals(location, ReaderFixture.libraryRow("101").getString("lastReadLocation"));
        StubServer server = StubServer.start();
        // The server keys last-read entries by user id and book id joined with a slash.
        waitFor("last-read at the server", () -> server.store.lastRead.containsKey(fixture.userId + "/101"));
        assertEquals("ch2", server.store.lastRead.get(fixture.userId + "/101").getString("spineId"));
    }

    @Test
    public void backDuringAFullScreenVideoOnlyClosesTheVideo() throws Exception {
        ReaderPage page = ReaderPage.open(ReaderFixture.install()).loaded("ch1,ch2,ch3");
        String shown = page.lastUrl();
        View video = new View(page.reader);
        // Showing a custom view through the chrome client puts the reader into full-screen video.
        shadowOf(page.reader.webView).getWebChromeClient().onShowCustomView(video, () -> { });

        page.reader.onBackPressed();
        // Back detaches the video view and sends nothing to the page, since the last URL is
        // unchanged.
        assertNull(video.getParent());
        assertEquals(shown, page.lastUrl());
        assertFalse(page.reader.isFinishing());
    }

    @Test
    public void aSampleBookReportsItselfToThePageAndDisablesTheMenu() throws Exception {
        ReaderPage page = ReaderPage.open(ReaderFixture.install("102")).loaded("ch1,ch2,ch3");
        // Asked by the page, the bridge returns book data whose isSample flag is true for book
        // 102.
        assertTrue(new JSONObject(page.bridge.getData(26, "")).getBoolean("isSample"));
        shadowOf(page.reader).clickMenuItem(R.id.item_bookmark);
        assertEquals(page.reader.getString(R.string.sampleBookFeatureDisabled), ShadowToast.getTextOfLatestToast());
        assertFalse(page.lastUrl().contains("renderBookmark"));
    }

    /**
     * Returns the connection unopened, with a Range header for the clip on the reader's local
     * origin. The request goes out when the response code or body is first read.
     */
    private static HttpURLConnection media(String range) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(ReaderPage.ORIGIN + "/OEBPS/audio/clip.mp3").openConnection();
        connection.setRequestProperty("Range", range);
        return connection;
    }

    @Test
    public void theLocalMediaServerServesRangesOfTheBooksMedia() throws Exception {
        ReaderFixture fixture = ReaderFixture.install();
        ReaderPage.open(fixture);
        HttpURLConnection part = media("bytes=100-199");
        assertEquals(206, part.getResponseCode());
        // The header reports the requested slice and, after the slash, the full 4096-byte length.
        assertEquals("bytes 100-199/4096", part.getHeaderField("Content-Range"));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = part.getInputStream()) {
            byte[] buffer = new byte[512];
            int n;
            // read returns -1 at the end of the stream. Stopping on any value not above zero also
            // ends the loop on a zero-byte read.
            while ((n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
        }
        assertArrayEquals(Arrays.copyOfRange(Books.mediaBytes(), 100, 200), body.toByteArray());
        // A range that starts past the 4096-byte file cannot be satisfied, so 416 is expected.
        assertEquals(416, media("bytes=5000-").getResponseCode());
        // A file on storage outside the app's folder is not served.
        File outside = new File("target/storage/OEBPS/audio/clip.mp3");
        outside.getParentFile().mkdirs();
        Files.write(outside.toPath(), Books.mediaBytes());
        // The file's path is appended to the origin unchanged. Because it lies outside the app's
        // folder, the server answers 403.
        assertEquals(403, ((HttpURLConnection) new URL(ReaderPage.ORIGIN + "/" + outside.getPath()).openConnection()).getResponseCode());
    }
}
