package com.tordenex.reader;

import java.util.Observable;

/**
 * The Observable behind ExtendedWebView: the web view marks each annotation-menu event with
 * setChanged before notifyObservers and clears it afterwards, so both are public here.
 */
class WebViewObservable extends Observable {
	final ExtendedWebView webView;

	WebViewObservable(ExtendedWebView webView) {
		super();
		this.webView = webView;
	}

	@Override
	public synchronized void setChanged() {
		super.setChanged();
	}

	@Override
	public synchronized void clearChanged() {
		super.clearChanged();
	}
}
