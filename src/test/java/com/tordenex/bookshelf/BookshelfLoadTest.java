/*
 * Checks how the shelf fills from the stub server and the database. The first open fetches the
 * user's two books, ids 101 (full) and 102 (sample), stores them under their isbns and shows them
 * per tab. A later start shows them from the database even after the server stops listing one.
 */
package com.tordenex.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.tordenex.main.DataManager;
import com.tordenex.main.bookshelf.BookshelfManager;
import com.tordenex.main.facade.AppFacade;

import java.io.File;

import org.junit.Test;

import java.util.Arrays;

import vn.icp.ebook365.R;

public class BookshelfLoadTest extends ShelfTest {

    static final String FULL = "The Quiet Harbour";
    static final String SAMPLE = "The Quiet Harbour (Sample)";

    @Test
    public void theShelfLoadsTheUsersBooksFromTheServerIntoTheDatabaseAndShowsThemPerTab() throws Exception {
        openShelf();
        assertEquals(Arrays.asList("portal", "library"), shelf.getTabs());
        assertEquals(Arrays.asList(FULL, SAMPLE), titles());
        // The sum only fixes that the two isbns together hold two stored copies, not which isbn
        // holds which book.
        assertEquals(2, DataManager.getInstance().getBookIdsForIsbn("9780000000101").size()
                + DataManager.getInstance().getBookIdsForIsbn("9780000000102").size());
        View sample = row(SAMPLE);
        assertEquals("Ada Fisher", ((TextView) sample.findViewById(R.id.txtbookauthor)).getText().toString());
        // Only the sample row shows the sample tag and an expiry line starting with the expiresOn
        // label; the full book's row hides both.
        assertEquals(View.VISIBLE, sample.findViewById(R.id.sample_book_tag).getVisibility());
        assertTrue(((TextView) sample.findViewById(R.id.txtExpiryDate)).getText().toString()
                .startsWith(shelf.getString(R.string.expiresOn)));
        assertEquals(View.GONE, row(FULL).findViewById(R.id.sample_book_tag).getVisibility());
        assertEquals(View.GONE, row(FULL).findViewById(R.id.txtExpiryDate).getVisibility());
        BookshelfManager library = (BookshelfManager) AppFacade.getInstance().getProxy("LIBRARY_PROXY");
        // The cover downloads in the background, so the test waits until the path held by book 101
        // names an existing file.
        waitFor("the cover file", () -> new File(library.findBookById("101").getCover()).isFile());
        selectTab("library");
        // The library tab lists only the full book; the sample appears under portal alone.
        assertEquals(Arrays.asList(FULL), titles());
    }

    @Test
    public void withBooksStoredTheShelfShowsThemFromTheDatabase() throws Exception {
        openShelf();
        // The server no longer lists the sample; the stored shelf still does until a sync changes it.
        server.shelves.get(userId).books.remove("102");
        restartApp();
        assertEquals(Arrays.asList(FULL, SAMPLE), titles());
    }
}
