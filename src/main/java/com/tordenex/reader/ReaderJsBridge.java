package com.tordenex.reader;

import org.a.a.a.b.d;
import org.json.JSONObject;

/**
 * Because it is a d, an implementation can be passed to ReaderCallbacks.attachJsBridge.
 */
public interface ReaderJsBridge extends d {

	public String getPageId();


	public void setEnabledFlag(boolean flag);

	public void onStart();

	public void showMessage(String message);

	public void onStop();

	public void loadUrl(String url);

	public void handleJsonMessage(JSONObject message);

	void sendRequest(String action, JSONObject args, String requestor);

	/** The reader activity is letting go of this mediator. */
	void release();
}
