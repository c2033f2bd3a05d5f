/*
 * Opens datascheme links on DataSchemeHandler from a logged-out app and checks where each link
 * leads. A link with the user's tokens logs in, and with an ISBN it also starts the shelf for that
 * book. A recovery code opens only the reset-password screen, and an activation flag shows its
 * toast. A link whose handler is destroyed within its delay opens nothing, and the ISBN of an
 * installed, downloaded book ends in the reader. Every test starts from reset, which clears screen
 * mediators and proxies that earlier tests left in the process-wide facade. openLink creates the
 * handler and advances the main looper by two seconds. started drains the recorded starts to tell
 * whether a screen opened.
 */
package com.tordenex.datascheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.taldatra.net.ApiClient;
import com.tordenex.bookshelf.BookshelfActivity;
import com.tordenex.login.ForgotPasswordActivity;
import com.tordenex.login.LoginActivity;
import com.tordenex.main.DataManager;
import com.tordenex.main.bookshelf.User;
import com.tordenex.main.bookshelf.UserProxy;
import com.tordenex.main.facade.AppFacade;
import com.tordenex.main.url.ApiUrls;
import com.tordenex.reader.ReaderActivity;
import com.tordenex.testing.AppTest;
import com.tordenex.testing.ReaderFixture;
import com.tordenex.testing.RealTabHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.BookshelfRoutes;

import vn.icp.ebook365.R;

/** Links of the data scheme the manifest declares on DataSchemeHandler. */
public class DeepLinkTest extends AppTest {

    @Before
    public void loggedOutApp() {
        // Runs before each test, so a login or mediator left by an earlier test cannot change
        // where a link goes.
        reset();
    }

    /** Leaves no screen's mediator and no logged-in user behind from earlier tests. */
    public static void reset() {
        AppFacade facade = AppFacade.getInstance();
        for (String name : new String[]{"DataSchemeMediator", "ApplicationMediator", "BookshelfViewMediator"}) {
            facade.f(name);
        }
        for (String name : new String[]{"USER_PROXY", "LIBRARY_PROXY", "DOWNLOAD_PROXY", "UPLOAD_PROXY"}) {
            facade.g(name);
        }
        // DataManager can be null when no earlier test created it; then there is no login flag to
        // clear.
        if (DataManager.getInstance() != null) {
            DataManager.getInstance().setLoggedIn(false);
        }
    }

    /** Opens the link as the system would, lets the handler's 2 s delay pass. */
    public static void openLink(String query) {
        // The query is appended as given, so callers pass it already joined with & and not
        // encoded.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("datascheme://open?" + query));
        Robolectric.buildActivity(DataSchemeHandler.class, view).setup();
        // idleFor advances the looper's clock, so the delayed handling runs without the test
        // sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Logs in at the server, as the web portal does before it hands out a link; returns {userId, accessToken}. */
    public static JSONObject serverLogin() throws Exception {
        // Posts the credentials straight to the stub server's login route with the app's own
        // client, without going through the login screen.
        return new JSONObject(new ApiClient().post(ApiUrls.baseUrl + "/user/login/",
                "{\"userName\":\"reader@example.com\",\"password\":\"secret1\"}", null));
    }

    static boolean started(Class<? extends Activity> type) {
        Intent next;
        boolean found = false;
        // Reads to the end of the queue instead of stopping at the first match, so each call
        // leaves the queue empty for the next check.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            found |= next.getComponent().getClassName().equals(type.getName());
        }
        return found;
    }

    @Test
    public void aLinkWithTheUsersTokensLogsInAndOneWithAnIsbnOpensTheBooksShelf() throws Exception {
        JSONObject login = serverLogin();
        // The access token fills both the authenticationToken and the accessToken parameters.
        String user = "userId=" + login.getString("userId") + "&authenticationToken=" + login.getString("accessToken")
                + "&accessToken=" + login.getString("accessToken");
        openLink(user);
        waitFor("the link's login", () -> {
            UserProxy proxy = (UserProxy) AppFacade.getInstance().k("USER_PROXY");
            User u = proxy == null ? null : proxy.getUser();
            // The login counts once the user proxy holds user 1 marked as logged in; the proxy may
            // not exist yet, so null is allowed.
            return u != null && "1".equals(u.getId()) && Boolean.TRUE.equals(u.getLoggedIn());
        });
        // The link then loads the shelf and opens it; left running, that load would close a later link's mediator.
        waitFor("the link's shelf", () -> !AppFacade.getInstance().i("DataSchemeMediator"));
        // This also empties the start queue, so the second link's starts are checked on their own.
        assertFalse("the login screen opened as well", started(LoginActivity.class));

        openLink(user + "&isbn=978/0001");
        Intent shelf = waitForStartedActivity(BookshelfActivity.class);
        // The shelf must receive the ISBN without the slash the link carried.
        assertEquals("9780001", shelf.getStringExtra("isbn"));
        assertTrue(shelf.getBooleanExtra("loadedFromDataScheme", false));
        // Once the link is handled the application listens again: a logout opens the login screen.
        AppFacade.getInstance().a("LOGIN_STATE_FETCHED", Boolean.FALSE);
        waitForStartedActivity(LoginActivity.class);
    }

    @Test
    public void aLinkWithARecoveryCodeOpensOnlyTheResetPasswordScreen() {
        openLink("recoveryCode=R42");
        Intent reset = waitForStartedActivity(ForgotPasswordActivity.class);
        assertTrue(reset.getBooleanExtra("resetPassword", false));
        assertEquals("R42", reset.getStringExtra("recoveryCode"));
        assertFalse("the login screen opened as well", started(LoginActivity.class));
    }

    @Test
    public void anActivationLinkShowsItsMessage() {
        openLink("activateSuccess=true");
        waitForStartedActivity(LoginActivity.class);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.accountActivated),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLinkLeftWithinTheDelayOpensNothing() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("datascheme://open?activateSuccess=true"));
        // Takes the handler through pause, stop and destroy at once, before its delay passes.
        Robolectric.buildActivity(DataSchemeHandler.class, view).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Waits a further second of wall-clock time, with waitFor polling, before checking that
        // nothing opened.
        long end = System.currentTimeMillis() + 1000;
        waitFor("a second", () -> System.currentTimeMillis() > end);
        assertFalse("the login screen opened", started(LoginActivity.class));
        // Robolectric clears toasts between tests, so a null here means this link showed none.
        assertNull("a message was shown", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
    public void aLinkWithTheIsbnOfADownloadedBookOpensItInTheReader() throws Exception {
        // Installs book 101 as downloaded, together with a logged-in reader, through the fixture.
        ReaderFixture reader = ReaderFixture.install("101");
        BookshelfRoutes.current().shelves.remove(reader.userId); // the server's shelf as first made (version 1.0.0)
        openLink("userId=" + reader.userId + "&authenticationToken=" + reader.accessToken
                + "&accessToken=" + reader.accessToken + "&isbn=" + reader.book.isbn);
        // The shelf the link started must itself be created before it goes on to start the reader.
        Robolectric.buildActivity(BookshelfActivity.class, waitForStartedActivity(BookshelfActivity.class)).setup();
        // The reader must be started with the book's id as its key.
        assertEquals("101", waitForStartedActivity(ReaderActivity.class).getStringExtra("key"));
        // Clears the fixture's user and book so they do not carry over into later tests.
        ReaderFixture.reset();
    }
}
