package com.tordenex.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.tordenex.bookshelf.model.Book;
import com.tordenex.main.facade.AppFacade;
import com.tordenex.reader.ReaderActivity;
import com.tordenex.reader.annotation.model.AnnotationManager;
import com.tordenex.reader.bridge.JsBridge;
import com.tordenex.reader.sync.SyncManager;
import com.tordenex.util.StoragePaths;

import org.apache.commons.lang.StringEscapeUtils;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The reader open on a device that has just downloaded the book (its own database; the download's
 * sync reply used up), after the page's first sync, which brings the user's groups. The test plays
 * the page's side through the bridge (page()) and reads what the reader tells the page (lastJs()).
 */
public final class ReaderPage {

    private static final Pattern CALL = Pattern.compile("javascript:notifyJSObservers\\('([^']*)', '(.*)'\\);", Pattern.DOTALL);

    public final ReaderFixture fixture;
    public final ReaderActivity reader;

    private ReaderPage(ReaderFixture fixture, ReaderActivity reader) {
        this.fixture = fixture;
        this.reader = reader;
    }

    public static ReaderPage open() throws Exception {
        ReaderFixture.reset();
        if (StoragePaths.getInstance().getRootPath() != null) {
            new File(StoragePaths.getInstance().getRootPath(), "OpenPageDatabase.db").delete();
        }
        ReaderFixture fixture = ReaderFixture.install();
        new File(StoragePaths.getInstance().getSaveSyncPath(fixture.book.id)).delete();
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, fixture.readerIntent()).setup().get();
        AppTest.waitFor("the reader's first sync", () -> ((SyncManager) AppFacade.getInstance().k("READER_SYNC_PROXY")).getSyncResult() != null);
        ReaderPage page = new ReaderPage(fixture, reader);
        page.page().performAction(110, "");
        AppTest.waitFor("the user's groups and the synced data", () -> page.book().getPrivateGroup() != null
                && page.lastJs().startsWith("syncData "));
        return page;
    }

    public JsBridge page() {
        return JsBridge.getInstance();
    }

    public Book book() {
        return fixture.library.getCurrentBook();
    }

    public static AnnotationManager annotations() {
        return (AnnotationManager) AppFacade.getInstance().k("ANNOTATION_PROXY");
    }

    /** The last event the reader sent the page, as "event data". */
    public String lastJs() {
        Matcher call = CALL.matcher(String.valueOf(shadowOf(reader.webView).getLastLoadedUrl()));
        return call.matches() ? call.group(1) + " " + StringEscapeUtils.unescapeJavaScript(call.group(2)) : "";
    }

    /** Presses the positive button of the dialog on screen and returns its message. */
    public static String confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = String.valueOf(shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return message;
    }
}
