package com.tordenex.jsbridge;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.tordenex.webview.WebRequestBridge;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bridge of the in-app web screen (WebviewActivity), added to its page as
 * "webViewInterface". The page reads the launch data and the user's data, asks whether the
 * device is online and posts requests through the screen's WebRequestBridge; replies come back
 * through handleResponseFromNative(callbackId, data) and connectivity changes through
 * notifyJSObservers("connectionChange", {"status": bool}), the same calls the reader's page
 * receives. One instance at a time: init replaces it, release clears it.
 */
public class JsBridge implements ConnectivityBridge {

    private static JsBridge instance;

    private WebView webView;
    private Activity activity;
    private String payload;
    private WebRequestBridge reader;

    private JsBridge(WebView webView, Activity activity) {
        this.webView = webView;
        this.activity = activity;
    }

    /** Creates the bridge of this screen's WebView, replacing any earlier one. */
    public static void init(WebView webView, Activity activity) {
        instance = new JsBridge(webView, activity);
    }

    public static JsBridge getInstance() {
        return instance;
    }

    /** The launch data handed to the page (the screen's initData or hdlData extra). */
    public void setPayload(String payload) {
        this.payload = payload;
    }

    /** The proxy that answers the page's user-data and request calls. */
    public void setReader(WebRequestBridge reader) {
        this.reader = reader;
    }

    /** Drops the screen's references and clears the shared instance if it is this one. */
    public void release() {
        if (instance == this) {
            instance = null;
        }
        reader = null;
        webView = null;
        activity = null;
    }

    @JavascriptInterface
    public String getPayload() {
        return payload;
    }

    @JavascriptInterface
    public String getUserData() {
        return reader == null ? null : reader.getUserData();
    }

    @JavascriptInterface
    public boolean isNetworkAvailable() {
        return reader != null && Boolean.TRUE.equals(reader.isNetworkAvailable());
    }

    /** The page's request {"url", "method"?, "data"?}; the reply comes back under id 1004. */
    @JavascriptInterface
    public void postRequest(String payload) {
        if (reader != null) {
            reader.postRequest(payload);
        }
    }

    /** Calls handleResponseFromNative(callbackId, response) in the page, on the UI thread. */
    public void sendNativeResponse(String response, int callbackId) {
        String escaped = StringEscapeUtils.escapeJavaScript(response);
        evaluate("javascript:handleResponseFromNative('" + callbackId + "', '" + escaped + "');");
    }

    @Override
    public void notifyConnectionChange(Boolean connected) {
        JSONObject data = new JSONObject();
        try {
            data.put("status", Boolean.TRUE.equals(connected));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String escaped = StringEscapeUtils.escapeJavaScript(data.toString());
        evaluate("javascript:notifyJSObservers('connectionChange', '" + escaped + "');");
    }

    private void evaluate(final String script) {
        final WebView view = webView;
        Activity host = activity;
        if (view == null || host == null) {
            return;
        }
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.loadUrl(script);
            }
        });
    }
}
