/*
 * Checks what tapping a shelf row opens. A book that isn't downloaded opens ActivityOverview with
 * its cover and contents, and one marked downloaded opens ReaderActivity with its book id. tap
 * clicks the row through the shown GridView, as a touch on the row would.
 */
package com.tordenex.bookshelf;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;

import com.tordenex.main.DataManager;
import com.tordenex.main.bookshelf.BookshelfManager;
import com.tordenex.main.facade.AppFacade;
import com.tordenex.overview.ActivityOverview;
import com.tordenex.reader.ReaderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.Collections;

import vn.icp.ebook365.R;

public class OpenBookTest extends ShelfTest {

    @Test
    public void tappingABookOpensItsOverviewWithItsCoverAndContents() throws Exception {
        openShelf();
        BookshelfManager library = (BookshelfManager) AppFacade.getInstance().getProxy("LIBRARY_PROXY");
        // The tap waits for the cover file, so the overview's image can be checked against the
        // stub server's 60 by 80 cover.
        waitFor("the row's cover", () -> new File(library.findBookById("101").getCover()).isFile());
        tap(BookshelfLoadTest.FULL);
        // The started intent is only recorded, so the overview is built from it and set up here to
        // reach its views.
        ActivityOverview overview = Robolectric.buildActivity(ActivityOverview.class,
                waitForStartedActivity(ActivityOverview.class)).setup().get();
        Bitmap cover = ((BitmapDrawable) ((ImageView) overview.findViewById(R.id.img_book_cover)).getDrawable()).getBitmap();
        assertEquals("the stub server's 60 x 80 cover", "60x80", cover.getWidth() + "x" + cover.getHeight());
        ExpandableListView contents = overview.findViewById(R.id.list_contents);
        // The contents load asynchronously from the book's web address; one or more groups means
        // they arrived.
        waitFor("the contents from the book's web address", () -> contents.getExpandableListAdapter().getGroupCount() > 0);
    }

    @Test
    public void tappingADownloadedBookOpensTheReader() throws Exception {
        openShelf();
        BookshelfManager library = (BookshelfManager) AppFacade.getInstance().getProxy("LIBRARY_PROXY");
        // The status is set both in the database and on the in-memory book, so the shelf sees book
        // 101 as downloaded whichever one it reads.
        DataManager.getInstance().setDownloadStatus(1, "101");
        library.findBookById("101").setDownloadStatus(1);
        // The system lists the shelf as its task's top activity.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = shelf.getComponentName();
        shadowOf((ActivityManager) shelf.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        tap(BookshelfLoadTest.FULL);
        // The reader gets the book id, not the isbn, in its "key" extra.
        assertEquals("101", waitForStartedActivity(ReaderActivity.class).getStringExtra("key"));
    }

    private void tap(String title) {
        View row = row(title);
        GridView list = shownList();
        // performItemClick takes the adapter position, so the row's index among the visible
        // children is shifted by the first visible position; the same number is passed as the id.
        int position = list.indexOfChild(row) + list.getFirstVisiblePosition();
        list.performItemClick(row, position, position);
    }
}
