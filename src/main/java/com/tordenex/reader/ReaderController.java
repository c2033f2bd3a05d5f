/*
 * Contract for the object that drives the reader's web content. It receives a WebView through
 * attachWebView and exposes page and history navigation, link opening, script evaluation, zoom,
 * control visibility, JSON action handling and lifecycle hooks matching the activity's. Because it
 * extends d, an implementation can be passed wherever d is expected. ReaderClickListener and
 * ReaderGestureListener call onBackPressed, showNavigation, showNext and showPrevious on it.
 */
package com.tordenex.reader;

import android.webkit.WebView;

import com.taldatra.util.EncryptedFileReader;

import org.a.a.a.b.d;
import org.json.JSONObject;

public interface ReaderController extends d {
	public void evaluateScript(String script);

	public String getStringValue(String valueId);

	public void onStop();

	public void reload();
	
	public void refresh();

	public void goBack();

	public void goForward();

	public void openBook(String srcdir);

	public void goBackOnMainLayer();
	
	public void showNext();

	public void showPrevious();

	public void setPage(int page);

	public void sendAction(int page, String anchor);

	public void openLink(String url, String target);

	public void handleFullscreenChange(Boolean fullscreen);

	public String getTitle();

	public void onLongPress();

	public String getCurrentUrl();

	public void hideControls();

	public EncryptedFileReader getSettings();

	public void showControls();

	public void showToast(String msg);

	public void onBackPressed();

	public void handleAction(JSONObject message);

	public void attachWebView(WebView webView);

	public void clearHistory();

	public void showNavigation();

	public void onDestroy();

	public void onPause();

	public void onResume();

	public String getUserAgent();

	public void stopLoading();

	public void zoomIn();

	public void zoomOut();
}
