/*
 * Tests the bookshelf's side drawer with ShelfTest's helpers. Picking a language relabels both the
 * shelf and strings read from the application, and each drawer entry is checked by the activity it
 * starts or the intent data it sends.
 */
package com.tordenex.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.taldatra.util.AppUtils;
import com.tordenex.login.LoginActivity;
import com.tordenex.main.UserInstructionOverlay;
import com.tordenex.util.AppConstants;
import com.tordenex.webview.WebviewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import vn.icp.ebook365.R;

public class BookshelfDrawerTest extends ShelfTest {

    @Test
    public void theLanguageChoiceChangesTheAppsStrings() throws Exception {
        openShelf();
        clickDrawer("language");
        // The title comes from the shelf while the second string is read from the application
        // context, so the language choice has to reach both; choosing English afterwards restores
        // the title.
        choose(LanguageSetting.class, shelf.getString(R.string.VIETNAMESE));
        assertEquals("Thư viện của tôi", shelf.getActionBar().getTitle().toString());
        assertEquals("Đã mượn", RuntimeEnvironment.getApplication().getString(R.string.borrowed));
        clickDrawer("language");
        choose(LanguageSetting.class, shelf.getString(R.string.ENGLISH));
        assertEquals("My library", shelf.getActionBar().getTitle().toString());
    }

    @Test
    public void theDrawerOpensItsPagesTheHelpOverlayAndLogsOut() throws Exception {
        openShelf();
        clickDrawer("aboutUs");
        // aboutUs, report and Help each start WebviewActivity with a page address in its "url"
        // extra; report opens the default home page.
        assertEquals(AppConstants.aboutUsUrl, waitForStartedActivity(WebviewActivity.class).getStringExtra("url"));
        clickDrawer("report");
        assertEquals(AppConstants.defaultHomeUrl, waitForStartedActivity(WebviewActivity.class).getStringExtra("url"));
        clickDrawer("Help");
        assertEquals(AppConstants.helpUrl, waitForStartedActivity(WebviewActivity.class).getStringExtra("url"));
        clickDrawer("Support");
        // Support carries the user guide address as the intent's data, not as a WebviewActivity
        // extra, so it is read from the next started activity.
        Intent support = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppConstants.userGuideUrl, String.valueOf(support.getData()));
        // The bookshelf help is marked shown beforehand, and Help Overlay must still start the
        // overlay with bookshelf_overlay_key set.
        AppUtils.setBookshelfHelpShown(shelf, true);
        clickDrawer("Help Overlay");
        assertTrue(waitForStartedActivity(UserInstructionOverlay.class).getBooleanExtra("bookshelf_overlay_key", false));
        // Logout both starts LoginActivity and finishes the shelf.
        clickDrawer("Logout");
        waitForStartedActivity(LoginActivity.class);
        assertTrue(shelf.isFinishing());
    }
}
