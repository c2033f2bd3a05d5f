package com.tordenex.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.taldatra.event.EventMessage;
import com.tordenex.main.DataManager;
import com.tordenex.main.facade.AppFacade;
import com.tordenex.main.url.ApiUrls;
import com.tordenex.splash.SplashActivity;
import com.tordenex.testing.AppTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Observer;

import stubserver.StubServer;
import vn.icp.ebook365.R;

/** What the login screens' tests share: a fresh start, typing, clicking, and the stored login. */
abstract class LoginFlowTest extends AppTest {

    /** The app's mediators and stored login outlive a test (process-wide singletons): start and end clean. */
    @Before
    @After
    public void forgetLogin() {
        AppFacade.getInstance().removeMediator("LoginViewMediator");
        AppFacade.getInstance().removeMediator("ApplicationMediator");
        AppFacade.getInstance().removeMediator("BookshelfViewMediator");
        if (DataManager.getInstance() != null) {
            DataManager.getInstance().clearAllData(true);
        }
        ApiUrls.setBaseUrl(StubServer.baseUrl());
    }

    static StubServer server() {
        try {
            return StubServer.start();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the app at the splash screen; with no stored login it opens the login screen. */
    static LoginActivity openLogin() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return open(LoginActivity.class, waitForStartedActivity(LoginActivity.class));
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    static void click(Activity screen, int view) {
        screen.findViewById(view).performClick();
    }

    static void logIn(LoginActivity screen, String org, String name, String password) {
        type(screen, R.id.edt_organization, org);
        type(screen, R.id.edt_username, name);
        type(screen, R.id.edt_password, password);
        click(screen, R.id.btn_login);
    }

    static void waitForToast(Activity screen, int message) {
        waitFor(screen.getString(message), () -> screen.getString(message).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The stored login as the app reads it back (LoginDataTask), or null when none is stored. */
    static JSONObject storedLogin() {
        EventMessage[] read = new EventMessage[1];
        Observer reader = (from, event) -> read[0] = (EventMessage) event;
        DataManager.getInstance().addObserver(reader);
        DataManager.getInstance().fetchUserData();
        waitFor("the stored login", () -> read[0] != null);
        DataManager.getInstance().removeObserver(reader);
        return (JSONObject) read[0].data;
    }
}
