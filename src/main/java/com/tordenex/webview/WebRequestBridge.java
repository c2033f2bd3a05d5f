/*
 * Network check, user data JSON and request posting for web pages.
 */
package com.tordenex.webview;

public interface WebRequestBridge {

	public Boolean isNetworkAvailable();

	public String getUserData();

	public void postRequest(String result);	
}
