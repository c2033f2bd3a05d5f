/*
 * Tests SyncProxy storing and sending quiz attempts and learning statements against the stub
 * server. Setup logs in, deletes leftover quiz rows and registers a new proxy under
 * ANALYTICS_PROXY. Each save then runs a pass on a thread whose class name ends in SubmitThread.
 * The helper received reads what PageRoutes got for this test's book, and stored counts local
 * rows. The tests check that attempts are sent once and deleted, that an offline attempt waits for
 * a connectivity broadcast, and that a refused attempt and a statement both stay stored.
 */
package com.tordenex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import com.tordenex.datascheme.DeepLinkTest;
import com.tordenex.main.bookshelf.SyncProxy;
import com.tordenex.main.facade.AppFacade;
import com.tordenex.main.url.ApiUrls;
import com.tordenex.testing.AppTest;
import com.tordenex.util.AppConstants;
import com.tordenex.util.AppSettings;
import com.tordenex.webview.WebviewActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import stubserver.PageRoutes;
import vn.icp.ebook365.R;

/** Quiz attempts and learning statements the reader records (its page's messages 21 and 20 become SyncProxy.saveAndSync). */
public class LearningRecordsTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Unique for each run, so posts from other tests in the server's shared list are filtered out.
     */
    private final String bookId = "book-" + UUID.randomUUID();
    private SyncProxy proxy;

    @Before
    public void aLoggedInReader() throws Exception {
        DeepLinkTest.reset();
        DataManager.createInstance2(app);
        // Only quiz rows are cleared here, not analytics events, so the statement test counts from
        // a baseline.
        for (Object row : DataManager.getInstance().getQuizAnalytics()) {
            DataManager.getInstance().deleteAnalyticsEntry(((JSONObject) row).getInt("id"));
        }
        JSONObject login = DeepLinkTest.serverLogin();
        // The login's token and user id are set where the app reads them; the last test swaps in a
        // token the server refuses.
        AppSettings.getInstance().setValue(login.getString("accessToken"));
        ApiUrls.setUserId(login.getString("userId"));
        // As the reader's mediator does when it opens a book.
        AppFacade.getInstance().g("ANALYTICS_PROXY");
        proxy = new SyncProxy("ANALYTICS_PROXY");
        AppFacade.getInstance().a(proxy);
        proxy.setContext(app);
        // Registering starts a pass over the (empty) store.
        waitForPassesToEnd("the proxy's first pass");
    }

    /** Every save starts a pass unless one is running; a save made while a pass ends waits for the next one. */
    private void waitForPassesToEnd(String what) {
        // Scans every live thread; the wait ends once no thread has a class whose simple name ends
        // in SubmitThread.
        waitFor(what, () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getClass().getSimpleName().endsWith("SubmitThread")));
    }

    private String attempt(String quizId) throws Exception {
        return new JSONObject().put("bookId", bookId).put("quizId", quizId).put("score", 3).toString();
    }

    private List<String> received() throws Exception {
        List<String> quizIds = new ArrayList<>();
        // Locked on the list, since the stub server's request handling adds to it.
        synchronized (PageRoutes.attempts) {
            for (JSONObject sent : PageRoutes.attempts) {
                if (sent.getString("bookId").equals(bookId)) {
                    // Every post for this book must carry user id "1".
                    assertEquals("1", sent.getString("userId"));
                    quizIds.add(sent.getJSONObject("attempt").getString("quizId"));
                }
            }
        }
        return quizIds;
    }

    private int stored(String type) {
        // "quiz" counts quiz rows; any other type counts analytics events.
        return (type.equals("quiz") ? DataManager.getInstance().getQuizAnalytics()
                : DataManager.getInstance().getAnalyticsEvents()).size();
    }

    @Test
    public void attemptsAreStoredSentOnceEachAndDeletedOnceSent() throws Exception {
        proxy.saveAndSync("quiz", attempt("q1"));
        proxy.saveAndSync("quiz", attempt("q2"));
        waitFor("both attempts sent and deleted", () -> stored("quiz") == 0);
        // The pause after the store empties lets any second send of the same attempt arrive before
        // the count is taken. Sorting then removes the order in which the passes sent them.
        Thread.sleep(300);
        List<String> got = received();
        got.sort(null);
        assertEquals(List.of("q1", "q2"), got);
    }

    @Test
    public void offlineAnAttemptWaitsAndAConnectivityChangeSendsIt() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        AppFacade.getInstance().a("INITIALIZE_APP", screen);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Kept so the network can be brought back later.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        proxy.saveAndSync("quiz", attempt("q3"));
        Thread.sleep(300);
        // While offline, the attempt stays stored and nothing is sent.
        assertEquals(1, stored("quiz"));
        assertTrue(received().isEmpty());

        // A web page opened now must also get the connectivity change, which is checked last.
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, new Intent(app, WebviewActivity.class)
                .putExtra("url", AppConstants.helpUrl).putExtra("title", "Help")).setup().get();
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The test expects this broadcast, sent after the network returns, to send the stored
        // attempt.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the attempt sent and deleted", () -> stored("quiz") == 0);
        assertEquals(List.of("q3"), received());
        // An open web page hears of it too.
        assertTrue(shadowOf((WebView) web.findViewById(R.id.browser)).getLastLoadedUrl()
                .startsWith("javascript:notifyJSObservers('connectionChange'"));
    }

    @Test
    public void statementsStayStoredWhileXapiSendingIsOffAndARefusedAttemptIsKeptNotResentInALoop() throws Exception {
        int statements = stored("analytics");
        proxy.saveAndSync("analytics", new JSONObject().put("verb", "answered").put("bookId", bookId).toString());
        // The statement's pass is waited out so the token change below cannot reach it.
        waitForPassesToEnd("the pass the statement started");
        AppSettings.getInstance().setValue("a-token-the-server-never-gave");
        int refused = PageRoutes.refusedAttemptPosts;
        proxy.saveAndSync("quiz", attempt("q4"));
        // Waits for one refusal, pauses, then requires that there was still only one, so the kept
        // attempt is not posted again in a loop.
        waitFor("the server's refusal", () -> PageRoutes.refusedAttemptPosts > refused);
        Thread.sleep(500);
        assertEquals(refused + 1, PageRoutes.refusedAttemptPosts);
        assertEquals(1, stored("quiz"));
        // The statement is still stored, and none reached the statements route.
        assertEquals(statements + 1, stored("analytics"));
        synchronized (PageRoutes.statements) {
            assertTrue(PageRoutes.statements.isEmpty());
        }
    }
}
