package com.tordenex.testing;

import static org.robolectric.Shadows.shadowOf;

import com.tordenex.main.facade.AppFacade;
import com.tordenex.reader.ReaderActivity;
import com.tordenex.reader.ReaderWebViewClient;
import com.tordenex.reader.bridge.JsBridge;
import com.tordenex.reader.mediator.ReaderViewMediator;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The reader open on a fixture's book, with the test taking the web page's side: no script runs
 * under Robolectric, so the page's calls are made on the JsBridge's @JavascriptInterface methods
 * with the codes reader.html sends, and the app's calls into the page are read from the WebView's
 * last loaded javascript: URL.
 */
public final class ReaderPage {

    public static final String ORIGIN = "http://127.0.0.1:8080";

    public final ReaderActivity reader;
    public final JsBridge bridge;

    private ReaderPage(ReaderActivity reader) {
        this.reader = reader;
        this.bridge = JsBridge.getInstance();
    }

    /** Opens the reader and waits until it loads web/reader.html. */
    public static ReaderPage open(ReaderFixture fixture) {
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, fixture.readerIntent()).setup().get();
        ReaderPage page = new ReaderPage(reader);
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
}
