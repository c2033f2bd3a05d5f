/*
 * Exercises the shelf's search box, found in the options menu, and the sort menu, opened from the
 * portal tab's sort button. Results come asynchronously, so each check waits on titles() rather
 * than asserting at once.
 */
package com.tordenex.bookshelf;

import static com.tordenex.bookshelf.BookshelfLoadTest.FULL;
import static com.tordenex.bookshelf.BookshelfLoadTest.SAMPLE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SearchView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import vn.icp.ebook365.R;

public class BookshelfSearchSortTest extends ShelfTest {

    @Test
    public void searchNeedsThreeCharactersAndClearingShowsEveryBookAgain() throws Exception {
        openShelf();
        SearchView search = (SearchView) shadowOf(shelf).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // "ab " is three characters long but is still refused with the
        // enterValidSearchKeyInBookshelf toast, so the trailing space does not count toward the
        // minimum.
        search.setQuery("ab ", true);
        assertEquals(shelf.getString(R.string.enterValidSearchKeyInBookshelf), ShadowToast.getTextOfLatestToast());
        search.setQuery("sample", true);
        waitFor("the search result", () -> titles().equals(Arrays.asList(SAMPLE)));
        // The close button is found by the framework id android:id/search_close_btn; clicking it
        // must bring back both books.
        search.findViewById(shelf.getResources().getIdentifier("android:id/search_close_btn", null, null)).performClick();
        waitFor("every book", () -> titles().equals(Arrays.asList(FULL, SAMPLE)));
    }

    @Test
    public void searchStillWorksAfterTheMenuIsCreatedAgain() throws Exception {
        openShelf();
        // Rebuilding the options menu and draining the main looper gives a new SearchView, which
        // must filter just as the first one did.
        shelf.invalidateOptionsMenu();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        SearchView search = (SearchView) shadowOf(shelf).getOptionsMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("sample", true);
        waitFor("the search result", () -> titles().equals(Arrays.asList(SAMPLE)));
    }

    @Test
    public void theSortChoicesOrderTheShelf() throws Exception {
        openShelf();
        // The full book was read last (the server has its location); the sample was added last.
        stubserver.StubServer.start().store.lastRead.put(userId + "/101", new JSONObject().put("timestamp", "2026-01-02T10:00:00.000+00:00"));
        stubserver.StubServer.start().store.lastRead.put(userId + "/102", new JSONObject().put("timestamp", "2026-01-01T10:00:00.000+00:00"));
        // reloadMembership makes the shelf read the last-read times just stored on the stub
        // server.
        shelf.reloadMembership();
        // Descending and ascending are by title, where "The Quiet Harbour" sorts before its longer
        // "(Sample)" title. sortTime puts the last-added sample first, and sortLastRead puts 101
        // first because its stored time is the later one.
        sortBy(R.string.sortDescending, Arrays.asList(SAMPLE, FULL));
        sortBy(R.string.sortAscending, Arrays.asList(FULL, SAMPLE));
        sortBy(R.string.sortTime, Arrays.asList(SAMPLE, FULL));
        sortBy(R.string.sortLastRead, Arrays.asList(FULL, SAMPLE));
    }

    /**
     * Opens the portal tab's sort menu, picks the choice by its label in SortByView and waits
     * until the titles come in the given order.
     */
    private void sortBy(int choice, List<String> order) {
        shelf.getFragmentForTab("portal").getView().findViewById(R.id.btnSortBy).performClick();
        choose(SortByView.class, shelf.getString(choice));
        waitFor(shelf.getString(choice), () -> titles().equals(order));
    }
}
