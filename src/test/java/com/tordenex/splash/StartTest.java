package com.tordenex.splash;

import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import com.tordenex.login.LoginActivity;
import com.tordenex.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import vn.icp.ebook365.R;

public class StartTest extends AppTest {

    @Test
    public void withNoStoredUserTheSplashEndsOnTheLoginScreen() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        android.content.Intent login = waitForStartedActivity(LoginActivity.class);
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertNotNull(screen.findViewById(R.id.edt_username));
        assertNotNull((EditText) screen.findViewById(R.id.edt_password));
    }
}
