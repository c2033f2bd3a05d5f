package com.tordenex.jsbridge;

/**
 * What the app tells the in-app web page when connectivity changes. The instance is the web
 * screen's JsBridge while that screen is open, else null.
 */
public interface ConnectivityBridge {

    static ConnectivityBridge getInstance() {
        return JsBridge.getInstance();
    }

    void notifyConnectionChange(Boolean connected);
}
