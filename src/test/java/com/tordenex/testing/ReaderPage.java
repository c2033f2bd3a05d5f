package com.tordenex.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import com.tordenex.bookshelf.model.Book;
import com.tordenex.main.facade.AppFacade;
import com.tordenex.reader.ReaderActivity;
import com.tordenex.reader.ReaderWebViewClient;
import com.tordenex.reader.annotation.model.AnnotationManager;
import com.tordenex.reader.bridge.JsBridge;
import com.tordenex.reader.mediator.ReaderViewMediator;
import com.tordenex.reader.sync.SyncManager;
import com.tordenex.util.StoragePaths;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.commons.lang.StringEscapeUtils;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The reader open on a fixture's book, with the test taking the web page's side: no script runs
 * under Robolectric, so the page's calls are made on the JsBridge's @JavascriptInterface methods
 * with the codes reader.html sends, and the app's calls into the page are read from the WebView's
 * last loaded javascript: URL. open(fixture) opens the reader as installed; open() opens it on a
 * device that has just downloaded the book (its own database; the download's sync reply used up),
 * after the page's first sync, which brings the user's groups.
 */
public final class ReaderPage {

    public static final String ORIGIN = "http://127.0.0.1:8080";

    private static final Pattern CALL = Pattern.compile("javascript:notifyJSObservers\\('([^']*)', '(.*)'\\);", Pattern.DOTALL);

    public final ReaderFixture fixture;
    public final ReaderActivity reader;
    public final JsBridge bridge;

    private ReaderPage(ReaderFixture fixture, ReaderActivity reader) {
        this.fixture = fixture;
        this.reader = reader;
        this.bridge = JsBridge.getInstance();
    }

    /** Opens the reader and waits until it loads web/reader.html. */
    public static ReaderPage open(ReaderFixture fixture) {
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, fixture.readerIntent()).setup().get();
        ReaderPage page = new ReaderPage(fixture, reader);
        AppTest.waitFor("reader.html to load", () -> (ORIGIN + "/android_asset/web/reader.html").equals(page.lastUrl()));
        return page;
    }

    /** What reader.html sends once it has read the package document: the spine list and the layout. */
    public ReaderPage loaded(String spineOrPageList) throws Exception {
        bridge.updateData(0, 111, spineOrPageList);
        bridge.updateProperties(9, "{\"isFixedLayout\":false}");
        return this;
    }

    public String lastUrl() {
        return shadowOf(reader.webView).getLastLoadedUrl();
    }

    public ReaderViewMediator mediator() {
        return (ReaderViewMediator) AppFacade.getInstance().retrieveMediator("ReaderViewMediator");
    }

    /** The body of a request the page makes from the reader's origin. */
    public String fetch(String path) throws Exception {
        InputStream in = new ReaderWebViewClient(reader).shouldInterceptRequest(reader.webView, ORIGIN + path).getData();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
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
