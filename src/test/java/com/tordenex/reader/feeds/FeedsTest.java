/*
 * Robolectric tests of the feeds screen, which lists a book's annotations in a time tab (newest
 * first) and a contents tab (grouped by table-of-contents entry). Most tests call openFeeds. It
 * installs the reader fixture, sets the role, gives the book four groups, and imports three
 * annotations plus any extra ones into the AnnotationManager. It then opens the feeds through the
 * reader's menu, setting the fields the helpers read. Changes the screen makes after a click or
 * sync are awaited with waitFor. The role lives in the static AppState.endpoint, which restoreRole
 * clears after each test.
 */
package com.tordenex.reader.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tordenex.download2.BookDownloader;
import com.tordenex.main.AppState;
import com.tordenex.main.facade.AppFacade;
import com.tordenex.reader.ReaderActivity;
import com.tordenex.reader.annotation.NoteActivity;
import com.tordenex.reader.annotation.mediator.AnnotationsMediator;
import com.tordenex.reader.annotation.model.Annotation;
import com.tordenex.reader.annotation.model.AnnotationManager;
import com.tordenex.reader.annotation.model.AudioAnnotation;
import com.tordenex.reader.feeds.Filter.FeedsFilterActivity;
import com.tordenex.testing.AppTest;
import com.tordenex.testing.ReaderFixture;
import com.tordenex.testing.ReaderPage;
import com.tordenex.testing.RealTabHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import vn.icp.ebook365.R;

/**
 * Every test in this class runs with the two RealTabHost shadows installed.
 */
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class FeedsTest extends AppTest {

    // Set by openFeeds. It supplies the user id that owns annotations and groups, and the library
    // whose current book holds the groups.
    ReaderFixture fixture;
    ReaderActivity reader;
    AnnotationManager annotations;
    // Kept so tests can pause, resume, recreate or destroy the feeds. feeds is the activity it
    // holds and must be replaced after a recreate.
    ActivityController<FeedsActivity> feedsController;
    FeedsActivity feeds;

    @After
    public void restoreRole() {
        // AppState.endpoint is static and outlives a test, so a role set by one test is cleared
        // before the next.
        AppState.endpoint = "";
    }

    /** A lastModifiedTime hours before now, in the form the time tab sorts by ("EEE MMM dd yyyy kk:mm:ss zzzz"). */
    static String hoursAgo(int hours) {
        // HH gives the 24-hour hour. The zone is set to UTC, so the zone name in the text does not
        // depend on the machine.
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd yyyy HH:mm:ss zzzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The long literal keeps the product in long: 30 hours gives 108000000 ms, and an int
        // product would overflow beyond about 596 hours.
        return format.format(new Date(System.currentTimeMillis() - hours * 3600000L));
    }

    static JSONObject annotation(String id, String type, String owner, String chapter, String topic, int hoursAgo) throws Exception {
        // Every annotation built here has spine ch1, range 10 to 20, and only the private group
        // unless the caller replaces "groups". Callers add the type's own fields with put.
        return new JSONObject().put("id", id).put("type", type).put("owner", owner).put("chapterId", chapter)
                .put("topicId", topic).put("spineId", "ch1").put("startRange", 10).put("endRange", 20)
                .put("groups", new JSONArray().put("g-private")).put("lastModifiedTime", hoursAgo(hoursAgo));
    }

    /**
     * The reader open on the fixture's book (with a private group of the user and a class group of a
     * teacher), three annotations synced into it, and the feeds opened from the reader's menu item.
     */
    void openFeeds(String role, JSONObject... extra) throws Exception {
        fixture = ReaderFixture.install();
        // The role the login reply gave ("2": teacher); the fixture logs in a student.
        AppState.endpoint = role;
        reader = Robolectric.buildActivity(ReaderActivity.class, fixture.readerIntent()).setup().get();
        // The book's groups, as the groups reply sets them.
        fixture.library.getCurrentBook().setGroupsFromJson(new JSONArray()
                .put(new JSONObject().put("id", "g-private").put("title", "Mine").put("groupType", "private")
                        .put("owners", new JSONArray().put(new JSONObject().put("id", fixture.userId).put("name", "Rea Der")))
                        .put("totalSubscribers", 1))
                .put(new JSONObject().put("id", "g-class").put("title", "Class 5A").put("groupType", "class")
                        .put("owners", new JSONArray().put(new JSONObject().put("id", "t1").put("name", "Ms Tide")))
                        .put("totalSubscribers", 20))
                .put(group("g-club", "Reading club")).put(group("g-team", "Debate team")).toString());
        // The manager comes from the facade under "ANNOTATION_PROXY". Since the three synced items
        // are 30, 2 and 5 hours old, the time tab orders them w1, n2, n1.
        annotations = (AnnotationManager) AppFacade.getInstance().k("ANNOTATION_PROXY");
        JSONArray synced = new JSONArray()
                .put(annotation("n1", "note", fixture.userId, "toc1", "", 30).put("noteText", "Check the\nnets"))
                .put(annotation("w1", "weblink", "t1", "toc1", "toc1-1", 2).put("label", "Tide tables")
                        .put("url", "tides.example.org").put("groups", new JSONArray().put("g-class").put("g-private")))
                .put(annotation("n2", "note", "t1", "toc2", "", 5).put("noteText", "Read aloud")
                        .put("groups", new JSONArray().put("g-class")));
        // Extra annotations join the same array, so they arrive in the one import with the three
        // above.
        for (JSONObject a : extra) {
            synced.put(a);
        }
        annotations.importAnnotations(synced);
        showFeeds();
    }

    /** A group of the user's own, besides the private one. */
    JSONObject group(String id, String title) throws Exception {
        // Every group built here is owned by the fixture's user, so it counts as one of the user's
        // own groups.
        return new JSONObject().put("id", id).put("title", title).put("groupType", "club").put("totalSubscribers", 5)
                .put("owners", new JSONArray().put(new JSONObject().put("id", fixture.userId).put("name", "Rea Der")));
    }

    /** Opens the feeds from the reader's menu item and waits for the time tab's rows. */
    void showFeeds() {
        // The menu item makes the reader start the feeds for a result. The test checks the started
        // class, then builds FeedsActivity from that very intent.
        shadowOf(reader).clickMenuItem(R.id.item_feed);
        Intent intent = shadowOf(reader).getNextStartedActivityForResult().intent;
        assertEquals(FeedsActivity.class.getName(), intent.getComponent().getClassName());
        feedsController = Robolectric.buildActivity(FeedsActivity.class, intent).setup();
        feeds = feedsController.get();
        // The time tab's adapter is not there right after setup, so rows are read only once it
        // exists.
        waitFor("the time tab's rows", () -> timeList().getAdapter() != null);
    }

    ListView timeList() {
        return feeds.findViewById(R.id.listview_feeds);
    }

    View row(int position) {
        ListAdapter adapter = timeList().getAdapter();
        // The row is built with no convert view. Tests that need one row's later state keep the
        // returned view, as the voice test does.
        return adapter.getView(position, null, timeList());
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void timeTabListsNewestFirstAndContentsTabGroupsInTocOrder() throws Exception {
        // The hyperlink is 10 hours old, so the time tab reads w1 (2 h), n2 (5 h), h1 (10 h), n1
        // (30 h). That is the order of the row checks below.
        openFeeds("1", annotation("h1", "hyperlink", "t1", "toc3", "", 10).put("label", "See the storm")
                .put("linkedBookId", "101").put("linkedChapterTitle", "Storm Season").put("linkedSpineId", "ch3"));
        // Four rows: the three synced annotations plus the hyperlink.
        assertEquals(4, timeList().getAdapter().getCount());
        View first = row(0);
        assertTrue(text(first, R.id.user).startsWith("Ms Tide"));
        assertEquals("2 hours ago", text(first, R.id.txt_time_updated));
        // toc1 and toc1-1 of the fixture's book appear as these chapter and topic titles.
        assertEquals("The Tide Comes In", text(first, R.id.txt_chapter));
        assertEquals("Mending the Nets", text(first, R.id.txt_topic));
        assertEquals("Tide tables", text(first, R.id.weblink_label));
        assertEquals("tides.example.org", text(first, R.id.weblink_url));
        // Sharing is for the teacher role only.
        assertEquals(View.GONE, first.findViewById(R.id.img_share_annotation).getVisibility());
        assertEquals("Read aloud", text(row(1), R.id.txt_content));
        View link = row(2);
        assertEquals("See the storm", text(link, R.id.hyperlink_label));
        assertEquals("The Quiet Harbour", text(link, R.id.hyperlink_book_title));
        assertEquals("Storm Season", text(link, R.id.hyperlink_chapter_title));
        View last = row(3);
        assertTrue(text(last, R.id.user).startsWith("Rea Der"));
        // The note's newline shows as a space in the row.
        assertEquals("Check the nets", text(last, R.id.txt_content));

        ((android.widget.TabHost) feeds.findViewById(R.id.tabhost)).setCurrentTab(1);
        ExpandableListView contents = feeds.findViewById(R.id.content_feeds);
        waitFor("the contents tab's groups", () -> contents.getExpandableListAdapter() != null);
        // toc1 (chapter level), toc1 / toc1-1, toc2, toc3
        String[] order = {"n1", "w1", "n2", "h1"};
        assertEquals(order.length, contents.getExpandableListAdapter().getGroupCount());
        for (int i = 0; i < order.length; i++) {
            // The first child of each group is checked. The order follows the table of contents,
            // not the times.
            assertEquals(order[i], ((Annotation) contents.getExpandableListAdapter().getChild(i, 0)).getId());
        }
        // The third group is already expanded when the tab opens.
        assertTrue(contents.isGroupExpanded(2));
        feeds.findViewById(R.id.txt_collapse_all).performClick();
        assertFalse(contents.isGroupExpanded(0) || contents.isGroupExpanded(2));
        feeds.findViewById(R.id.txt_expand_all).performClick();
        assertTrue(contents.isGroupExpanded(0) && contents.isGroupExpanded(2));

        // A link into this book opens as the page's preview and closes the feed.
        link.findViewById(R.id.hyperlink_chapter_title).performClick();
        // Tapping the chapter title of a link into this book finishes the feeds. The reader then
        // loads a URL containing "preview".
        assertTrue(feeds.isFinishing());
        waitFor("the link's preview", () -> String.valueOf(shadowOf(reader.webView).getLastLoadedUrl()).contains("preview"));
    }

    /** A note the page reports, synced: the server stamps its lastModifiedTime. */
    static void syncNote(ReaderPage device, String id, String text) throws Exception {
        // The note is reported without lastModifiedTime. After the next action, the test waits
        // until the manager's copy has one; that stamp is what the time tab sorts by.
        device.page().updateData(3, 122, new JSONObject().put("id", id).put("type", "note").put("noteText", text)
                .put("chapterId", "toc1").put("spineId", "ch1").put("topicId", "").put("startRange", 10).put("endRange", 20)
                .put("groups", new JSONArray()).toString());
        device.page().performAction(110, "");
        waitFor("the server's stamp", () -> ReaderPage.annotations().findAnnotation(id).getLastModifiedTime() != null);
    }

    @Test
    public void theTimeTabSortsTheServersStampsNewestFirst() throws Exception {
        ReaderPage device = ReaderPage.open();
        reader = device.reader;
        syncNote(device, "s1", "Synced first");
        // The current whole second is taken, and the wait below ends once the clock passes it. The
        // two notes are then stamped in different seconds and cannot tie.
        long second = System.currentTimeMillis() / 1000;
        waitFor("the next second", () -> System.currentTimeMillis() / 1000 > second);
        syncNote(device, "s2", "Synced later");
        showFeeds();
        assertEquals("Synced later", text(row(0), R.id.txt_content));
        assertEquals("Synced first", text(row(1), R.id.txt_content));
        // The pattern matches both "1 second ago" and "N seconds ago".
        assertTrue(text(row(1), R.id.txt_time_updated).matches("\\d+ seconds? ago"));
    }

    @Test
    public void rowActionsEditOpenShareDeleteAndJump() throws Exception {
        // With the teacher role the share icons show; the rows are w1, n2, n1.
        openFeeds("2");
        // Another user's note outside the user's groups can't be edited or deleted.
        assertFalse(row(1).findViewById(R.id.img_edit_annotation).isEnabled());

        // Row 2 is the user's own note n1. Editing it starts NoteActivity in edit mode, with the
        // note's JSON in "data".
        row(2).findViewById(R.id.img_edit_annotation).performClick();
        Intent edit = shadowOf(reader).getNextStartedActivityForResult().intent;
        assertEquals(NoteActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("edit", edit.getStringExtra("mode"));
        assertTrue(edit.getStringExtra("data").contains("Check the"));

        row(0).findViewById(R.id.weblink_url).performClick();
        assertEquals("http://tides.example.org", shadowOf(reader).getNextStartedActivity().getStringExtra("url"));

        // Share with groups (teacher role): the class group is added to the own note.
        row(2).findViewById(R.id.img_share_annotation).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView groups = popup.findViewById(R.id.listView_groups);
        // The first row of the groups list is ticked. The saved groups then list g-class after the
        // g-private the note already had.
        groups.getAdapter().getView(0, null, groups).findViewById(R.id.checkbox).performClick();
        popup.findViewById(R.id.saveGroups).performClick();
        assertEquals("[\"g-private\",\"g-class\"]", annotations.findAnnotation("n1").getGroups().toString());

        row(2).findViewById(R.id.img_delete_annotation).performClick();
        // Confirming removes the row, leaving 2, but the manager keeps n1 and marks it deleted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the deleted row to go", () -> timeList().getAdapter().getCount() == 2);
        assertTrue(annotations.findAnnotation("n1").getDeleted());

        // The same from the contents tab: edit the teacher's weblink shared with the user.
        ((android.widget.TabHost) feeds.findViewById(R.id.tabhost)).setCurrentTab(1);
        ExpandableListView contents = feeds.findViewById(R.id.content_feeds);
        // With n1 deleted, the first contents group holds w1, and its child view's edit icon opens
        // the editor.
        contents.getExpandableListAdapter().getChildView(0, 0, true, null, contents).findViewById(R.id.img_edit_annotation).performClick();
        edit = shadowOf(reader).getNextStartedActivityForResult().intent;
        assertEquals("edit", edit.getStringExtra("mode"));
        assertTrue(edit.getStringExtra("data").contains("Tide tables"));

        // The jump icon on w1's row finishes the feeds and makes the reader load a script naming
        // w1.
        row(0).findViewById(R.id.img_jumpto).performClick();
        assertTrue(feeds.isFinishing());
        waitFor("the reader to move", () -> String.valueOf(shadowOf(reader.webView).getLastLoadedUrl()).contains("moveToAnnotationNative', 'w1'"));
    }

    @Test
    public void aNoteSharedWithOneOfTheUsersLaterGroupsCanBeEdited() throws Exception {
        // n4, 4 hours old, falls between w1 (2 h) and n2 (5 h), so it is row 1. It is shared only
        // with g-team, one of the user's own groups.
        openFeeds("1", annotation("n4", "note", "t1", "toc2", "", 4).put("noteText", "For the team")
                .put("groups", new JSONArray().put("g-team")));
        assertEquals("For the team", text(row(1), R.id.txt_content));
        assertTrue(row(1).findViewById(R.id.img_edit_annotation).isEnabled());
        // The reader's own test (true: not editable) agrees.
        AnnotationsMediator page = (AnnotationsMediator) AppFacade.getInstance().j("AnnotationsMediator");
        // n4 is in a group the user owns and can be edited. n2 is only in the class group, which a
        // teacher owns, and cannot.
        assertFalse(page.isEditable(annotations.findAnnotation("n4")));
        assertTrue(page.isEditable(annotations.findAnnotation("n2")));
    }

    FeedsFilterActivity openFilters() {
        // The filter screen is started without a result and built from the last started intent.
        feeds.findViewById(R.id.txt_filters).performClick();
        Intent intent = shadowOf(feeds).getNextStartedActivity();
        return Robolectric.buildActivity(FeedsFilterActivity.class, intent).setup().get();
    }

    /** Clicks the check box of a filter tab's row (row ids: the tab's list and the row's box). */
    static void check(android.app.Activity filters, int list, int position, int box) {
        android.widget.AdapterView<?> view = filters.findViewById(list);
        // The chapter tab is an ExpandableListView whose rows are group views, while the other
        // tabs are plain lists. Both get a new row view, and its check box is clicked.
        if (view instanceof ExpandableListView) {
            ((ExpandableListView) view).getExpandableListAdapter().getGroupView(position, true, null, view).findViewById(box).performClick();
        } else {
            ((ListView) view).getAdapter().getView(position, null, view).findViewById(box).performClick();
        }
    }

    void backToFeeds(FeedsFilterActivity filters, int button) {
        filters.findViewById(button).performClick();
        assertTrue(filters.isFinishing());
        // Pausing and resuming the feeds imitates the return from the filter screen. Idling the
        // main looper then runs the work posted on resume.
        feedsController.pause().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void filtersApplyCancelAndBadgeCancel() throws Exception {
        openFeeds("2");
        // By type: notes only.
        FeedsFilterActivity filters = openFilters();
        // The first type row is applied, leaving n2 and n1. The type selector shows, with a badge
        // whose text starts with "1 ".
        check(filters, R.id.listAnnotation, 0, R.id.chkboxFeedsContent);
        backToFeeds(filters, R.id.btnApplyFilter);
        waitFor("the notes", () -> timeList().getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, feeds.findViewById(R.id.annotation_selector).getVisibility());
        assertTrue(((TextView) feeds.findViewById(R.id.annotation_count_badge)).getText().toString().startsWith("1 "));

        // By chapter (the second chapter) and, on cancel, a group choice that is dropped.
        filters = openFilters();
        // The second chapter row is added to the type filter, leaving only n2.
        check(filters, R.id.chapter_topic_list, 1, R.id.chkboxFeeds);
        backToFeeds(filters, R.id.btnApplyFilter);
        waitFor("the second chapter's note", () -> timeList().getAdapter().getCount() == 1);
        assertEquals("Read aloud", text(row(0), R.id.txt_content));
        filters = openFilters();
        // A group ticked and then cancelled is not applied: the group bar stays hidden and the
        // count stays 1.
        check(filters, R.id.listGroups, 0, R.id.chkboxFeedsContent);
        backToFeeds(filters, R.id.btnCancelFilter);
        assertEquals(View.GONE, feeds.findViewById(R.id.group_selector).getVisibility());
        assertEquals(1, timeList().getAdapter().getCount());

        // A badge's cancel clears its filter.
        feeds.findViewById(R.id.btn_cancel_chapter_badge).performClick();
        // Clearing the chapter badge restores both notes; clearing the type badge after it brings
        // back all three rows.
        waitFor("both notes again", () -> timeList().getAdapter().getCount() == 2);
        feeds.findViewById(R.id.btn_cancel_annotation_badge).performClick();
        waitFor("every row again", () -> timeList().getAdapter().getCount() == 3);

        // By group: the class group keeps the weblink shared with it.
        filters = openFilters();
        check(filters, R.id.listGroups, 0, R.id.chkboxFeedsContent);
        backToFeeds(filters, R.id.btnApplyFilter);
        // One group row applied leaves only the weblink, and the group selector shows.
        waitFor("the class group's row", () -> timeList().getAdapter().getCount() == 1);
        assertEquals("Tide tables", text(row(0), R.id.weblink_label));
        assertEquals(View.VISIBLE, feeds.findViewById(R.id.group_selector).getVisibility());
    }

    static String voiceText(View row) {
        // The voice row's progress text, elapsed and total, each as mm:ss.
        return text(row, R.id.sliderInfo);
    }

    @Test
    public void voiceDownloadPlayPauseSeekAndCancel() throws Exception {
        // Every recording reports 65000 ms, shown as 01:05.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
        // A call the player's state doesn't allow fails, as it would on a device.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        // v1 is 0 hours old and v2 is 1 hour, so v1 is row 0 and v2 row 1, ahead of the three base
        // annotations.
        openFeeds("1", annotation("v1", "voice", "t1", "toc3", "", 0).put("label", "Harbour song")
                        .put("downloadUrl", StubServer.baseUrl() + "recordings/v1.mp4"),
                annotation("v2", "voice", "t1", "toc3", "", 1).put("label", "Storm notes")
                        .put("downloadUrl", StubServer.baseUrl() + "recordings/v2.mp4"));
        // As the shelf does when it registers the downloader (the fixture leaves it out).
        ((BookDownloader) AppFacade.getInstance().k("DOWNLOAD_PROXY")).attach(reader);
        DownloadManager downloads = (DownloadManager) reader.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        View song = row(0);
        assertEquals("Harbour song", text(song, R.id.voiceAnnotationText));
        assertEquals(View.VISIBLE, song.findViewById(R.id.img_voice_download).getVisibility());

        // The recording isn't on the device: download it.
        song.findViewById(R.id.img_voice_download).performClick();
        // Idling the main looper lets the download start, after which the row shows its progress
        // layout.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, song.findViewById(R.id.progressBarLayout).getVisibility());
        // The request is looked up by the annotation's timestamp, which serves as the download id.
        DownloadManager.Request request = shadowOf(downloads).getRequest(((AudioAnnotation) annotations.findAnnotation("v1")).getTimestamp());
        assertEquals(StubServer.baseUrl() + "recordings/v1.mp4", shadowOf(request).getUri().toString());
        java.io.File file = new java.io.File(shadowOf(request).getDestination().getPath());
        // A 2048-byte file of zeros is written where the download was to go. The request is then
        // marked complete with matching sizes, so the row finds a finished file and reads the 65 s
        // duration.
        java.nio.file.Files.write(file.toPath(), new byte[2048]);
        shadowOf(request).setTotalSize(2048);
        shadowOf(request).setBytesSoFar(2048);
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        waitFor("the downloaded recording's length", () -> "00:00/01:05".equals(voiceText(song)));
        assertEquals(View.GONE, song.findViewById(R.id.progressBarLayout).getVisibility());

        // Play, the progress text, seek, pause.
        android.widget.SeekBar seek = song.findViewById(R.id.seekbar_voice_annotation);
        song.findViewById(R.id.voice_note_play_icon).performClick();
        assertTrue(seek.isEnabled());
        // Three seconds of looper time move the text to 00:03.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        waitFor("three seconds played", () -> "00:03/01:05".equals(voiceText(song)));
        // The listener is called as a user drag to 30400 ms. The text drops the fraction and shows
        // 00:30.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 30400, true);
        waitFor("the seek to 30 s", () -> "00:30/01:05".equals(voiceText(song)));
        song.findViewById(R.id.voice_note_play_icon).performClick();
        // The second tap pauses: the seek bar is disabled and the position stays at 00:30.
        assertFalse(seek.isEnabled());
        assertEquals("00:30/01:05", voiceText(song));

        // Another recording: start its download, then cancel it.
        View storm = row(1);
        storm.findViewById(R.id.img_voice_download).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, storm.findViewById(R.id.progressBarLayout).getVisibility());
        // The timestamp is read before cancelling, so that afterwards the test can check its
        // request is gone.
        long stormDownload = ((AudioAnnotation) annotations.findAnnotation("v2")).getTimestamp();
        // Tapping the progress layout cancels the download. The download icon returns and the
        // request is removed.
        storm.findViewById(R.id.progressBarLayout).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, storm.findViewById(R.id.img_voice_download).getVisibility());
        assertEquals(View.GONE, storm.findViewById(R.id.progressBarLayout).getVisibility());
        assertNull(shadowOf(downloads).getRequest(stormDownload));

        // Leaving the feed stops and releases the player.
        feedsController.pause().stop().destroy();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void annotationsAddedEditedOrDeletedInTheReaderOrBySyncShowInAnOpenFeed() throws Exception {
        openFeeds("1");
        // The mediator comes from the facade under "AnnotationsMediator". showMenu takes the
        // page's JSON for an annotation.
        AnnotationsMediator page = (AnnotationsMediator) AppFacade.getInstance().j("AnnotationsMediator");
        // The page reports a note it has just created.
        page.showMenu(annotation("n3", "note", fixture.userId, "toc2", "", 3).put("noteText", "Fresh").toString());
        waitFor("the new row", () -> timeList().getAdapter().getCount() == 4);
        assertEquals("Fresh", text(row(1), R.id.txt_content));

        // A sync brings an edit of the teacher's note: it moves to the top.
        annotations.importAnnotations(new JSONArray().put(annotation("n2", "note", "t1", "toc2", "", 1)
                .put("noteText", "Read aloud twice").put("groups", new JSONArray().put("g-class"))));
        waitFor("the edited row on top", () -> "Read aloud twice".equals(text(row(0), R.id.txt_content)));

        // The page reports an edit of the new note, then a sync deletes the weblink.
        page.showMenu(annotation("n3", "note", fixture.userId, "toc2", "", 0).put("noteText", "Fresher").toString());
        waitFor("the reader's edit", () -> "Fresher".equals(text(row(0), R.id.txt_content)));
        // Deleting w1 leaves n3, n2 and n1. In the contents tab n3 and n2 share toc2, so two
        // groups remain.
        annotations.deleteAnnotations(new JSONArray().put("w1"));
        waitFor("the deleted row to go", () -> timeList().getAdapter().getCount() == 3);
        ExpandableListView contents = feeds.findViewById(R.id.content_feeds);
        assertEquals(2, contents.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void offlineTheVoiceDownloadAndTheWeblinkAreRefused() throws Exception {
        // The rows are v1 (0 h), then w1 (2 h).
        openFeeds("1", annotation("v1", "voice", "t1", "toc3", "", 0).put("label", "Harbour song")
                .put("downloadUrl", StubServer.baseUrl() + "recordings/v1.mp4"));
        shadowOf((android.net.ConnectivityManager) reader.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        row(0).findViewById(R.id.img_voice_download).performClick();
        assertEquals(reader.getString(R.string.INTERNET_NOT_AVAILABLE), ShadowToast.getTextOfLatestToast());
        // After the refusal, the download status stays 0.
        assertEquals(0, ((AudioAnnotation) annotations.findAnnotation("v1")).getDownloadStatus());
        ShadowToast.reset();
        // The queue of started activities is emptied, so the final check sees only what the
        // weblink tap started.
        shadowOf(reader).clearNextStartedActivities();
        row(1).findViewById(R.id.weblink_url).performClick();
        assertEquals(reader.getString(R.string.INTERNET_NOT_AVAILABLE), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(reader).getNextStartedActivity());
    }

    @Test
    public void afterTurningTheScreenTheTabsStillWork() throws Exception {
        openFeeds("1");
        // recreate rebuilds the activity as a rotation would. feeds must be replaced, since the
        // helpers look up views on it.
        feeds = feedsController.recreate().get();
        // The new activity sets its adapter later, so the wait checks both that it exists and that
        // the three rows are back.
        waitFor("the time tab's rows", () -> timeList().getAdapter() != null && timeList().getAdapter().getCount() == 3);
        ((android.widget.TabHost) feeds.findViewById(R.id.tabhost)).setCurrentTab(1);
        // The expand and collapse controls still show on the contents tab after recreation.
        assertEquals(View.VISIBLE, feeds.findViewById(R.id.expand_collapse_container).getVisibility());
        ((android.widget.TabHost) feeds.findViewById(R.id.tabhost)).setCurrentTab(0);
        // Row 2 is n1, the user's own note, which still opens NoteActivity after recreation.
        row(2).findViewById(R.id.img_edit_annotation).performClick();
        assertEquals(NoteActivity.class.getName(), shadowOf(reader).getNextStartedActivityForResult().intent.getComponent().getClassName());
        ((AnnotationsMediator) AppFacade.getInstance().j("AnnotationsMediator"))
                .showMenu(annotation("n3", "note", fixture.userId, "toc2", "", 3).put("noteText", "Fresh").toString());
        // A note reported after recreation still reaches the new activity's list.
        waitFor("the new row", () -> timeList().getAdapter().getCount() == 4);
    }
}
