/*
 * Robolectric tests that drive the login screen against the stub server through the LoginFlowTest
 * helpers. A good login must start the bookshelf and leave a stored login whose token the server
 * maps back to the stored user id. A wrong password or a missing network must raise an alert, and
 * an empty field must raise a toast with no request sent. Other tests cover the show-password box,
 * the server address field that sets ApiUrls' base URL, and a reply the app cannot read.
 */
package com.tordenex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.tordenex.bookshelf.BookshelfActivity;
import com.tordenex.main.url.ApiUrls;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import vn.icp.ebook365.R;

public class LoginTest extends LoginFlowTest {

    /**
     * Polls until the most recent alert dialog shows the given string resource; an older alert
     * with other text does not count. The message is turned into a string first, so a null message
     * simply fails to match.
     */
    static void waitForAlert(LoginActivity screen, int message) {
        waitFor(screen.getString(message), () -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && screen.getString(message).equals(String.valueOf(shadowOf(dialog).getMessage()));
        });
    }

    @Test
    public void logInStoresTheUserAndOpensTheBookshelf() throws Exception {
        logIn(openLogin(), "ORG1", "reader@example.com", "secret1");
        waitForStartedActivity(BookshelfActivity.class);
        JSONObject stored = storedLogin();
        assertEquals("reader@example.com", stored.getString("email"));
        assertTrue(stored.getBoolean("loggedIn"));
        // Ties the saved login to the server: the store must map the stored access token back to
        // the stored user id.
        assertEquals(stored.getString("userId"), server().store.userIdFor(stored.getString("accessToken")));
    }

    @Test
    public void aWrongPasswordShowsTheServersError() {
        LoginActivity screen = openLogin();
        logIn(screen, "ORG1", "reader@example.com", "wrong1");
        waitForAlert(screen, R.string.INVALID_USERNAME_OR_PASSWORD);
    }

    @Test
    public void anEmptyFieldShowsItsMessageAndSendsNothing() {
        LoginActivity screen = openLogin();
        // Request count before the attempts. It is compared at the end, after the main looper is
        // idled so that anything posted has run.
        int sent = server().requestCount.get();
        // Each attempt leaves just one field empty, so the latest toast names that field.
        logIn(screen, "", "reader@example.com", "secret1");
        assertEquals(screen.getString(R.string.ENTER_ORGANISATION), ShadowToast.getTextOfLatestToast());
        logIn(screen, "ORG1", "", "secret1");
        assertEquals(screen.getString(R.string.ENTER_USERNAME), ShadowToast.getTextOfLatestToast());
        logIn(screen, "ORG1", "reader@example.com", "");
        assertEquals(screen.getString(R.string.ENTER_PASSWORD), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sent, server().requestCount.get());
    }

    @Test
    public void withoutANetworkTheLoginAsksForOne() {
        LoginActivity screen = openLogin();
        // A null active network makes the screen's ConnectivityManager report no connection.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        logIn(screen, "ORG1", "reader@example.com", "secret1");
        waitForAlert(screen, R.string.INTERNET_ACCESS_IS_REQUIRED);
    }

    @Test
    public void theShowPasswordBoxUnmasksAndMasksThePassword() {
        LoginActivity screen = openLogin();
        EditText password = (EditText) screen.findViewById(R.id.edt_password);
        click(screen, R.id.cb_show_password);
        // The first click drops the password variation and leaves plain text; the second click
        // puts it back.
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());
        click(screen, R.id.cb_show_password);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
    }

    @Test
    public void theServerAddressFieldSetsTheServiceTheAppUses() throws Exception {
        LoginActivity screen = openLogin();
        View row = screen.findViewById(R.id.rl_server_add);
        click(screen, R.id.altServiceURLSetting);
        // The settings link toggles the address row: hidden after one click, shown after the next.
        assertEquals(View.INVISIBLE, row.getVisibility());
        click(screen, R.id.altServiceURLSetting);
        assertEquals(View.VISIBLE, row.getVisibility());
        type(screen, R.id.edt_server_add, "");
        logIn(screen, "ORG1", "reader@example.com", "secret1");
        assertEquals(screen.getString(R.string.ENTER_SERVER_ADDRESS), ShadowToast.getTextOfLatestToast());

        // The same stub server under another host name, so a changed base URL proves the typed
        // address was used. The expected value drops the typed address's last character, so an
        // address ending in "/" is stored without it.
        String other = StubServer.baseUrl().replace("127.0.0.1", "localhost");
        type(screen, R.id.edt_server_add, other);
        logIn(screen, "ORG1", "reader@example.com", "secret1");
        waitForStartedActivity(BookshelfActivity.class);
        assertEquals(other.substring(0, other.length() - 1), ApiUrls.getBaseUrl());
    }

    @Test
    public void anUnreadableReplyShowsTheGenericFailureAndEndsTheWait() {
        LoginActivity screen = openLogin();
        // An address under the stub server that gives no readable login reply. The generic failure
        // toast must show, and the latest dialog, the wait, must be closed.
        type(screen, R.id.edt_server_add, StubServer.baseUrl() + "no-service");
        logIn(screen, "ORG1", "reader@example.com", "secret1");
        waitForToast(screen, R.string.LOGIN_FAILED);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
