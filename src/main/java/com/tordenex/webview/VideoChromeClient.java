/*
 * Swaps a web page for the page's full-screen view and back. onShowCustomView hides nonVideoLayout
 * and puts the given view into videoLayout, and onHideCustomView undoes both and answers the
 * stored callback. customView and customViewCallback hold the one shown view between those two
 * calls, and the listener, when set, hears true and then false.
 */
package com.tordenex.webview;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Shows a page's full-screen (custom) view, e.g. a video, in place of the page and hides it
 * again, telling the FullscreenListener each time.
 */
class VideoChromeClient extends WebChromeClient {
	private final View nonVideoLayout;
	private final ViewGroup videoLayout;
	private FullscreenListener fullscreenListener;
	private View customView;
	private CustomViewCallback customViewCallback;

	VideoChromeClient(View nonVideoLayout, ViewGroup videoLayout) {
		this.nonVideoLayout = nonVideoLayout;
		this.videoLayout = videoLayout;
	}

	void setFullscreenListener(FullscreenListener fullscreenListener) {
		this.fullscreenListener = fullscreenListener;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		// While a view is already shown, a new one is refused at once through its own callback, so
		// videoLayout never holds two.
		if (customView != null) {
			callback.onCustomViewHidden();
			return;
		}
		customView = view;
		customViewCallback = callback;
		nonVideoLayout.setVisibility(View.INVISIBLE);
		videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		videoLayout.setVisibility(View.VISIBLE);
		if (fullscreenListener != null) {
			fullscreenListener.setFullscreen(true);
		}
	}

	@Override
	public void onHideCustomView() {
		// Hiding with nothing shown returns early, so a repeated hide neither calls a cleared
		// callback nor toggles full screen.
		if (customView == null) {
			return;
		}
		videoLayout.setVisibility(View.INVISIBLE);
		videoLayout.removeView(customView);
		nonVideoLayout.setVisibility(View.VISIBLE);
		if (customViewCallback != null) {
			customViewCallback.onCustomViewHidden();
		}
		// Both are cleared so the next onShowCustomView is accepted again.
		customView = null;
		customViewCallback = null;
		if (fullscreenListener != null) {
			fullscreenListener.setFullscreen(false);
		}
	}
}
