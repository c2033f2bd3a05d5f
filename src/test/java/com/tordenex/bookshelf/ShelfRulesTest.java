/*
 * Each test opens the shelf and changes what the stub server holds for this user: a membership
 * flag, a book's expiry, or the session tokens. It then calls reloadMembership and waits for the
 * shelf's answer. That answer is a disabled-tab message, the help overlay, the overview instead of
 * the reader, or the login screen. Results are read from the activity starts Robolectric records
 * and from the latest toast.
 */
package com.tordenex.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.taldatra.util.AppUtils;
import com.tordenex.login.LoginActivity;
import com.tordenex.main.DataManager;
import com.tordenex.main.UserInstructionOverlay;
import com.tordenex.main.bookshelf.BookshelfManager;
import com.tordenex.main.facade.AppFacade;
import com.tordenex.overview.ActivityOverview;
import com.tordenex.reader.ReaderActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Collections;

import stubserver.StubServer;
import vn.icp.ebook365.R;

/** The membership, expiry and session checks the shelf rests on. */
public class ShelfRulesTest extends ShelfTest {

    @Test
    public void aMembershipTheServerDisablesShowsItsTabAsDisabled() throws Exception {
        openShelf();
        // Turning drmMobileEnabled off for the library membership on the server is what the reload
        // must turn into an inactive entry.
        server.shelves.get(userId).memberships.get("library").put("drmMobileEnabled", false);
        shelf.reloadMembership();
        // The entry is waited for before the tab is selected, so the tab's message is read only
        // after the change has arrived.
        waitFor("the disabled membership", () -> !shelf.getMembershipEntry("library").isActive());
        selectTab("library");
        View bar = shelf.getFragmentForTab("library").getView();
        TextView message = (TextView) bar.findViewById(R.id.txtTabsMessage);
        waitFor("the disabled tab", () -> shelf.getString(R.string.tabDisabled).equals(message.getText().toString()));
        // A disabled tab lists no books.
        assertTrue(titles().isEmpty());
    }

    @Test
    public void theShelfHelpOverlayOpensWhileTheCurrentTabsMembershipIsDisabled() throws Exception {
        openShelf();
        selectTab("library");
        // Clears the stored flag so the help overlay may open again.
        AppUtils.setBookshelfHelpShown(shelf, false);
        // Drains every start recorded so far, so the overlay intent found below comes from the
        // reload.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // The overlays the shelf started while it opened.
        }
        server.shelves.get(userId).memberships.get("library").put("drmMobileEnabled", false);
        shelf.reloadMembership();
        Intent overlay = waitForStartedActivity(UserInstructionOverlay.class);
        assertTrue(overlay.getBooleanExtra("bookshelf_overlay_key", false));
        // The overlay must report zero books; the default of -1 makes a missing extra fail the
        // check.
        assertEquals(0, overlay.getIntExtra("books_count", -1));
    }

    @Test
    public void anExpiredDownloadedBookOpensItsOverviewNotTheReader() throws Exception {
        openShelf();
        server.shelves.get(userId).books.get("102").getJSONArray("subscriptions").getJSONObject(0)
                .put("expiry", Instant.now().minus(1, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString());
        shelf.reloadMembership();
        BookshelfManager library = (BookshelfManager) AppFacade.getInstance().getProxy("LIBRARY_PROXY");
        waitFor("the expiry", () -> "expired".equals(library.findBookById("102").findSubscription("portal").getStatus()));
        // Marks book 102 as downloaded both in the stored data and in the loaded model, so the tap
        // takes the downloaded-book path.
        DataManager.getInstance().setDownloadStatus(1, "102");
        library.findBookById("102").setDownloadStatus(1);
        // Makes the ActivityManager report the shelf as the top task's activity for the tap that
        // follows.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = shelf.getComponentName();
        shadowOf((ActivityManager) shelf.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        View row = row(BookshelfLoadTest.SAMPLE);
        GridView list = shownList();
        // Clicks the row through the grid, with its child index as the position and 0 as the id.
        list.performItemClick(row, list.indexOfChild(row), 0);
        waitForStartedActivity(ActivityOverview.class);
        // Checks every start after the overview, so the reader must not appear anywhere in the
        // rest of the queue.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNotEquals(ReaderActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void aSessionTheServerNoLongerKnowsEndsInTheLoginScreen() throws Exception {
        openShelf();
        // Removes, under the store's lock, every token that maps to this user, so the server no
        // longer knows the session.
        synchronized (StubServer.start().store) {
            StubServer.start().store.tokens.values().removeIf(userId::equals);
        }
        shelf.reloadMembership();
        waitForStartedActivity(LoginActivity.class);
        assertEquals(shelf.getString(R.string.ACCESS_TOKEN_EXPIRED), ShadowToast.getTextOfLatestToast());
        // Keeps the main looper running 2.5 seconds more before the inherited settle runs after
        // the test.
        settle(2500);
    }
}
