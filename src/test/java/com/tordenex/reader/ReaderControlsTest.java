/*
 * Exercises the reader's menu-driven controls: the settings dialog, bookmarking, the first-run
 * help overlay, and the contents and bookmarks lists handed to the overview screen. Each test
 * installs a reader fixture, opens a ReaderPage and lets it load a spine list. It then acts
 * through menu clicks or bridge calls and checks the JavaScript URL the reader last sent to its
 * page, along with what ends up in the library. The field helper reaches private state by
 * reflection where no accessor exists, as with the settings popup behind the mediator.
 */
package com.tordenex.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.SeekBar;

import com.tordenex.bookmark.Bookmark;
import com.tordenex.components.AnnotationMenu;
import com.tordenex.main.UserInstructionOverlay;
import com.tordenex.overview.ActivityOverview;
import com.tordenex.testing.AppTest;
import com.tordenex.testing.ReaderFixture;
import com.tordenex.testing.ReaderPage;
import com.tordenex.testing.RealTabHost;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import vn.icp.ebook365.R;

public class ReaderControlsTest extends AppTest {

    /**
     * getDeclaredField looks only at the owner's runtime class, so a field inherited from a
     * superclass raises NoSuchFieldException. setAccessible lifts the private access check before
     * the read.
     */
    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void theSettingsDialogSavesAndAppliesFontSizeAnnotationsAndOrientation() throws Exception {
        ReaderFixture fixture = ReaderFixture.install();
        ReaderPage page = ReaderPage.open(fixture).loaded("ch1,ch2,ch3");
        shadowOf(page.reader).clickMenuItem(R.id.item_setting);
        // The popup is reached through two private links: the mediator's selectionPopup, then that
        // object's dialogHelper.
        AnnotationMenu popup = (AnnotationMenu) field(field(page.mediator(), "selectionPopup"), "dialogHelper");

        SeekBar font = (SeekBar) popup.findItemView(R.id.fontSizeSeekBar);
        // Progress is an offset above the minFontSize resource, so progress 6 stands for
        // minFontSize + 6, as computed below.
        font.setProgress(6);
        // setProgress alone does not fire onStopTrackingTouch, so the listener is called directly
        // to commit the chosen size as a drag release would.
        shadowOf(font).getOnSeekBarChangeListener().onStopTrackingTouch(font);
        // One click flips the annotations toggle from its initial state, which is why
        // showAnnotations is expected to be saved as false.
        popup.findItemView(R.id.showHideAnnotations).performClick();
        popup.findItemView(R.id.orientation_landscape).performClick();
        popup.findItemView(R.id.btn_save).performClick();

        // For example, if the minimum were 10, the page would be told fontSize 16 and the library
        // would store 16.
        int fontSize = page.reader.getResources().getInteger(R.integer.minFontSize) + 6;
        assertTrue(page.lastUrl(), page.lastUrl().startsWith("javascript:notifyJSObservers('applySettings'"));
        // The settings travel as JSON escaped inside the JavaScript string, hence the backslash
        // and quote before the colon.
        assertTrue(page.lastUrl().contains("fontSize\\\":" + fontSize));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, page.reader.getRequestedOrientation());
        // The library row is written after the save click returns, so the test polls until
        // extraParams mentions showAnnotations before parsing it.
        waitFor("the settings saved", () -> ReaderFixture.libraryRow("101").optString("extraParams").contains("showAnnotations"));
        JSONObject saved = new JSONObject(ReaderFixture.libraryRow("101").getString("extraParams")).getJSONObject("settings");
        assertEquals(fontSize, saved.getInt("fontSize"));
        assertFalse(saved.getBoolean("showAnnotations"));
        // Orientation is stored as the Android constant; SCREEN_ORIENTATION_SENSOR_LANDSCAPE has
        // the value 6.
        assertEquals(6, saved.getInt("orientation"));
    }

    @Test
    public void theBookmarkMenuAddsAndRemovesTheBookmarkThePageReports() throws Exception {
        ReaderFixture fixture = ReaderFixture.install();
        ReaderPage page = ReaderPage.open(fixture).loaded("ch1,ch2,ch3");
        shadowOf(page.reader).clickMenuItem(R.id.item_bookmark);
        // The menu adds nothing by itself. It asks the page to render a bookmark with an empty
        // argument, and the bookmark is kept only when the page replies.
        assertEquals("javascript:notifyJSObservers('renderBookmark', '');", page.lastUrl());

        // reader.html answers with the bookmark of its page, then (menu again) its removal.
        page.bridge.updateData(3, 104, "{\"id\":\"bm-1\",\"type\":\"bookmark\",\"chapterId\":\"ch1\",\"topicId\":\"\",\"rangeIndex\":0,"
                + "\"spineId\":\"ch1\",\"timeStamp\":\"1\"}");
        // The page's reply adds one asset to the current book and leaves the bookmark JSON set and
        // marked dirty.
        assertEquals(1, fixture.library.getCurrentBook().getAssets().size());
        assertTrue(fixture.library.getBookmarksJson() != null && fixture.library.isBookmarksDirty());
        shadowOf(page.reader).clickMenuItem(R.id.item_bookmark);
        // The second menu click is answered with only the bookmark id, and that reply removes the
        // matching asset.
        page.bridge.updateData(4, 105, "{\"bookmarkId\":\"bm-1\"}");
        assertEquals(0, fixture.library.getCurrentBook().getAssets().size());
    }

    @Test
    public void theFirstOpenShowsTheHelpOverlayGotItRecordsItAndHelpReopensIt() throws Exception {
        ReaderPage page = ReaderPage.open(ReaderFixture.install()).loaded("ch1,ch2,ch3");
        // The first load starts the help overlay on its own, with no menu action.
        Intent help = shadowOf(page.reader).getNextStartedActivity();
        assertEquals(UserInstructionOverlay.class.getName(), help.getComponent().getClassName());
        // Pressing "got it" records the overlay as seen. Loading the spine again then starts
        // nothing, while the help menu item still opens the overlay.
        Robolectric.buildActivity(UserInstructionOverlay.class, help).setup().get().findViewById(R.id.btn_gotit).performClick();
        page.loaded("ch1,ch2,ch3");
        assertNull(shadowOf(page.reader).getNextStartedActivity());
        shadowOf(page.reader).clickMenuItem(R.id.item_help);
        assertEquals(UserInstructionOverlay.class.getName(), shadowOf(page.reader).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
    public void aTopicChosenInTheOverviewsContentsIsShownInTheReader() throws Exception {
        ReaderPage page = ReaderPage.open(ReaderFixture.install()).loaded("ch1,ch2,ch3");
        shadowOf(page.reader).clickMenuItem(R.id.item_toc);
        // The table of contents is started for a result, which is how the chosen location gets
        // back to the reader.
        Intent toc = shadowOf(page.reader).getNextStartedActivityForResult().intent;
        assertEquals(ActivityOverview.class.getName(), toc.getComponent().getClassName());

        ActivityOverview overview = Robolectric.buildActivity(ActivityOverview.class, toc).setup().get();
        ExpandableListView contents = overview.findViewById(R.id.list_contents);
        // The adapter is filled after setup. Waiting for three groups ensures all chapters are
        // listed before any flat positions are computed.
        waitFor("the contents", () -> contents.getExpandableListAdapter() != null
                && contents.getExpandableListAdapter().getGroupCount() == 3);
        // Flat positions shift when groups expand, so the position of group 1, the second chapter,
        // is looked up rather than assumed.
        int chapter2 = contents.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1));
        // A chapter click sets the result and finishes the overview. receiveResult then replays
        // that result into the reader, which must answer by sending navigateToTopic with
        // chapter2.xhtml.
        contents.performItemClick(contents, chapter2, 1);
        assertTrue(overview.isFinishing());

        shadowOf(page.reader).receiveResult(toc, shadowOf(overview).getResultCode(), shadowOf(overview).getResultIntent());
        assertTrue(page.lastUrl(), page.lastUrl().startsWith("javascript:notifyJSObservers('navigateToTopic'"));
        assertTrue(page.lastUrl().contains("chapter2.xhtml"));
    }

    @Test
    @Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
    public void aBookmarkRowReusedInTheOverviewDeletesTheBookmarkItShows() throws Exception {
        ReaderPage page = ReaderPage.open(ReaderFixture.install()).loaded("ch1,ch2,ch3");
        // Both bookmarks are reported under the same chapter, so the topic's list holds two rows.
        for (String id : new String[]{"bm-1", "bm-2"}) {
            page.bridge.updateData(3, 104, "{\"id\":\"" + id + "\",\"type\":\"bookmark\",\"chapterId\":\"toc1\",\"topicId\":\"\","
                    + "\"rangeIndex\":0,\"spineId\":\"ch1\",\"timeStamp\":\"1\"}");
        }
        shadowOf(page.reader).clickMenuItem(R.id.item_toc);
        Intent toc = shadowOf(page.reader).getNextStartedActivityForResult().intent;
        ActivityOverview overview = Robolectric.buildActivity(ActivityOverview.class, toc).setup().get();
        ((TabHost) overview.findViewById(R.id.tabhost)).setCurrentTab(1);
        waitFor("the bookmarks", () -> overview.findViewById(R.id.list_bookmarks) != null
                && ((ExpandableListView) overview.findViewById(R.id.list_bookmarks)).getExpandableListAdapter() != null);
        ExpandableListView bookmarks = overview.findViewById(R.id.list_bookmarks);
        // The child view at group 0, child 0 contains a nested ListView of that topic's bookmarks.
        ListView topic = bookmarks.getExpandableListAdapter().getChildView(0, 0, true, null, bookmarks).findViewById(R.id.listview_);
        // Row 0 is built first and then passed back as the convertView for position 1. The
        // recycled view must therefore delete bm-2 rather than bm-1, which the remaining item
        // confirms.
        android.view.View row = topic.getAdapter().getView(0, null, topic);
        topic.getAdapter().getView(1, row, topic).findViewById(R.id.delete_btn).performClick();
        assertEquals(1, topic.getAdapter().getCount());
        assertEquals("bm-1", ((Bookmark) topic.getAdapter().getItem(0)).getId());
    }
}
