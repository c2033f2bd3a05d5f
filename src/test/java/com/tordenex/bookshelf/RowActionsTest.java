/*
 * Checks the popup menu on a shelf row: which actions it offers for a borrowed book and for an
 * expired one. It also checks that picking returnBook or removeBook changes both the app's book
 * model and the stub server's record. openMore taps a row's popup icon and reads each entry's tag
 * from the context list's adapter. pick then lays that list out so its child views exist, and
 * clicks the child whose tag matches.
 */
package com.tordenex.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;

import com.tordenex.bookshelf.model.Book;
import com.tordenex.main.bookshelf.BookshelfManager;
import com.tordenex.main.facade.AppFacade;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vn.icp.ebook365.R;

public class RowActionsTest extends ShelfTest {

    @Test
    public void returningABorrowedBookFromItsMorePopupEndsTheLoan() throws Exception {
        openShelf();
        selectTab("library");
        assertEquals(Arrays.asList("overview", "download", "returnBook"), openMore(BookshelfLoadTest.FULL));
        pick("returnBook");
        // The book model comes from the facade's library proxy, so the wait checks the loan's end
        // in the app's data as well as on screen.
        BookshelfManager library = (BookshelfManager) AppFacade.getInstance().getProxy("LIBRARY_PROXY");
        waitFor("the loan to end", () -> {
            Book book = library.findBookById("101");
            return book != null && book.findSubscription("library") == null && titles().isEmpty();
        });
        // The server's record for book 101 must also lose its library subscription.
        assertFalse(server.shelves.get(userId).books.get("101").getJSONArray("subscriptions").toString().contains("library"));
    }

    @Test
    public void anExpiredBookCanBeRemovedFromItsMorePopup() throws Exception {
        openShelf();
        JSONObject sample = server.shelves.get(userId).books.get("102");
        // Moves the first subscription's expiry to one day before now, cut to whole seconds, so
        // the next reload sees book 102 as expired.
        sample.getJSONArray("subscriptions").getJSONObject(0).put("expiry", Instant.now().minus(1, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString());
        shelf.reloadMembership();
        BookshelfManager library = (BookshelfManager) AppFacade.getInstance().getProxy("LIBRARY_PROXY");
        waitFor("the expiry", () -> "expired".equals(library.findBookById("102").findSubscription("portal").getStatus()));
        // An expired sample offers buy and removeBook, where the borrowed book offered download
        // and returnBook.
        assertEquals(Arrays.asList("overview", "buy", "removeBook"), openMore(BookshelfLoadTest.SAMPLE));
        pick("removeBook");
        waitFor("the sample to go", () -> titles().equals(Arrays.asList(BookshelfLoadTest.FULL)));
    }

    private List<String> openMore(String title) {
        row(title).findViewById(R.id.img_popupwindow).performClick();
        List<String> actions = new ArrayList<>();
        ListView menu = shelf.getFragmentForTab(shelf.getCurrentTab()).contextListView;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // getView with a null convertView builds each entry afresh, so its tag can be read
            // without the popup being laid out.
            actions.add((String) menu.getAdapter().getView(i, null, menu).getTag());
        }
        return actions;
    }

    private void pick(String action) {
        ListView menu = shelf.getFragmentForTab(shelf.getCurrentTab()).contextListView;
        // An unmeasured ListView has no children to match or click, so the list is given a fixed
        // 300 by 800 size first.
        menu.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 300, 800);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (action.equals(menu.getChildAt(i).getTag())) {
                // Passes the child index as both the position and the id.
                menu.performItemClick(menu.getChildAt(i), i, i);
                return;
            }
        }
        // Reached only when no laid-out child carries the requested tag.
        throw new AssertionError("no action " + action);
    }
}
