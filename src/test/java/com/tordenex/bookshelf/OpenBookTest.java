package com.tordenex.bookshelf;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.view.View;
import android.widget.GridView;

import com.tordenex.main.DataManager;
import com.tordenex.main.bookshelf.BookshelfManager;
import com.tordenex.main.facade.AppFacade;
import com.tordenex.overview.ActivityOverview;
import com.tordenex.reader.ReaderActivity;

import org.junit.Test;

import java.util.Collections;

public class OpenBookTest extends ShelfTest {

    @Test
    public void tappingABookOpensItsOverview() throws Exception {
        openShelf();
        tap(BookshelfLoadTest.FULL);
        waitForStartedActivity(ActivityOverview.class);
    }

    @Test
    public void tappingADownloadedBookOpensTheReader() throws Exception {
        openShelf();
        BookshelfManager library = (BookshelfManager) AppFacade.getInstance().getProxy("LIBRARY_PROXY");
        DataManager.getInstance().setDownloadStatus(1, "101");
        library.findBookById("101").setDownloadStatus(1);
        // The system lists the shelf as its task's top activity.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = shelf.getComponentName();
        shadowOf((ActivityManager) shelf.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        tap(BookshelfLoadTest.FULL);
        assertEquals("101", waitForStartedActivity(ReaderActivity.class).getStringExtra("key"));
    }

    private void tap(String title) {
        View row = row(title);
        GridView list = shownList();
        int position = list.indexOfChild(row) + list.getFirstVisiblePosition();
        list.performItemClick(row, position, position);
    }
}
