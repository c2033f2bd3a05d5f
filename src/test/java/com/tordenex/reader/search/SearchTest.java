package com.tordenex.reader.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.tordenex.reader.ReaderActivity;
import com.tordenex.testing.AppTest;
import com.tordenex.testing.ReaderFixture;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import vn.icp.ebook365.R;

public class SearchTest extends AppTest {

    ReaderActivity reader;
    ReaderFixture fixture;

    /** Opens the downloaded book, then the search screen from the reader's search menu item. */
    SearchActivity openSearch() throws Exception {
        fixture = ReaderFixture.install();
        SearchBook.addContent(fixture);
        reader = Robolectric.buildActivity(ReaderActivity.class, fixture.readerIntent()).setup().get();
        SearchBook.addNote("note1", "Count the harbour lights (all 12) tonight");
        // Robolectric keeps no task list: the reader is the top activity, as on a device.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = reader.getComponentName();
        shadowOf(reader.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(top));
        shadowOf(reader).clickMenuItem(R.id.item_search);
        Intent started = shadowOf(reader).getNextStartedActivityForResult().intent;
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(SearchActivity.class, started).setup().get();
    }

    /** Types the query and presses the keyboard's search key; returns the current tab's view. */
    static View search(SearchActivity screen, String query) {
        EditText field = screen.findViewById(R.id.edt_search);
        field.setText(query);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return screen.getPagerAdapter().getCurrentFragment().getView();
    }

    static View showTab(SearchActivity screen, int tab) {
        ((TabHost) screen.findViewById(R.id.tabhost)).setCurrentTab(tab);
        return screen.getPagerAdapter().getCurrentFragment().getView();
    }

    static TextView waitForCount(View tab) {
        TextView count = tab.findViewById(R.id.txt_result_count);
        TextView none = tab.findViewById(R.id.txtNoResultFound);
        waitFor("the results", () -> count.getVisibility() == View.VISIBLE
                || none.getText().toString().equals(count.getResources().getString(R.string.NO_RESULT_FOUND)));
        return count;
    }

    static ExpandableListView list(View tab) {
        return tab.findViewById(R.id.list_contents);
    }

    static String groupName(ExpandableListView list, int group) {
        View header = list.getExpandableListAdapter().getGroupView(group, true, null, list);
        return ((TextView) header.findViewById(R.id.txt_chapter_name)).getText().toString();
    }

    static CharSequence excerpt(ExpandableListView list, int group, int child) {
        View row = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
        return ((TextView) row.findViewById(R.id.txt_content)).getText();
    }

    /** The excerpt's highlighted parts. */
    static String highlighted(CharSequence text) {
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
}
