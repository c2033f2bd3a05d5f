/*
 * Page viewer. onCreate reads the URL, ISBN, title and launch type from the intent extras, wires a
 * WebviewProxy and the shared JsBridge, and loads the page; secured local enrichment URLs are
 * first routed through an encrypted zip archive and the local media proxy. The back key, the back
 * button and handleBack all use goBack, which steps back in web history and closes the screen once
 * none is left. The helper methods map request URLs to streams and plain paths.
 */
package com.tordenex.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldatra.util.AppUtils;
import com.taldatra.util.EncryptedFileReader;
import com.tordenex.jsbridge.JsBridge;
import com.tordenex.main.BaseActivity;
import com.tordenex.main.facade.AppFacade;
import com.tordenex.reader.ReaderController;
import com.tordenex.reader.server.MediaProxy;
import com.tordenex.util.AppConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

import vn.icp.ebook365.R;

public class WebviewActivity extends BaseActivity {
	private ReaderController readerMediator;
	private JsBridge webViewHelper;

	private ImageView backButton;
	ProgressBar progressBar;
	WebView webView = null;
	private RelativeLayout headerLayout;
	private TextView titleView;
	private String pageUrl;
	private String pageTitle;
	private String isbn = "";
	private WebviewProxy webviewProxy;
	private String launchData;
	private String launchType;
	
	/**
	 * Archive reader for secured content, set by resolveZippedUrl or taken from the reader
	 * controller's settings.
	 */
	EncryptedFileReader archiveHelper;
	
	View.OnClickListener clickListener = new WebviewClickListener(this);	
	
	/** Opens the zipped enrichment archive for the URL and returns the URL served by the local media proxy. */
	private String resolveZippedUrl(String url, String encryptedKey) {
		String tempSplitstring = url.substring(url.indexOf(isbn) + isbn.length() + 1,
				url.length());
		String[] tempSplitArray = tempSplitstring.split("/");
		String searchString = tempSplitArray[0] + "/" + tempSplitArray[1];
		String replaceWith = tempSplitArray[0] + "/"
				+ tempSplitArray[1] + ".zip";
		url = (url.replace(searchString, replaceWith));
		String res = url.substring(
				url.indexOf(searchString + ".zip")
						+ (searchString + ".zip").length(), url.length());
		String localPath = url.replace(res, "").replace(
				"file://", "");
		archiveHelper = new EncryptedFileReader();

		String keyString = AppUtils.xorDecode(encryptedKey, AppConstants.keyBytes);

		archiveHelper.open(localPath, keyString);

		Log.d("tempSplitstring", url);
		String remaining = tempSplitstring.substring(
				tempSplitstring.indexOf("/"), tempSplitstring.length());
		String newURl = MediaProxy
				.getInstance().getBaseUrl()
				+ remaining;
		return newURl;
	}
	
	
	/**
	 * Turns on plugins, JavaScript and DOM storage, installs the listeners, exposes the JsBridge
	 * as "webViewInterface" and loads the URL; any exception is logged under JSLog.
	 */
	private void initWebView(String pageurl) {	
		try{
			android.webkit.WebSettings settings = webView.getSettings();
			settings.setPluginState(WebSettings.PluginState.ON);
			settings.setJavaScriptEnabled(true);
			settings.setDomStorageEnabled(true);
			webView.setPictureListener(new PictureVisibilityListener(this));
			webView.setWebViewClient(new OfflineWebViewClient(this));
			webView.setWebChromeClient(new WebviewChromeClient(this));
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				 // Remote debugging follows the app's debuggable flag and is set only on KitKat or
				 // later.
				 WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
			}
			
			webView.addJavascriptInterface(webViewHelper, "webViewInterface");
			webView.loadUrl(pageurl);	
			
	    	 }
			catch(Exception e){
				Log.e("JSLog", "error ***  "+e.toString());	
			}
	}
	

	final InputStream openLocalFile(String key) {
		
		key = key.replace("file://", "");
		key = key.replace("%20", " ");
		File fil = new File(key);		
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(fil);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		return inputStream;

	}

	/**
	 * Strips the media proxy base plus /android_asset/ and collapses double slashes, e.g.
	 * <base>/android_asset/www/a.js opens www/a.js; returns null on failure.
	 */
	final InputStream openAssetStream(String key) {
		String path = "";
		key = key.replace(MediaProxy.getInstance().getBaseUrl()+"/android_asset/", path);
		InputStream inputStream = null;
		try {
			inputStream = getAssets().open(key.replace("//", "/"));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return inputStream;

	}

	/**
	 * Cuts from the first ? and then from the first #, so page.html?x=1#top gives page.html.
	 */
	final String stripQueryAndFragment(String url) {
		if (url.indexOf("?") != -1) {
			StringTokenizer st = new StringTokenizer(url, "?");
			url = st.nextToken();
		}

		if (url.indexOf("#") != -1) {
			StringTokenizer st = new StringTokenizer(url, "#");
			url = st.nextToken();
		}
		return url;
	}

	/**
	 * Shows the back button only when the web view has history to go back to.
	 */
	final void updateBackButton() {
		if (webView.canGoBack()) {
			backButton.setVisibility(View.VISIBLE);
		} else {
			backButton.setVisibility(View.GONE);
		}
	}

	final void handleBack() {
		goBack();
	}


	private void goBack() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}
	
	/**
	 * Releases the shared bridge and loads about:blank so the page is unloaded before the screen
	 * closes.
	 */
	@Override
	public void finish() {
		JsBridge helper = JsBridge.getInstance();
		if(helper!=null)
		{
			helper.release();
		}
		webView.loadUrl("about:blank");
		webView.removeAllViews();
		
		Log.d("reader", "unload webview:");
		super.finish();
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		
		this.getActionBar().hide();
		
		Bundle extras;
		Intent i = getIntent();
		extras = this.getIntent().getExtras();
		pageUrl = extras.getString("url");
		isbn = extras.getString("isbn");
		pageTitle = extras.getString("title", "");
		this.launchType = extras.getString("type");

		webView = (WebView) this.findViewById(R.id.browser);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		headerLayout = (RelativeLayout) findViewById(R.id.headerid);
		titleView = (TextView) this.findViewById(R.id.titleWebview);
		headerLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.topbar));
		backButton = (ImageView) this.findViewById(R.id.back);
		backButton.setVisibility(View.GONE);
		
		ImageView dismissButton = (ImageView) this.findViewById(R.id.btn_dismiss);
		backButton.setImageResource(R.drawable.ic_reader_back);
		titleView.setText(pageTitle);
		backButton.setOnClickListener(clickListener);
		dismissButton.setOnClickListener(clickListener);
		
		
		AppFacade serviceLocator = AppFacade.getInstance();		

		
		if (serviceLocator.i("ReaderViewMediator")) {
			readerMediator = (ReaderController) serviceLocator.j("ReaderViewMediator");
		}
		

		// A type equal to AppConstants.sarasKey takes its launch data from initData; any other or
		// missing type uses hdlData.
		if (launchType != null  && launchType.equals(AppConstants.sarasKey)) {
			launchData = extras.getString("initData");
		} else {
			launchData = extras.getString("hdlData");
		}
		
		// When h returns true for WEBVIEW_PROXY, the object from k is reused; otherwise a new
		// proxy with that name is built. Either way it gets this activity as context, which
		// isNetworkAvailable needs.
		if(serviceLocator.h("WEBVIEW_PROXY")){
			webviewProxy = (WebviewProxy)serviceLocator.k("WEBVIEW_PROXY");
		}else{
			webviewProxy = new WebviewProxy("WEBVIEW_PROXY");
		}
		serviceLocator.a(webviewProxy);
		webviewProxy.setContext(this);
		JsBridge.init(webView, this);
		webViewHelper = JsBridge.getInstance();
		webViewHelper.setPayload(launchData);
		webViewHelper.setReader(webviewProxy);
		
		pageUrl=pageUrl.replaceAll("%20", " ");
		
		// Only file URLs go through the archive, only when showSecuredEnrichment is on, and the
		// help and about pages are always loaded directly.
		if(getResources().getBoolean(R.bool.showSecuredEnrichment) && pageUrl.contains("file://") && !(pageTitle.equals(getString(R.string.help)) || pageTitle.equals(getString(R.string.ABOUT_US)))){
			String pageUrlResolved = resolveZippedUrl(pageUrl, i.getExtras().getString("encryptionKey"));
			initWebView(pageUrlResolved);
		}else{
			if(readerMediator != null){
				archiveHelper = readerMediator.getSettings();
			}
			initWebView(pageUrl);
		}
	}		

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here so goBack chooses between history and closing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
 
		return super.onKeyDown(keyCode, event);
	}
}
