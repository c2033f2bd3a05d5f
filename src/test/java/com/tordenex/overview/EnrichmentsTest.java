/*
 * Tests the enrichments tab of the book overview, with host downloads that the test moves forward
 * by hand. One book goes through a single download with its size and progress, a delete, and
 * download-all followed by pause-all. It then runs download-all again with secured enrichments
 * off, so html assets are unzipped, and finally remove-all. A sample book may open only its sample
 * chapter and fetch only that chapter's asset. The waits read the statuses as their labels give
 * them: 0 not downloaded, 1 waiting, 2 downloading, 3 downloaded. Rows and menu entries are found
 * by tag, and assets by path under the book's storage folder.
 */
package com.tordenex.overview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.res.Resources;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taldatra.customviews.ProgressButton;
import com.taldatra.util.AppUtils;
import com.tordenex.download.AssetDownloader;
import com.tordenex.download2.BookDownloadTest;
import com.tordenex.main.bookshelf.ContentItem;
import com.tordenex.testing.AppTest;
import com.tordenex.testing.HostDownloads;
import com.tordenex.testing.ReaderFixture;
import com.tordenex.testing.RealTabHost;
import com.tordenex.testing.ShelfFixture;
import com.tordenex.util.StoragePaths;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import vn.icp.ebook365.R;

@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class EnrichmentsTest extends AppTest {

    /** Leaves no logged-in user or shelf behind for the next test class. */
    @After
    public void clearSingletons() throws Exception {
        ReaderFixture.reset();
    }

    private ShelfFixture shelf;
    private ActivityOverview screen;

    /** The enrichment's row, as the tab's list makes it. */
    private View row(String id) {
        // Walks every group and child of the tab's expandable list. Each child holds a ListView
        // whose adapter builds the rows, with no view to reuse, until one row is tagged with the
        // id.
        ExpandableListView list = screen.findViewById(R.id.list_enrichment);
        ExpandableListAdapter groups = list.getExpandableListAdapter();
        for (int g = 0; g < groups.getGroupCount(); g++) {
            for (int c = 0; c < groups.getChildrenCount(g); c++) {
                ListView items = groups.getChildView(g, c, false, null, list).findViewById(R.id.listview_);
                for (int i = 0; i < items.getAdapter().getCount(); i++) {
                    View item = items.getAdapter().getView(i, null, items);
                    if (id.equals(item.getTag())) {
                        return item;
                    }
                }
            }
        }
        throw new AssertionError("no row " + id);
    }

    private void menu(String action) {
        // The menu icon opens a popup whose list entries are tagged with their actions;
        // populateItems makes Robolectric lay out those entries so they can be matched.
        screen.findViewById(R.id.img_context_enrichment).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (action.equals(list.getChildAt(i).getTag())) {
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no menu entry " + action);
    }

    private ContentItem item(String id) {
        return shelf.book.findEnrichment(id);
    }

    private File asset(String path) {
        // The book's folder for its ISBN, then assets/ and the given path.
        return new File(StoragePaths.getInstance().getFilePath(shelf.book.getIsbn()) + "/assets/" + path);
    }

    @Test
    public void downloadOneAllCancelDeleteOneAndAll() throws Exception {
        shelf = ShelfFixture.open("101", true);
        screen = OverviewTest.open(shelf);
        // Tab 2 is the enrichments tab.
        screen.tabHost.setCurrentTab(2);
        waitFor("the enrichments tab", () -> screen.findViewById(R.id.list_enrichment) != null);

        // One asset: its size, its progress, then the zip kept as it is (the shipped setting secures it).
        View tide = row("enr1");
        // The row shows the asset's size, 2048 bytes, in the app's own format.
        assertEquals(AppUtils.getInstance().formatFileSize(2048), String.valueOf(((TextView) tide.findViewById(R.id.txt_download_size)).getText()));
        tide.findViewById(R.id.img_enrichment_download).performClick();
        // Exactly one request is open, for this asset alone.
        waitFor("the asset request", () -> HostDownloads.open().size() == 1);
        HostDownloads.progress(50);
        ProgressButton progress = tide.findViewById(R.id.progressBarEnrichment);
        // Half the asset reported must show as 50 on the row's progress button.
        waitFor("50% on the row", () -> BookDownloadTest.progressOf(progress) == 50);
        HostDownloads.completeAll();
        waitFor("downloaded", () -> item("enr1").getDownloadStatus() == 3);
        assertTrue(asset("tide-chart.zip").length() > 0);
        // There is no extracted index.html, so the zip was not unpacked.
        assertFalse(asset("tide-chart/index.html").exists());

        // Delete it.
        tide.findViewById(R.id.img_enrichment_download).performClick();
        // On a downloaded row, the same button deletes.
        waitFor("deleted", () -> item("enr1").getDownloadStatus() == 0);
        assertFalse(asset("tide-chart.zip").exists());

        // All, then cancel: one runs at a time, the rest wait.
        menu("downloadAll");
        // Download-all starts the first asset and leaves the second one waiting.
        waitFor("queued", () -> item("enr1").getDownloadStatus() == 2 && item("enr2").getDownloadStatus() == 1);
        menu("pauseAll");
        waitFor("cancelled", () -> item("enr1").getDownloadStatus() == 0 && item("enr2").getDownloadStatus() == 0);
        // Cancelling leaves no open request behind.
        assertEquals(0, HostDownloads.open().size());

        // All again, with the setting off: html assets are unzipped.
        AssetDownloader.getInstance().attach(new ContextWrapper(screen) {
            // The downloader gets a context whose resources report showSecuredEnrichment as false,
            // while every other boolean comes from the real resources.
            @Override
            public Resources getResources() {
                Resources base = super.getResources();
                return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public boolean getBoolean(int id) {
                        // For that id, the && stops before the real value is read.
                        return id != R.bool.showSecuredEnrichment && super.getBoolean(id);
                    }
                };
            }
        });
        // The wait below calls completeAll on each poll, and its >= 0 check only makes it run.
        // This way the second asset also finishes once its turn starts.
        menu("downloadAll");
        // The status turns 3 just before the unzip, so the files are waited for too.
        waitFor("both downloaded and unzipped", () -> HostDownloads.completeAll() >= 0
                && item("enr1").getDownloadStatus() == 3 && item("enr2").getDownloadStatus() == 3
                && asset("tide-chart/index.html").exists() && asset("lighthouse-plan/index.html").exists());

        // Delete all.
        menu("removeAll");
        waitFor("all deleted", () -> item("enr1").getDownloadStatus() == 0 && item("enr2").getDownloadStatus() == 0);
        // Both zips are gone after remove-all.
        assertFalse(asset("tide-chart.zip").exists());
        assertFalse(asset("lighthouse-plan.zip").exists());
    }

    @Test
    public void aSampleReachesOnlyItsSampleChapter() throws Exception {
        shelf = ShelfFixture.open("102", true);
        screen = OverviewTest.open(shelf);
        waitFor("the contents tab", () -> screen.findViewById(R.id.list_contents) != null);
        ExpandableListView contents = screen.findViewById(R.id.list_contents);
        // Clicks group 1 by its flat list position; no result intent is set, so nothing opens.
        contents.performItemClick(null, contents.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)), 1);
        assertNull(shadowOf(screen).getResultIntent());
        screen.tabHost.setCurrentTab(2);
        waitFor("the enrichments tab", () -> screen.findViewById(R.id.list_enrichment) != null);
        menu("downloadAll");
        // Download-all starts only the sample chapter's asset; the other stays at 0 and no second
        // request opens.
        waitFor("the sample chapter's asset", () -> item("enr1").getDownloadStatus() == 2);
        assertEquals(0, item("enr2").getDownloadStatus());
        assertEquals(1, HostDownloads.open().size());
    }
}
