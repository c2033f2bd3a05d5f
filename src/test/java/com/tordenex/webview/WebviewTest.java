/*
 * Drives WebviewActivity under Robolectric in three scenarios. The first logs in through a deep
 * link, then collects the intents sent by the shelf drawer's report, aboutUs and Help entries and
 * by the reader's stopLoading. It opens each one as a web screen and checks the loaded URL, the
 * title and the bridge's user data, that the page's server answers with HTML, and that back
 * finishes the screen. The second encrypts a zipped page on disk with EncryptedFileReader's own
 * key derivation and IV, then checks that the screen routes the file URL through MediaProxy and
 * that its WebViewClient serves the decrypted page and asset fonts. The third posts through the JS
 * bridge and checks the escaped JavaScript callback, and that dismiss finishes the screen and
 * clears the bridge singleton.
 */
package com.tordenex.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import com.taldatra.net.ApiClient;
import com.taldatra.util.AppUtils;
import com.taldatra.util.EncryptedFileReader;
import com.tordenex.adapter.DrawerAdapter;
import com.tordenex.bookshelf.BookshelfActivity;
import com.tordenex.datascheme.DeepLinkTest;
import com.tordenex.jsbridge.JsBridge;
import com.tordenex.reader.ReaderActivity;
import com.tordenex.reader.mediator.ReaderViewMediator;
import com.tordenex.reader.server.MediaProxy;
import com.tordenex.main.bookshelf.UserProxy;
import com.tordenex.main.facade.AppFacade;
import com.tordenex.main.url.ApiUrls;
import com.tordenex.testing.AppTest;
import com.tordenex.util.AppConstants;
import com.tordenex.util.AppSettings;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import stubserver.StubServer;
import vn.icp.ebook365.R;

/** The in-app web screen. */
public class WebviewTest extends AppTest {

    /**
     * setup() runs the activity through create, start, resume and visible before returning it, so
     * each call gives a fresh screen that has already acted on the intent's extras.
     */
    static WebviewActivity open(Intent intent) {
        return Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
    }

    /**
     * Drains the stream to its end into one array so response bodies can be compared byte for
     * byte; the stream is left open.
     */
    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    @Test
    public void theShelfsDrawerAndTheReadersMenuOpenTheirPagesAndBackLeaves() throws Exception {
        DeepLinkTest.reset();
        JSONObject login = DeepLinkTest.serverLogin();
        // The same access token is sent both as authenticationToken and as accessToken.
        String user = "userId=" + login.getString("userId") + "&authenticationToken=" + login.getString("accessToken")
                + "&accessToken=" + login.getString("accessToken");
        DeepLinkTest.openLink(user);
        waitFor("the link's login", () -> {
            UserProxy proxy = (UserProxy) AppFacade.getInstance().k("USER_PROXY");
            return proxy != null && proxy.getUser() != null && Boolean.TRUE.equals(proxy.getUser().getLoggedIn());
        });
        // The link is opened twice: the first opening logs in, and the wait above holds until the
        // user proxy reports a logged-in user; only after the second opening does the test wait
        // for the shelf to start.
        DeepLinkTest.openLink(user);
        BookshelfActivity shelf = Robolectric.buildActivity(BookshelfActivity.class,
                waitForStartedActivity(BookshelfActivity.class)).setup().get();

        List<Intent> sent = new ArrayList<>();
        DrawerAdapter drawer = shelf.getMenuAdapter();
        for (int i = 0; i < drawer.getCount(); i++) {
            // matches needs the whole key to equal one of the three names; each click is expected
            // to start exactly one activity, and its intent is kept in drawer order.
            if (drawer.getKeyAt(i).matches("aboutUs|Help|report")) {
                shelf.onItemClick(null, null, i, i);
                sent.add(shadowOf(shelf).getNextStartedActivity());
            }
        }
        // The reader is only built, not set up; stopLoading on a mediator over it is expected to
        // start the web screen by itself.
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class).get();
        new ReaderViewMediator(reader).stopLoading();
        sent.add(shadowOf(reader).getNextStartedActivity());

        // pages pairs with sent by index, so the checks hold only if the drawer lists report
        // first, then aboutUs, then Help, with the reader's intent last.
        String[] pages = {AppConstants.defaultHomeUrl, AppConstants.aboutUsUrl, AppConstants.helpUrl, AppConstants.wikipediaUrl};
        for (int i = 0; i < pages.length; i++) {
            WebviewActivity screen = open(sent.get(i));
            WebView web = screen.findViewById(R.id.browser);
            assertEquals(pages[i], shadowOf(web).getLastLoadedUrl());
            assertEquals(sent.get(i).getStringExtra("title"),
                    ((TextView) screen.findViewById(R.id.titleWebview)).getText().toString());
            if (i == 0) {
                // The report page asks the bridge who reads; no book is open on the shelf.
                JSONObject who = new JSONObject(((JsBridge) shadowOf(web).getJavascriptInterface("webViewInterface")).getUserData());
                assertEquals("1", who.getString("userId"));
                assertEquals(AppSettings.getInstance().getValue(), who.getString("accessToken"));
            }
            // The page constants point at a fixed local address, which is swapped for StubServer's
            // base URL so the fetch reaches the running stub server; a URL without that prefix is
            // fetched unchanged.
            String page = new ApiClient().get(pages[i].replace("http://127.0.0.1:8765/", StubServer.baseUrl()));
            assertTrue(page, page.contains("<html>"));
            // With a single page loaded, back is expected to finish the activity rather than step
            // back through web history.
            screen.onBackPressed();
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void offlineAssetsAndASecuredZippedPageAreServedDecrypted() throws Exception {
        // MediaProxy must be initialised before the screen opens, because the screen's loaded URL
        // is compared with the proxy's base URL.
        MediaProxy.init(RuntimeEnvironment.getApplication());
        String isbn = "9780002";
        File book = new File(RuntimeEnvironment.getApplication().getFilesDir(), isbn + "/OPS");
        book.mkdirs();
        byte[] html = "<html><body>quiz one</body></html>".getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // Closing the ZipOutputStream writes the central directory, so zip.toByteArray is read
        // only after the try block.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("quiz1/index.html"));
            out.write(html);
        }
        // The book's licence as the server hands it out; the file is sealed as the publisher does:
        // AES/CBC with the reader's derived key, then the trailer and the data's offset.
        String licence = "c2VjdXJlZC1saWNlbmNlLTEyMw==";
        // Reflection reaches EncryptedFileReader's private deriveKey and ivHex so the file is
        // sealed with the same key and IV the reader decrypts with; renaming either breaks this
        // test at run time, not at compile time.
        Method derive = EncryptedFileReader.class.getDeclaredMethod("deriveKey", String.class);
        derive.setAccessible(true);
        Field iv = EncryptedFileReader.class.getDeclaredField("ivHex");
        iv.setAccessible(true);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // deriveKey is static, hence the null receiver; it gets the licence after xor-decoding
        // with AppConstants.keyBytes, while ivHex is read from a fresh reader instance.
        cipher.init(Cipher.ENCRYPT_MODE, (Key) derive.invoke(null, AppUtils.xorDecode(licence, AppConstants.keyBytes)),
                new IvParameterSpec(org.apache.commons.codec.binary.Hex.decodeHex(
                        ((String) iv.get(new EncryptedFileReader())).toCharArray())));
        try (FileOutputStream out = new FileOutputStream(new File(book, "quiz1.zip"))) {
            out.write(cipher.doFinal(zip.toByteArray()));
            out.write("OPCPLT_V0010".getBytes(StandardCharsets.UTF_8));
        }

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
                .putExtra("url", "file://" + book.getPath() + "/quiz1/index.html")
                .putExtra("isbn", isbn).putExtra("title", "Quiz").putExtra("encryptionKey", licence);
        WebviewActivity screen = open(intent);
        WebView web = screen.findViewById(R.id.browser);
        String served = shadowOf(web).getLastLoadedUrl();
        assertEquals(MediaProxy.getInstance().getBaseUrl() + "/quiz1/index.html", served);
        // The test calls the client's shouldInterceptRequest itself to obtain the bytes the proxy
        // would serve for that URL.
        WebResourceResponse page = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, served);
        assertEquals("text/html", page.getMimeType());
        assertArrayEquals(html, read(page.getData()));

        // A path under /android_asset/ on the proxy is expected to be answered from the app's
        // assets, byte for byte.
        WebResourceResponse font = shadowOf(web).getWebViewClient().shouldInterceptRequest(web,
                MediaProxy.getInstance().getBaseUrl() + "/android_asset/fonts/jrh.ttf");
        assertArrayEquals(read(screen.getAssets().open("fonts/jrh.ttf")), read(font.getData()));
    }

    @Test
    public void thePagesPostRequestIsAnsweredThroughItsBridgeAndDismissCloses() throws Exception {
        JSONObject login = DeepLinkTest.serverLogin();
        // The login's token is put into AppSettings before the screen opens.
        AppSettings.getInstance().setValue(login.getString("accessToken"));
        WebviewActivity screen = open(new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
                .putExtra("url", AppConstants.defaultHomeUrl).putExtra("title", "Reports"));
        WebView web = screen.findViewById(R.id.browser);
        JsBridge bridge = (JsBridge) shadowOf(web).getJavascriptInterface("webViewInterface");
        // bookId holds a space and an ampersand, so the test checks that the data survives
        // encoding on the way out and escaping on the way back.
        bridge.postRequest(new JSONObject().put("method", "POST").put("url", ApiUrls.baseUrl + "/api/service/report")
                .put("data", new JSONObject().put("userId", login.getString("userId")).put("bookId", "b 1&2")).toString());
        // The reply arrives asynchronously; waitFor polls until the last loaded URL is the
        // JavaScript callback.
        waitFor("the reply", () -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:handleResponseFromNative"));
        // The expected reply echoes userId and bookId with an empty attempts array. It is escaped
        // with escapeJavaScript and wrapped in single quotes, after the literal '1004'.
        String reply = new JSONObject().put("userId", login.getString("userId")).put("bookId", "b 1&2")
                .put("attempts", new org.json.JSONArray()).toString();
        assertEquals("javascript:handleResponseFromNative('1004', '" + StringEscapeUtils.escapeJavaScript(reply) + "');",
                shadowOf(web).getLastLoadedUrl());

        // Dismiss must both finish the activity and clear JsBridge's singleton, so that no bridge
        // outlives the screen.
        screen.findViewById(R.id.btn_dismiss).performClick();
        assertTrue(screen.isFinishing());
        assertNull(JsBridge.getInstance());
    }
}
