/*
 * Tests that a login outlives the screen that made it and that logout undoes it. After a login,
 * the splash screen must go straight to the bookshelf with the organisation restored in the user
 * proxy. Sending USER_LOGGED_OUT through the facade must clear the stored flag, reopen the login
 * screen and end the session on the server, and a fresh login must still work.
 */
package com.tordenex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tordenex.bookshelf.BookshelfActivity;
import com.tordenex.main.bookshelf.UserProxy;
import com.tordenex.main.facade.AppFacade;
import com.tordenex.splash.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SessionTest extends LoginFlowTest {

    @Test
    public void aStoredUserStartsOnTheBookshelfWithItsOrganisation() {
        logIn(openLogin(), "ORG1", "teacher@example.com", "secret1");
        waitForStartedActivity(BookshelfActivity.class);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // A one-slot array lets the lambda keep the intent it polled, since a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        waitFor("the first screen", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(BookshelfActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("ORG1", ((UserProxy) AppFacade.getInstance().getProxy("USER_PROXY")).getUser().getOrganizationCode());
    }

    @Test
    public void logoutClearsTheLoginTellsTheServerAndOpensTheLoginScreen() throws Exception {
        logIn(openLogin(), "ORG1", "reader@example.com", "secret1");
        waitForStartedActivity(BookshelfActivity.class);
        String token = storedLogin().getString("accessToken");
        AppFacade.getInstance().sendNotification("USER_LOGGED_OUT", null);
        LoginActivity again = open(LoginActivity.class, waitForStartedActivity(LoginActivity.class));
        assertFalse(storedLogin().getBoolean("loggedIn"));
        // The end of the token is polled for rather than asserted once, since the server request
        // may land after the login screen opens.
        waitFor("the server to end the session", () -> server().store.userIdFor(token) == null);
        // Logging in again on the reopened screen shows that logout leaves it usable.
        logIn(again, "ORG1", "reader@example.com", "secret1");
        waitForStartedActivity(BookshelfActivity.class);
    }
}
