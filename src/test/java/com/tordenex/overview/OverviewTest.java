/*
 * Drives the book overview screen under Robolectric, starting it the way the shelf does and
 * checking what it shows and what it hands back. open picks "overview" on a shelf fixture, waits
 * for the intent that the pick starts and builds the activity from that intent, so each test sees
 * the extras the shelf actually sends. text reads any TextView as a plain string for comparison.
 * clearSingletons resets the reader fixture after every test, so no login or shelf carries over
 * into the next class.
 */
package com.tordenex.overview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordenex.testing.AppTest;
import com.tordenex.testing.HostDownloads;
import com.tordenex.testing.ReaderFixture;
import com.tordenex.testing.RealTabHost;
import com.tordenex.testing.ShelfFixture;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;

import vn.icp.ebook365.R;

@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class OverviewTest extends AppTest {

    /** Leaves no logged-in user or shelf behind for the next test class. */
    @After
    public void clearSingletons() throws Exception {
        ReaderFixture.reset();
    }

    // Going through the shelf's own action, rather than building the intent by hand, is what makes
    // the extras checked below (tabsList, bookStatus) meaningful. setup() runs the activity
    // through create, start and resume before it is returned.
    static ActivityOverview open(ShelfFixture shelf) {
        shelf.pick("overview");
        Intent intent = waitForStartedActivity(ActivityOverview.class);
        return Robolectric.buildActivity(ActivityOverview.class, intent).setup().get();
    }

    // String.valueOf turns the CharSequence into a String, so assertEquals compares text rather
    // than span objects. An id with no view behind it fails here with a NullPointerException.
    static String text(ActivityOverview screen, int id) {
        return String.valueOf(((TextView) screen.findViewById(id)).getText());
    }

    @Test
    public void openedFromTheShelfItShowsTheBookAndItsDownloadButtonDownloads() throws Exception {
        ShelfFixture shelf = ShelfFixture.open("101", false);
        ActivityOverview screen = open(shelf);
        // The tab contents may not exist right after setup, so waiting for the ISBN field keeps
        // the reads below from meeting an unbuilt tab.
        waitFor("the overview tab", () -> screen.findViewById(R.id.txt_isbn) != null);
        assertEquals("The Quiet Harbour", text(screen, R.id.txt_book_title_overview));
        assertEquals("by Ada Fisher", text(screen, R.id.txt_book_author_overview));
        assertEquals("Three short chapters about a fishing village.", text(screen, R.id.txt_desc));
        assertEquals("Harbour Press", text(screen, R.id.txt_publisher));
        assertEquals("3", text(screen, R.id.txt_pages));
        assertEquals("9780000000101", text(screen, R.id.txt_isbn));
        assertNotNull(((ImageView) screen.findViewById(R.id.img_book_cover)).getDrawable());
        // The tab names come from an intent extra, and the tab widget must hold one tab per entry,
        // which gives the count of 4 checked next.
        assertArrayEquals(new String[]{"overview", "contents", "enrichments", "quizzes"},
                screen.getIntent().getStringArrayExtra("tabsList"));
        assertEquals(4, screen.tabHost.getTabWidget().getTabCount());
        Button read = screen.findViewById(R.id.btn_read);
        // For this shelf the read button first offers the download, and the same button is reused
        // once the download completes.
        assertEquals(screen.getString(R.string.DOWNLOAD_OVERVIEW), String.valueOf(read.getText()));
        read.performClick();
        // One click must queue exactly two requests at the host before they are completed. A
        // different count never satisfies the wait.
        waitFor("the requests", () -> HostDownloads.open().size() == 2);
        // Completing every pending download lets the screen relabel the button "read now", which
        // the last wait detects by polling the label.
        HostDownloads.completeAll();
        waitFor("read now", () -> screen.getString(R.string.READ_NOW).equals(String.valueOf(read.getText())));
    }

    @Test
    public void aRevokedBooksButtonIsDisabledAndAnOutdatedOneOffersTheUpdate() throws Exception {
        ShelfFixture shelf = ShelfFixture.open("101", true, "1.1.0");
        // The shelf is opened with a newer version, and the outdated status checked next only
        // holds once the book records update type 2, so the screen is opened after that wait.
        waitFor("the newer version seen", () -> shelf.book.getUpdateRequiredOnType() == 2);
        ActivityOverview outdated = open(shelf);
        assertEquals("outdated", outdated.getIntent().getStringExtra("bookStatus"));
        assertEquals(outdated.getString(R.string.update), String.valueOf(((Button) outdated.findViewById(R.id.btn_read)).getText()));
        outdated.finish();
        // Copying the outdated screen's intent and overriding only bookStatus keeps every other
        // extra the same, so the disabled button follows from the revoked status alone.
        Intent revoked = new Intent(outdated.getIntent()).putExtra("bookStatus", "revokedBook");
        Button read = Robolectric.buildActivity(ActivityOverview.class, revoked).setup().get().findViewById(R.id.btn_read);
        assertFalse(read.isEnabled());
    }

    @Test
    public void tappingAChapterOrTopicReturnsItsLocation() throws Exception {
        ShelfFixture shelf = ShelfFixture.open("101", true);
        ActivityOverview screen = open(shelf);
        waitFor("the contents tab", () -> screen.findViewById(R.id.list_contents) != null);
        ExpandableListView contents = screen.findViewById(R.id.list_contents);
        // With every group collapsed, flat position 0 is the first chapter's group row. Clicking
        // it sets the activity result, whose "data" extra is JSON with the book key, the href and
        // the idref.
        contents.performItemClick(null, 0, 0);
        JSONObject chapter = new JSONObject(shadowOf(screen).getResultIntent().getStringExtra("data"));
        assertEquals("101", chapter.getString("key"));
        assertEquals("chapter1.xhtml", chapter.getString("href"));
        assertEquals("ch1", chapter.getString("idref"));
        // Expanding group 0 makes flat position 1 its first child, a topic, whose href is the
        // chapter file followed by a fragment.
        contents.expandGroup(0);
        contents.performItemClick(null, 1, 0);
        JSONObject topic = new JSONObject(shadowOf(screen).getResultIntent().getStringExtra("data"));
        assertEquals("chapter1.xhtml#nets", topic.getString("href"));
    }
}
