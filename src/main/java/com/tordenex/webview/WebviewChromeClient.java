/*
 * A chrome client that only holds the activity and overrides no callbacks.
 */
package com.tordenex.webview;

import android.webkit.WebChromeClient;

class WebviewChromeClient extends WebChromeClient {
    final WebviewActivity activity;
    WebviewChromeClient(WebviewActivity activity){
        super();
        this.activity = activity;
    }


}
