/*
 * Drives the reader's search screen under Robolectric as a user would. openSearch installs the
 * book fixture, adds SearchBook's content or deletes the search database, opens the reader, adds a
 * note, clicks the reader's search menu item, and builds the search screen from the intent the
 * reader started. The helpers then type queries, switch tabs, wait for each tab to finish loading,
 * and read the expandable result list through its adapter. The tests use tab 0 for book text, 1
 * for enrichments, 2 for quizzes and 3 for notes. The fields are shared between openSearch and the
 * tests: toc must be set before openSearch runs, and tapFirstHit hands the screen's result back to
 * the same reader through started.
 */
package com.tordenex.reader.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.tordenex.reader.ReaderActivity;
import com.tordenex.testing.AppTest;
import com.tordenex.testing.ReaderFixture;
import com.tordenex.util.StoragePaths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

import vn.icp.ebook365.R;

public class SearchTest extends AppTest {

    /**
     * The reader opened by the last openSearch call. tapFirstHit and the clear test read its web
     * view to learn what the page was told.
     */
    ReaderActivity reader;
    /**
     * The intent the reader started for the search screen. It is kept so the screen's result can
     * be delivered back to the reader as the answer to that request.
     */
    Intent started;
    /** A table of contents put in place of the book's when the reader is open (null: the book's own). */
    String toc;

    /**
     * The default case: the search database file is present and the book is marked as having one.
     */
    SearchActivity openSearch() throws Exception {
        return openSearch(true);
    }

    /** Opens the downloaded book, then the search screen from the reader's search menu item. */
    SearchActivity openSearch(boolean withSearchDb) throws Exception {
        // The file and the mark are normally set together; the two-argument overload lets them
        // differ for the invalid-database test.
        return openSearch(withSearchDb, withSearchDb);
    }

    /** withSearchDb false: the file is missing; marked false: the book's search status says so too. */
    SearchActivity openSearch(boolean withSearchDb, boolean marked) throws Exception {
        ReaderFixture fixture = ReaderFixture.install();
        if (withSearchDb) {
            // This runs before the reader is built, so the rows, the enrichment and the quiz
            // already exist when the search screen reads them.
            SearchBook.addContent(fixture);
        } else {
            // Deleting the file leaves the book with no search database on disk. Which message the
            // screen then shows depends on whether the mark below is also cleared.
            new File(StoragePaths.getInstance().getBookDbPath(fixture.book.isbn)).delete();
        }
        if (!marked) {
            // Clears the book's search status. With withSearchDb false and marked true, the file
            // is gone but the mark stays.
            fixture.library.getCurrentBook().setSearchDbStatus(0);
        }
        // setup() takes the reader through create, start and resume before the test goes on.
        reader = Robolectric.buildActivity(ReaderActivity.class, fixture.readerIntent()).setup().get();
        // The note's owner is looked up among the book's groups, which the reader's first sync brings.
        waitFor("the book's groups", () -> fixture.library.getCurrentBook().getGroupsArray() != null);
        // The note goes through the annotations mediator, as the page would report it. It lies on
        // chapter 2, and its text holds the words "harbour" and "tonight" that the notes tests
        // search for.
        SearchBook.addNote("note1", "Count the harbour lights (all 12) tonight");
        // The replacement table of contents is applied after the reader has loaded the book's own,
        // so the search screen groups its hits by the test's entries.
        if (toc != null) {
            fixture.library.getCurrentBook().setTocFromJson(toc);
        }
        // Robolectric keeps no task list: the reader is the top activity, as on a device.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        // The shadow ActivityManager gets a one-entry task list whose top activity is the reader.
        top.topActivity = reader.getComponentName();
        shadowOf(reader.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(top));
        // The click makes the reader start the search screen for a result. Robolectric only
        // records the intent and does not launch the screen.
        shadowOf(reader).clickMenuItem(R.id.item_search);
        started = shadowOf(reader).getNextStartedActivityForResult().intent;
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
        // Built by hand from the recorded intent, since Robolectric starts nothing by itself.
        return Robolectric.buildActivity(SearchActivity.class, started).setup().get();
    }

    /** Types the query and presses the keyboard's search key; returns the current tab's view. */
    static View search(SearchActivity screen, String query) {
        // Setting the text alone does not search; the editor action with IME_ACTION_SEARCH does.
        // The view returned is whatever fragment the pager shows at that moment, and it may still
        // be loading.
        EditText field = screen.findViewById(R.id.edt_search);
        field.setText(query);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return screen.getPagerAdapter().getCurrentFragment().getView();
    }

    /**
     * Switching the TabHost tab changes the pager's current fragment, so the view is read only
     * after the switch.
     */
    static View showTab(SearchActivity screen, int tab) {
        ((TabHost) screen.findViewById(R.id.tabhost)).setCurrentTab(tab);
        return screen.getPagerAdapter().getCurrentFragment().getView();
    }

    /** Waits for the tab's results (its loading text gives way) and returns its count line. */
    static TextView waitForCount(View tab) {
        // While a search runs, this view shows a loading text. Once its text equals the
        // NO_RESULT_FOUND string, the tab's results have arrived, whether any were found or not,
        // and only then is the count line read.
        TextView none = tab.findViewById(R.id.txtNoResultFound);
        waitFor("the results", () -> none.getText().toString().equals(none.getResources().getString(R.string.NO_RESULT_FOUND)));
        return tab.findViewById(R.id.txt_result_count);
    }

    static ExpandableListView list(View tab) {
        return tab.findViewById(R.id.list_contents);
    }

    static String groupName(ExpandableListView list, int group) {
        // The header is built through the adapter directly, not taken from the list's laid-out
        // children, so it can be read for any group.
        View header = list.getExpandableListAdapter().getGroupView(group, true, null, list);
        return ((TextView) header.findViewById(R.id.txt_chapter_name)).getText().toString();
    }

    static CharSequence excerpt(ExpandableListView list, int group, int child) {
        // The row is built through the adapter in the same way; its text keeps the spans that
        // highlighted() reads.
        View row = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
        return ((TextView) row.findViewById(R.id.txt_content)).getText();
    }

    /** The excerpt's highlighted parts. */
    static String highlighted(CharSequence text) {
        // The cast requires the row to hold a Spanned text. Each BackgroundColorSpan is one
        // highlighted run, and each run is followed by '|'. One run over "boats" gives "boats|";
        // no runs give the empty string.
        Spanned spanned = (Spanned) text;
        StringBuilder out = new StringBuilder();
        for (BackgroundColorSpan span : spanned.getSpans(0, text.length(), BackgroundColorSpan.class)) {
            out.append(text.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span))).append('|');
        }
        return out.toString();
    }

    @Test
    public void bookTextHitsAreGroupedByChapterWithTheTermHighlightedAndCounted() throws Exception {
        SearchActivity screen = openSearch();
        View tab = search(screen, "BOATS");
        assertEquals("2 " + screen.getString(R.string.SEARCH_RESULTS_FOUND), waitForCount(tab).getText().toString());
        ExpandableListView list = list(tab);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals("The Tide Comes In", groupName(list, 0));
        assertEquals("Storm Season", groupName(list, 1));
        CharSequence first = excerpt(list, 0, 0);
        assertTrue(first.toString(), first.toString().contains("the boats lay"));
        assertEquals("boats|", highlighted(first));
    }

    @Test
    public void anEmptyQueryShowsItsMessageAndRegexCharactersAreSearchedAsText() throws Exception {
        SearchActivity screen = openSearch();
        search(screen, "  ");
        assertEquals(screen.getString(R.string.enterValidSearchKey), ShadowToast.getTextOfLatestToast());
        View tab = search(screen, "(1902) marks each lamp with a *");
        assertEquals("1 " + screen.getString(R.string.SEARCH_RESULT_FOUND), waitForCount(tab).getText().toString());
        assertEquals("The Lighthouse Keeper", groupName(list(tab), 0));
        assertEquals("(1902) marks each lamp with a *|", highlighted(excerpt(list(tab), 0, 0)));
    }

    @Test
    public void enrichmentsQuizzesAndAnnotationsAreSearchedTheSameWayAndNoHitsShowsNoResult() throws Exception {
        SearchActivity screen = openSearch();
        waitForCount(search(screen, "harbour"));
        View enrichments = showTab(screen, 1);
        assertEquals("1 " + screen.getString(R.string.SEARCH_RESULT_FOUND), waitForCount(enrichments).getText().toString());
        assertEquals("The Tide Comes In", groupName(list(enrichments), 0));
        assertEquals("Tide tables", excerpt(list(enrichments), 0, 0).toString());
        View quizzes = showTab(screen, 2);
        waitForCount(quizzes);
        assertEquals("Storm Season", groupName(list(quizzes), 0));
        assertEquals("Storm quiz", excerpt(list(quizzes), 0, 0).toString());
        View notes = showTab(screen, 3);
        waitForCount(notes);
        assertEquals("The Lighthouse Keeper", groupName(list(notes), 0));
        CharSequence note = excerpt(list(notes), 0, 0);
        assertTrue(note.toString(), note.toString().startsWith("Count the harbour lights (all 12) tonight"));
        assertEquals("harbour|", highlighted(note));

        View none = search(screen, "zebra");
        waitForCount(none);
        assertEquals(View.VISIBLE, none.findViewById(R.id.txtNoResultFound).getVisibility());
        assertEquals(View.GONE, list(none).getVisibility());
    }

    /** Taps the first hit of a tab; the screen returns it and the reader handles it. Returns what the page was told. */
    String tapFirstHit(SearchActivity screen, int tab) {
        View view = showTab(screen, tab);
        waitForCount(view);
        // Flat position 1 is taken as the first hit: the row just after the first group's header.
        list(view).performItemClick(null, 1, 0);
        assertTrue(screen.isFinishing());
        // The screen finishes with result code 3, and the reader receives it with the screen's
        // result intent. The reader answers by loading a URL into its web view, and that URL is
        // what is returned.
        assertEquals(3, shadowOf(screen).getResultCode());
        shadowOf(reader).receiveResult(started, 3, shadowOf(screen).getResultIntent());
        return shadowOf(reader.webView).getLastLoadedUrl();
    }

    @Test
    public void tappingAResultReturnsToTheReaderWhichMovesToIt() throws Exception {
        SearchActivity screen = openSearch();
        waitForCount(search(screen, "harbour"));
        String page = tapFirstHit(screen, 0);
        assertTrue(page, page.contains("moveToSearchNative") && page.contains("ch1") && page.contains("booktext"));
        page = tapFirstHit(screen, 1);
        assertTrue(page, page.contains("moveToSearchNative") && page.contains("enr1") && page.contains("enrichments"));
        page = tapFirstHit(screen, 2);
        assertTrue(page, page.contains("moveToSearchNative") && page.contains("quiz1"));
        page = tapFirstHit(screen, 3);
        assertTrue(page, page.contains("moveToAnnotationNative") && page.contains("note1"));
    }

    @Test
    public void clearingEmptiesTheSearchAndTheCrossClosesTheScreen() throws Exception {
        SearchActivity screen = openSearch();
        View tab = search(screen, "boats");
        waitForCount(tab);
        screen.findViewById(R.id.clearSearch).performClick();
        assertEquals("", ((EditText) screen.findViewById(R.id.edt_search)).getText().toString());
        assertEquals(View.GONE, list(tab).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.imageViewSearchBg).getVisibility());
        assertTrue(shadowOf(reader.webView).getLastLoadedUrl().contains("clearSearch"));
        screen.findViewById(R.id.img_btn_cross).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aBookWithoutASearchDatabaseShowsSearchNotAvailable() throws Exception {
        SearchActivity screen = openSearch(false);
        search(screen, "boats");
        assertEquals(screen.getString(R.string.searchNotAvailable), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void notesAreSearchedAfreshAndTheReopenedScreenShowsTheLastSearchAndGetsItsOwnResults() throws Exception {
        SearchActivity first = openSearch();
        waitForCount(search(first, "harbour"));
        waitForCount(showTab(first, 3));
        SearchBook.addNote("note2", "The harbour wall needs mending");
        View notes = search(first, "harbour");
        assertEquals("2 " + first.getString(R.string.SEARCH_RESULTS_FOUND), waitForCount(notes).getText().toString());
        first.findViewById(R.id.img_btn_cross).performClick();

        shadowOf(reader).clickMenuItem(R.id.item_search);
        SearchActivity second = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(reader).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("harbour", ((EditText) second.findViewById(R.id.edt_search)).getText().toString());
        View tab = search(second, "gulls");
        assertEquals("1 " + second.getString(R.string.SEARCH_RESULT_FOUND), waitForCount(tab).getText().toString());
        assertTrue(excerpt(list(tab), 0, 0).toString().contains("the gulls argued"));
    }

    @Test
    public void afterASearchWithFewerChaptersCollapsingItsGroupLeavesOnlyExpandOn() throws Exception {
        SearchActivity screen = openSearch();
        waitForCount(search(screen, "boats"));
        View tab = search(screen, "gulls");
        assertEquals("1 " + screen.getString(R.string.SEARCH_RESULT_FOUND), waitForCount(tab).getText().toString());
        tab.findViewById(R.id.txt_collapse).performClick();
        assertTrue(tab.findViewById(R.id.txt_expand).isEnabled());
        assertFalse(tab.findViewById(R.id.txt_collapse).isEnabled());
    }

    @Test
    public void entriesWithoutSpinesOrWithSpineObjectsStillGroupEnrichmentAndQuizHits() throws Exception {
        // The first entry has no spines, and the others list spines as objects with a spineId key
        // instead of strings. The enrichment (ch1) and the quiz (ch3) must still land under their
        // chapters.
        toc = "[{'id': 'cover', 'title': 'Cover', 'url': 'cover.xhtml'},"
                + " {'id': 'toc1', 'title': 'The Tide Comes In', 'url': 'chapter1.xhtml', 'spines': [{'spineId': 'ch1'}]},"
                + " {'id': 'toc3', 'title': 'Storm Season', 'url': 'chapter3.xhtml', 'spines': [{'spineId': 'ch3'}]}]";
        assertFirstGroups("The Tide Comes In", "Storm Season");
    }

    @Test
    public void aSpineFoundInAChaptersTopicGroupsEnrichmentAndQuizHitsUnderThatChapterNotALaterOne() throws Exception {
        // Here ch1 appears only in a topic of toc1 and again directly in toc3, and ch3 appears in
        // a topic of toc3 and directly in toc4. The expected groups are the first chapters holding
        // each spine once their topics are counted.
        toc = "[{'id': 'toc1', 'title': 'The Tide Comes In', 'url': 'chapter1.xhtml', 'spines': [],"
                + " 'topics': [{'id': 't1', 'title': 'Tides', 'url': 'chapter1.xhtml', 'spines': ['ch1']}]},"
                + " {'id': 'toc3', 'title': 'Storm Season', 'url': 'chapter3.xhtml', 'spines': ['ch1'],"
                + " 'topics': [{'id': 't3', 'title': 'Storms', 'url': 'chapter3.xhtml', 'spines': ['ch3']}]},"
                + " {'id': 'toc4', 'title': 'Appendix', 'url': 'appendix.xhtml', 'spines': ['ch3']}]";
        assertFirstGroups("The Tide Comes In", "Storm Season");
    }

    /** Searches "harbour" and checks the first group of the enrichment and quiz tabs. */
    private void assertFirstGroups(String enrichmentGroup, String quizGroup) throws Exception {
        SearchActivity screen = openSearch();
        waitForCount(search(screen, "harbour"));
        View enrichments = showTab(screen, 1);
        waitForCount(enrichments);
        assertEquals(enrichmentGroup, groupName(list(enrichments), 0));
        View quizzes = showTab(screen, 2);
        waitForCount(quizzes);
        assertEquals(quizGroup, groupName(list(quizzes), 0));
    }

    @Test
    public void aTabShownBeforeTheBookTextResultsArriveGetsItsOwnResults() throws Exception {
        SearchActivity screen = openSearch();
        // Only the note has the word: the book text's answer (none) comes back before the tab's own.
        search(screen, "tonight");
        View notes = showTab(screen, 3);
        assertEquals("1 " + screen.getString(R.string.SEARCH_RESULT_FOUND), waitForCount(notes).getText().toString());
        showTab(screen, 0);
        search(screen, "harbour");
        View enrichments = showTab(screen, 1);
        waitForCount(enrichments);
        assertEquals("Tide tables", excerpt(list(enrichments), 0, 0).toString());
    }

    @Test
    public void aBookMarkedSearchableWhoseDatabaseIsMissingShowsSearchDbInvalid() throws Exception {
        SearchActivity screen = openSearch(false, true);
        // The database check is awaited first, so the toast after the search reflects its outcome.
        waitFor("the database check", () -> !SearchDatabase.getInstance().isAvailable());
        search(screen, "boats");
        assertEquals(screen.getString(R.string.searchDBInvalid), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
