package com.tordenex.util;

/**
 * Process-wide session settings. The value is the access token of the signed-in user, sent with
 * requests as the "accessToken" header while the settings are enabled (the splash screen and the
 * deep-link entry enable them). It is kept in memory only: the token is stored with the user's
 * login in the database and set again here when that login is read back.
 */
public class AppSettings {

    private static AppSettings instance;

    private boolean enabled = false;
    private volatile String value = "";

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getValue() {
        return value;
    }

    /** A null token is kept as "". */
    public void setValue(String value) {
        this.value = (value == null) ? "" : value;
    }
}
