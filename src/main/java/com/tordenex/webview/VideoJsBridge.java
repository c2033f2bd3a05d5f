package com.tordenex.webview;

import android.webkit.JavascriptInterface;

/**
 * Added to a VideoEnabledWebView's page as "_VideoEnabledWebView": the page calls
 * notifyVideoEnd when a full-screen video ends, which leaves full screen on the UI thread.
 */
class VideoJsBridge {
	final VideoEnabledWebView webView;

	VideoJsBridge(VideoEnabledWebView webView) {
		this.webView = webView;
	}

	@JavascriptInterface
	public void notifyVideoEnd() {
		webView.post(new HideCustomViewTask(this));
	}
}
