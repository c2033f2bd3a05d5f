/*
 * WebView that registers a VideoJsBridge under "_VideoEnabledWebView" once, just before the first
 * page load through any of its four load methods. It keeps any VideoChromeClient it is given in
 * chromeClient, where HideCustomViewTask reaches it.
 */
package com.tordenex.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.Map;

public class VideoEnabledWebView extends WebView {
	
	/**
	 * Guards ensureJsInterface so the bridge object is added only once per view.
	 */
	private boolean jsInterfaceAdded = false;
	VideoChromeClient chromeClient;

	public VideoEnabledWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public VideoEnabledWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	private void ensureJsInterface()
	{
		if (jsInterfaceAdded)
			return;
		
		addJavascriptInterface(new VideoJsBridge(this), "_VideoEnabledWebView");
		jsInterfaceAdded = true;
	}
	
	@Override
	public void loadData(String data, String encoding, String mimeType)
	{
		ensureJsInterface();
		super.loadData(data, encoding, mimeType);
	}
	
	@Override
	public void loadDataWithBaseURL(String baseUrl, String data, String encoding, String mimeType, String secData)
	{
		ensureJsInterface();
		super.loadDataWithBaseURL(baseUrl, data, encoding, mimeType, secData);
	}
	
	@Override
	public void loadUrl(String url)
	{
		ensureJsInterface();
		super.loadUrl(url);
	}
	
	@Override
	public void loadUrl(String url, Map<String,String> header)
	{
		ensureJsInterface();
		super.loadUrl(url, header);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void setWebChromeClient(WebChromeClient client)
	{
		// JavaScript is switched on whenever a chrome client is set. A client of another type is
		// still installed, but chromeClient keeps its old value.
		getSettings().setJavaScriptEnabled(true);
		if(client instanceof VideoChromeClient){
			chromeClient=(VideoChromeClient)client;
			
		}
		super.setWebChromeClient(client);
	}
}
