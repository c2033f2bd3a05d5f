/*
 * Dispatches clicks by view id. Dismiss tears down the WebView and finishes the activity, and back
 * defers to the activity's back handling.
 */
package com.tordenex.webview;

import android.view.View;

import vn.icp.ebook365.R;

/**
 * Click listener for the back button and the dismiss button.
 */
class WebviewClickListener implements View.OnClickListener {
    final WebviewActivity activity;
    WebviewClickListener(WebviewActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_dismiss:
                // Clearing history and loading about:blank unload the current page before the
                // activity finishes.
                activity.webView.clearHistory();
                activity.webView.loadUrl("about:blank");
                activity.webView.removeAllViews();
                activity.finish();
                break;
            case R.id.back:
                activity. handleBack();
                break;
        }
    }
}
