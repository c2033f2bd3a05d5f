/*
 * Delivers a reply to the page on the UI thread. It loads a javascript: URL that calls
 * handleResponseFromNative with the callback id and the response, escaped so quotes and newlines
 * cannot break the string literal.
 */
package com.tordenex.reader.bridge;

import org.apache.commons.lang.StringEscapeUtils;

class ResponseRunnable implements Runnable {

    final String response;
    final int callbackId;
    final JsBridge bridge;


    ResponseRunnable(final JsBridge bridge, final String response,
                     final int callbackId) {
        this.bridge = bridge;
        this.response = response;
        this.callbackId = callbackId;
    }

    public void run() {
        String escapedStr = StringEscapeUtils.escapeJavaScript(this.response);
        String callFormat = "javascript:handleResponseFromNative('"
                + this.callbackId + "', '" + escapedStr + "');";
        this.bridge.webView.loadUrl(callFormat);
    }
}
