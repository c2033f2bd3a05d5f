/*
 * Runnable that asks the web view's VideoChromeClient, when one is set, to hide its custom view.
 */
package com.tordenex.webview;

class HideCustomViewTask implements Runnable {
	final VideoJsBridge bridge;
	
	HideCustomViewTask(VideoJsBridge bridge) {
		this.bridge = bridge;
	}
	
	@Override
	public void run() {
		if (bridge.webView.chromeClient != null){
			  bridge.webView.chromeClient.onHideCustomView();
		  }
	}	
}
