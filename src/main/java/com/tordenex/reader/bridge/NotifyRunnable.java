/*
 * Delivers one native event to the page on the UI thread: it escapes the payload for a
 * single-quoted JavaScript string and loads a javascript: URL that calls notifyJSObservers with
 * the event name.
 */
package com.tordenex.reader.bridge;

import org.apache.commons.lang.StringEscapeUtils;

class NotifyRunnable implements Runnable {

    final String data;
    final String eventName;
    final JsBridge bridge;


    NotifyRunnable(final JsBridge bridge, final String data, final String eventName) {
        this.bridge = bridge;
        this.data = data;
        this.eventName = eventName;
    }

    public void run() {
        String escapedStr = StringEscapeUtils.escapeJavaScript(data);
        String callFormat = "javascript:notifyJSObservers('" + this.eventName
                + "', '" + escapedStr + "');";
        this.bridge.webView.loadUrl(callFormat);

    }

}
