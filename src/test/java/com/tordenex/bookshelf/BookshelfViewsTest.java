/*
 * Tests the shelf's list and grid switch, pull-to-refresh and cover loading against the stub
 * server. The cover tests reach the books through the BookshelfManager registered as
 * LIBRARY_PROXY. The failure case deletes a downloaded cover, points the book at an address the
 * server lacks and watches FileDownloader's events.
 */
package com.tordenex.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.taldatra.event.EventMessage;
import com.taldatra.util.FileDownloader;
import com.tordenex.main.bookshelf.BookshelfManager;
import com.tordenex.main.facade.AppFacade;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

import vn.icp.ebook365.R;

public class BookshelfViewsTest extends ShelfTest {

    @Test
    public void theViewMenuSwitchesBetweenListAndGrid() throws Exception {
        openShelf();
        assertEquals(R.id.list_library, shownList().getId());
        // The bookshelf_view item toggles: the first click shows grid_library with the same two
        // titles, and the second brings back list_library.
        shadowOf(shelf).clickMenuItem(R.id.bookshelf_view);
        assertEquals(R.id.grid_library, shownList().getId());
        assertEquals(Arrays.asList(BookshelfLoadTest.FULL, BookshelfLoadTest.SAMPLE), titles());
        shadowOf(shelf).clickMenuItem(R.id.bookshelf_view);
        assertEquals(R.id.list_library, shownList().getId());
    }

    @Test
    public void pullingTheListDownFetchesChangesFromTheServer() throws Exception {
        openShelf();
        JSONObject book = server.shelves.get(userId).books.get("101");
        // The change is made only on the server's copy of book 101, so the revised title can reach
        // the shelf only through a refresh.
        book.put("version", "2.0.0").put("title", "The Quiet Harbour, Revised");
        View pull = shelf.getFragmentForTab("portal").getView().findViewById(R.id.swipeRefreshLayoutListView);
        // A drag down from near the top, from y 10 to y 400, sent as down, move and up events 50
        // ms apart.
        long now = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 400, 0));
        waitFor("the revised title", () -> titles().contains("The Quiet Harbour, Revised"));
    }

    @Test
    public void aDownloadedCoverShowsOnTheBooksRow() throws Exception {
        openShelf();
        BookshelfManager library = (BookshelfManager) AppFacade.getInstance().getProxy("LIBRARY_PROXY");
        // The test waits first for the file, then for the row's ImageView to hold a 60 by 80
        // bitmap, the size of the stub server's cover, so an image of another size does not pass.
        waitFor("the cover file", () -> new File(library.findBookById("101").getCover()).isFile());
        ImageView cover = (ImageView) row(BookshelfLoadTest.FULL).findViewById(R.id.item_image);
        waitFor("the stub server's 60 x 80 cover", () -> cover.getDrawable() instanceof BitmapDrawable
                && "60x80".equals(((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() + "x"
                + ((BitmapDrawable) cover.getDrawable()).getBitmap().getHeight()));
    }

    @Test
    public void aCoverThatFailsToDownloadKeepsItsAddress() throws Exception {
        openShelf();
        BookshelfManager library = (BookshelfManager) AppFacade.getInstance().getProxy("LIBRARY_PROXY");
        waitFor("the cover file", () -> new File(library.findBookById("102").getCover()).isFile());
        // With the local file gone and the cover pointing at an address the stub server doesn't
        // have, loadCover has to download again and fail.
        new File(library.findBookById("102").getCover()).delete();
        String missing = StubServer.baseUrl() + "books/102/missing.png";
        library.findBookById("102").setCover(missing);
        // The list is copy-on-write so the observer can add names while waitFor reads them.
        List<String> events = new CopyOnWriteArrayList<>();
        FileDownloader.getInstance().addObserver((source, event) -> events.add(((EventMessage) event).name));
        library.loadCover("102");
        waitFor("the failed download", () -> events.contains("failedToLoadFile"));
        // Waiting a little longer lets any late event arrive, so the next assertion shows
        // failedToLoadFile came alone.
        settle(500);
        assertEquals(Arrays.asList("failedToLoadFile"), events);
        // After the failed download the book still holds the remote address.
        assertEquals(missing, library.findBookById("102").getCover());
    }
}
