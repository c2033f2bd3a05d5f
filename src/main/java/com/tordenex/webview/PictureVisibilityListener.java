/*
 * Hides the activity's progress bar whenever the WebView reports a newly drawn picture, which
 * signals that page content has been rendered.
 */
package com.tordenex.webview;

import android.graphics.Picture;
import android.view.View;
import android.webkit.WebView;

class PictureVisibilityListener implements WebView.PictureListener {
    final WebviewActivity activity;
     PictureVisibilityListener(WebviewActivity activity){
        this.activity = activity;
    }
    @Override
    public void onNewPicture(WebView view, Picture picture) {
        activity.progressBar.setVisibility(View.GONE);
    }
}
