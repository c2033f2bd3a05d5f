/*
 * Runs an e-book reader screen around an ExtendedWebView. onCreate reads the book key and start
 * location from the launching intent, then builds the views and sends INITIALIZE_READER through
 * the facade. initWebView then uses controller and jsBridge, which only attachMediator and
 * attachJsBridge assign, so that notification must reach those setters first. Annotation,
 * table-of-contents and search screens are launched for a result, and their replies return through
 * onActivityResult. There the saved mode, annotationType and annotationId fields turn each reply
 * into a jsBridge.sendRequest call. The expectingResult flag is shared between every launch point
 * and onPause, and finish tears down facade entries before releaseResources drops the references.
 */
package com.tordenex.reader;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatra.event.EventMessage;
import com.taldatra.ui.VersionGuard;
import com.taldatra.util.AppUtils;
import com.taldatra.util.EncryptedFileReader;
import com.taldatra.util.NetworkUtil;
import com.tordenex.components.AnnotationMenu;
import com.tordenex.components.MenuItem2;
import com.tordenex.main.AppState;
import com.tordenex.main.BaseActivity;
import com.tordenex.main.SmartPhoneUserInstructionOverlay;
import com.tordenex.main.UserInstructionOverlay;
import com.tordenex.main.facade.AppFacade;
import com.tordenex.overview.ActivityOverview;
import com.tordenex.reader.annotation.FileAnnotationActivity;
import com.tordenex.reader.annotation.HyperLinkActivity;
import com.tordenex.reader.annotation.NoteActivity;
import com.tordenex.reader.annotation.VoiceAnnotationActivity;
import com.tordenex.reader.annotation.WeblinkActivity;
import com.tordenex.reader.bridge.JsBridge;
import com.tordenex.reader.installer.ReaderMediatorInstaller;
import com.tordenex.reader.search.SearchActivity;
import com.tordenex.reader.server.MediaProxy;
import com.tordenex.util.StoragePaths;
import com.tordenex.webview.WebviewActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.a.a.a.b.d;
import org.json.JSONException;
import org.json.JSONObject;

import vn.icp.ebook365.R;

/**
 * Acts as ReaderCallbacks, receiving the controller and JS bridge through the attach methods, and
 * as an Observer of the web view, whose events arrive in update.
 */
public class ReaderActivity extends BaseActivity implements
		ReaderCallbacks, Observer {
	
	public ExtendedWebView webView;
	
	/**
	 * Set to true before starting a child screen, exiting or finishing. onPause then clears it
	 * once instead of calling controller.clearHistory, so deliberate navigation keeps the reading
	 * history.
	 */
	boolean expectingResult;
	private String annotationType;
	ImageButton contextMenuButton;
	View contextView;
	FrameLayout mainContent;
	FrameLayout targetView;
	Animation fadeInAnimation=null;
	Animation fadeOutAnimation=null;
	/**
	 * Only read in onBackPressed, where true sends every back press to the controller instead of
	 * exitReader.
	 */
	Boolean backToController = false;
	/**
	 * Read from a boolean resource in onCreate. It decides whether the action bar and bottom bar
	 * are shown, whether the options menu is inflated, and whether finish removes
	 * SearchViewMediator.
	 */
	Boolean useNativeComponents;

	private Resources resources;
	private StoragePaths storagePaths;
	private AppFacade facade;
	private ActionBar actionBar;
	private ReaderJsBridge jsBridge;
	ReaderController controller;
	private TextView titleView;
	private AppUtils appUtils;
	private String bookId = "";
	private float density;
	private View bottomBarTouchView;
	private ImageButton backButton;
	View customView;
	WebChromeClient.CustomViewCallback customViewCallback;
	private ReaderWebChromeClient chromeClient;
	FrameLayout bottomBar;
	/**
	 * Annotation request mode that goes with annotationType and annotationId. It moves through
	 * values such as "create", "readOnly", "edit", "preview", "update", "delete", "updatePreview"
	 * and "savePreview" as menus and child results arrive.
	 */
	private String mode;
	/**
	 * Taken from the "id" of the JSON passed to startAnnotation, or from a delete reply. It is
	 * sent back with update, delete and updatePreview requests.
	 */
	private String annotationId;
	/**
	 * Annotation menu code kept by handleAnnotationMenu until onSelectionResult reports whether
	 * the text selection worked.
	 */
	private String pendingAction;
	/**
	 * Set to true at the end of onCreate, even after a failed setup. onResume runs its page-reset
	 * branch only while this is false.
	 */
	private boolean ready;
	View decorView;
	/**
	 * Not reset between calls, so startAnnotation reuses the previous class when given a type it
	 * does not recognise.
	 */
	Class annotationClass = null;
	private BitmapDrawable closeIcon = null;
	/**
	 * Together with exitPending, decides in onBackPressed whether a back press first goes to the
	 * controller or exits.
	 */
	boolean pageLoaded;
	boolean helpShown;
	private boolean exitPending;
	
	View.OnClickListener clickListener = new ReaderClickListener(this);
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		try {
			Window window = getWindow();
			// The action bar overlay feature must be requested before setContentView, or Android
			// throws. Any exception here is caught below and ends the activity.
			window.requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			decorView = window.getDecorView();
			setContentView(R.layout.activity_reader);
			VersionGuard.init(this);
			AppState.offlineMode = false;

			// Set up the progress update
			String title = getString(R.string.LOADING_CONTENT);
			String message = "";
			Boolean cancellable = true;
			VersionGuard.getInstance().showProgress(title, message, cancellable);

			webView = (ExtendedWebView) findViewById(R.id.webView);

			storagePaths = StoragePaths.getInstance();
			useNativeComponents = getResources().getBoolean(R.bool.useNativeComponents);
			webView.addObserver(this);
			// Missing extras make this throw, and the catch below then finishes the activity.
			Bundle extras = getIntent().getExtras();
			this.bookId = extras.getString("key");
			initViews();
			// Mediators must be installed before initWebView, because it calls controller and
			// jsBridge directly.
			initMediators();
			initDisplayMetrics();
			initWebView(extras.getString("href"),
					extras.getString("idref"));
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
		// Runs after the catch as well, so ready is true even when setup failed.
		this.ready = true;
	}
	
	private void initDisplayMetrics(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Used by showRemoveMenu to scale positions from JavaScript into pixels. For example,
		// x=100 at density 2.0 becomes 200.
		density = dm.density;
	}

	private void initViews() {
		resources = getResources();
		appUtils = AppUtils.getInstance();
		actionBar = getActionBar();
		titleView = (TextView) findViewById(R.id.txtBookTitle);
		bottomBar = (FrameLayout)findViewById(R.id.bottom_bar);
		backButton = (ImageButton) findViewById(R.id.hyperlink_back);
		setBackButtonEnabled(false);
		contextMenuButton = (ImageButton)findViewById(R.id.img_reader_context_menu);
		contextView = (View)findViewById(R.id.view_before_reader_context);
		mainContent = (FrameLayout)findViewById(R.id.main_content);
		targetView = (FrameLayout)findViewById(R.id.target_view);
		fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein);
		fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeout);
		
		// setBarsVisible runs here while controller is still null, because initMediators comes
		// later, so its controller notification is skipped. setupClickListeners comes last because
		// it attaches listeners to the animations loaded just above.
		if (useNativeComponents) {			
			setBarsVisible(true);		
			setupActionBar();
		} else {
			bottomBar.setVisibility(View.GONE);
			setBarsVisible(false);
		}
		setupClickListeners();
	}
	

	
	private void setupActionBar(){
		actionBar.setIcon(R.drawable.ic_back_to_library);
		actionBar.setDisplayOptions(26);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.show();
	}

	private void initMediators() {
		this.facade = AppFacade.getInstance();
		// The command is registered before the notification is sent, so the installer is in place
		// when INITIALIZE_READER is dispatched with this activity.
		this.facade.registerCommand("INITIALIZE_READER",
				new ReaderMediatorInstaller());
		this.facade.sendNotification("INITIALIZE_READER", this);
	}



	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initWebView(String href, String idref) {
		// The controller gets the web view and the start location before the WebView settings
		// below are applied.
		this.controller.attachWebView(webView);
		this.jsBridge.onStop();
		this.controller.openLink(href, idref);

		webView.getSettings().setJavaScriptEnabled(true);

		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setDatabaseEnabled(false);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setGeolocationEnabled(false);
		
		// API 16 and later can let file URLs reach other files and origins. Older versions get a
		// long-click listener instead.
		if (Build.VERSION.SDK_INT >= 16) {
			webView.getSettings().setAllowFileAccessFromFileURLs(true);
			webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
		} else {
			webView.setOnLongClickListener(new ReaderLongClickListener(this));
		}
		
				
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.setWebViewClient(new ReaderWebViewClient(this));
		chromeClient = new ReaderWebChromeClient(this);
		webView.setWebChromeClient(chromeClient);
		webView.setLongClickable(true);
		// Remote inspection of web contents is switched on only for debuggable builds on API 19 or
		// later.
		if (Build.VERSION.SDK_INT >= 19 && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			ExtendedWebView.setWebContentsDebuggingEnabled(true);
		}
		webView.setOnTouchListener(new ReaderGestureListener(this, this));
	}

	/**
	 * Chooses the annotation screen for the type and stores mode and annotationType for
	 * onActivityResult. It starts the screen with request code 0. annotationId changes only when
	 * data is given. If data lacks an "id", the JSONException skips the booksList extra as well.
	 */
	private void startAnnotation(String type, String menu_mode, String data, String bookslist){
		if (type.equals("note")) {
			annotationClass = NoteActivity.class;
		} else if (type.equals("weblink")) {
			annotationClass = WeblinkActivity.class;
		} else if (type.equals("hyperlink")) {
			annotationClass = HyperLinkActivity.class;
		} else if (type.equals("voice")) {
			annotationClass = VoiceAnnotationActivity.class;
		} else if (type.equals("file")) {
			annotationClass = FileAnnotationActivity.class;
		}
		Intent intent = new Intent(this, annotationClass);
		Bundle args = new Bundle();
		args.putString("type", type);
		args.putString("mode", menu_mode);
		args.putString("data", null);
		mode = menu_mode;
		annotationType = type;
		
		try {
			if(data != null){
				args.putString("data", data);
				JSONObject old_data = new JSONObject(data);
				annotationId = old_data.getString("id");
			}
			if (bookslist != "" && bookslist != null) {
				args.putString("booksList", bookslist);
			}
		} catch (JSONException e) {
		
			e.printStackTrace();
		}
		
		// Keeps onPause from clearing the controller history while the annotation screen is in
		// front.
		this.expectingResult = true;
		intent.putExtras(args);
		startActivityForResult(intent, 0);
	}
	
	/**
	 * Starts a new annotation in "create" mode. "done" only shows the controls again. Any other
	 * code is kept in pendingAction, and highlight with the colour popup calls controller.zoomOut
	 * while every other code calls controller.onPause. onSelectionResult later consumes
	 * pendingAction.
	 */
	private void handleAnnotationMenu(String code) {
		this.mode = "create";
		if (code.equals("done")) {
			if (controller != null) {
				controller.showControls();
			}
		}else {
			this.pendingAction = code;
			Boolean showColorPopup = getResources().getBoolean(R.bool.showHighlightColor);
			if (pendingAction.equals("highlight") && showColorPopup) {
				this.controller.zoomOut();
			} else {
				this.controller.onPause();
			}
		}
	}

	/**
	 * An "annotations" search result loads the result's "id" through the JS bridge. Any other
	 * search type hands the whole JSON string to controller.evaluateScript. Bad JSON is only
	 * logged.
	 */
	private void handleSearchResult(String data) {
		try {
			JSONObject searchResult = new JSONObject(data);
			String searchType = searchResult.getString("searchType");
			if (searchType.equals("annotations")) {
				String href = searchResult.getString("id");
				jsBridge.loadUrl(href);
			} else {
				this.controller.evaluateScript(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads a book entry as HTML and finds the first body tag with a lazy match. If that tag has a
	 * style attribute, each occurrence of that attribute text in the document is replaced by
	 * style. Otherwise style is inserted after each "<body". The result is returned as UTF-8
	 * bytes, or null if encoding fails.
	 */
	InputStream openAnnotationStream(String order, EncryptedFileReader bookReader, String style) {
		InputStream stream = null;
		String htmlString = "";
		htmlString = bookReader.readEntryAsString(order);
		String pattern = "<body([\\s\\S])+?>";

		Pattern p = Pattern.compile(pattern);
		Matcher matcher = p.matcher(htmlString);
		String matchedString = "";
		if (matcher.find()) {
			matchedString = matcher.group();
		}

		String changedString = "";
		p = Pattern.compile("style=('|\")([\\s\\S])+?('|\")");
		matcher = p.matcher(matchedString);
		if (matcher.find()) {
			String aa = matcher.group();
			changedString = htmlString.replace(aa, style);
			Log.d("reader", "matches:");
		} else {
			Log.d("reader", "not matches:");
			changedString = htmlString.replace("<body", "<body " + style);
		}
		try {
			ByteArrayInputStream temp = new ByteArrayInputStream(
					changedString.getBytes("UTF-8"));
			stream = temp;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return stream;
	}
	
	/**
	 * Returns null when the path does not exist, after logging the FileNotFoundException.
	 */
	InputStream openFileStream(String order) {
		File imgFile = new File(order);
		InputStream fin = null;
		try {
			fin = new FileInputStream(imgFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return fin;
	}

	/**
	 * When shown, only the layout-stable and layout-fullscreen flags are kept, so content keeps
	 * its place under the bars. When hidden, the fullscreen and low-profile flags are added and
	 * the window fullscreen flag is set. The fade animations' listeners finish showing or hiding
	 * the bottom bar. The controller is told only once it exists.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setBarsVisible(boolean bool) {
		int		mVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		if (bool) {						
			bottomBar.startAnimation(fadeInAnimation);
			actionBar.show();
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			mVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;
			actionBar.hide();
			getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
			bottomBar.startAnimation(fadeOutAnimation);
		}
		decorView.setSystemUiVisibility(mVisibility);	
		if (controller != null) {
			Log.d("reader", "visible:"+bool);
			controller.handleFullscreenChange(bool);
		}
	}
	
	/**
	 * Posts the change to the UI thread, so callers on other threads can use it.
	 */
	public void setFullscreen(Boolean isFullscreen){
		runOnUiThread(new SystemUiVisibilityRunnable(this, isFullscreen));
	}
	
	public void setOrientation(Integer orientation){
		setRequestedOrientation(orientation);
	}

	public void setActionBarTitle(String title){
		actionBar.setTitle(title);
	}
	
	/**
	 * A removed highlight sends {"id"} through jsBridge.handleJsonMessage. A removed bookmark
	 * sends its type and id as action 103 through the controller. Other item types do nothing.
	 */
	protected void onItemRemoved (String itemType, String itemID, String href) {
		if (itemType.equals("highlight")) {
			JSONObject info = new JSONObject();
			try {
				info.put("id", itemID);
				jsBridge.handleJsonMessage(info);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (itemType.equals("bookmark")) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("type", itemType);
				jsonObject.put("id", itemID);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			this.controller
					.sendAction(103, jsonObject.toString());
		}
	}
	
	/**
	 * Turns a proxied URL into an asset path by removing the proxy base URL plus
	 * "/android_asset/". For example, "<base>/android_asset/web/reader.html" becomes
	 * "web/reader.html". Returns null if the asset cannot be opened.
	 */
	final InputStream openAssetStream(String order) {
		InputStream stream = null;
		order = order.replace(MediaProxy.getInstance().getBaseUrl()
				+ "/android_asset/", "");
		AssetManager assetManager = getAssets();
		try {
			stream = assetManager.open(order);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stream;
	}

	/**
	 * Keeps the text before the first "?" and then before the first "#". For example,
	 * "ch1.html?x=1#p2" becomes "ch1.html". StringTokenizer skips leading delimiters, so "?q"
	 * gives "q".
	 */
	final String stripQueryAndFragment(String url) {
		String result = url;
		if (result.indexOf("?") != -1) {
			StringTokenizer st = new StringTokenizer(result, "?");
			result = st.nextToken();
		}
		if (result.indexOf("#") != -1) {
			StringTokenizer stringTokenizer = new StringTokenizer(result, "#");
			result = stringTokenizer.nextToken();
		}
		return result;
	}
	
	public void setTitleText(String text){
		titleView.setText(text);
	}
	
	/**
	 * Builds a zero-size rectangle at the density-scaled x and y of the tapped item and shows a
	 * one-item menu (id 0) there. Any type other than highlight or bookmark gets an empty title.
	 * The delete listener keeps the type and id for the chosen item.
	 */
	public void showRemoveMenu(JSONObject offsets, String itemID, String item_type) {
		Rect location = new Rect();
		try {
			location.left = (int) (offsets.getInt("x") * density);
			location.right = (int) (offsets.getInt("x") * density);
			location.top = (int) (offsets.getInt("y") * density);
			location.bottom = (int) (offsets.getInt("y") * density);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		AnnotationMenu menu = new AnnotationMenu(this);
		MenuItem2 menuItem = new MenuItem2();
		String menuTitle = "";

		if (item_type.equals("highlight")) {
			menuTitle = getString(R.string.REMOVE_HIGHLIGHT);
		} else if (item_type.equals("bookmark")) {
			menuTitle = getString(R.string.REMOVE_BOOKMARK);
		}
		menuItem.setTitle(menuTitle);
		menuItem.setId(0);
		menuItem.setIcon(resources.getDrawable(R.drawable.ic_close_icon));
		menu.addItem(menuItem);

		menu.showAtRect(webView, location);
		menu.setItemSelectListener(new HighlightDeleteListener(this, item_type, itemID));
	}
	
	/**
	 * Casts to ReaderJsBridge, so any other implementation passed here throws ClassCastException.
	 */
	@Override
	public void attachJsBridge(d jsBridge) {
		this.jsBridge = (ReaderJsBridge) jsBridge;
	}
	
	/**
	 * Casts to ReaderController, which the rest of the activity calls directly.
	 */
	@Override
	public void attachMediator(d controller) {
		this.controller = (ReaderController) controller;
	}
	
	public void openExternalLink(JSONObject data) {
		int nType = NetworkUtil.getNetworkType(this);
		if(nType < 1) {
			showToast(getString(R.string.INTERNET_NOT_AVAILABLE));
			return;
		}
		String url = "";
		try {
			url = data.getString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(this, WebviewActivity.class);
		if ((url.indexOf("http://") < 0) && (url.indexOf("https://") < 0)) 
			url = "http://" + url;
		intent.putExtra("url", url);    
		startActivity(intent);
	}
	
	/**
	 * Picks the mode: "readOnly" when readOnly is true, otherwise "edit" if openInEdit is true and
	 * "preview" if it is false or missing. Hyperlinks also pass the current page id as booksList.
	 * Highlights show the remove menu instead of a screen. Every other type gets readOnly added to
	 * its JSON.
	 */
	public void handleAnnotationRequest(JSONObject data, Boolean readOnly){
		try {
			String annotationType = data.getString("type");
			String mode = "readOnly";
			if(!readOnly){
				if (data.has("openInEdit")) {
					Boolean openInEdit = data.getBoolean("openInEdit");
					if (openInEdit) {
						mode = "edit";
					} else {
						mode = "preview";
					}
				} else {
					mode = "preview";
				}
			}
			if (annotationType.equals("hyperlink")) {
				String bookslist = jsBridge.getPageId();
				startAnnotation(annotationType, mode, data.toString(), bookslist);
			} else if (annotationType.equals("highlight")) {
				this.showRemoveMenu(data.getJSONObject("offset"), data.getString("id"), annotationType);
			} else {
				data.put("readOnly", readOnly);
				startAnnotation(annotationType, mode, data.toString(), null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A zero-length AlphaAnimation with fillAfter keeps the button at full opacity when enabled
	 * and half opacity when disabled.
	 */
	public void setBackButtonEnabled(boolean enabled) {
		if (enabled == true){
			backButton.setEnabled(true);
			Animation buttonAnimation= new AlphaAnimation(1f, 1f);  
			buttonAnimation.setDuration(0);  
			buttonAnimation.setFillAfter(true);  
			backButton.startAnimation(buttonAnimation);  
		} else {
			backButton.setEnabled(false);
			Animation buttonAnimation= new AlphaAnimation(0.5f, 0.5f);  
			buttonAnimation.setDuration(0);  
			buttonAnimation.setFillAfter(true);  
			backButton.startAnimation(buttonAnimation);  
		}
	}
	
	public void showToast(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Does nothing once helpShown is true. Otherwise the overlay is built on the UI thread.
	 */
	public void showUserInstructions(boolean showSwipeRight){
		if (!helpShown)
			this.runOnUiThread(new UserInstructionRunnable(this, showSwipeRight));
	}
	
	/**
	 * Needs pendingAction from handleAnnotationMenu. A highlight is sent straight to the bridge,
	 * with a cssClass from controller.getTitle() only when the colour popup is on, and with null
	 * info otherwise. Hyperlinks and other actions open their annotation screen with no data. A
	 * failed selection shows the overlap toast.
	 */
	public void onSelectionResult(boolean success){
		if (success) {
			if (pendingAction.equals("highlight")) {
				JSONObject info = null;
				Boolean showColorPopup = getResources().getBoolean(R.bool.showHighlightColor);
				if (showColorPopup) {
					String cssClass = controller.getTitle();
					info = new JSONObject();
					try {
						info.put("cssClass", cssClass);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				jsBridge.sendRequest(pendingAction, info, mode);
			} else if (pendingAction.equals("hyperlink")) {
				String bookslist = jsBridge.getPageId();
				startAnnotation(pendingAction, mode, null, bookslist);
			} else {
				startAnnotation(pendingAction, mode, null, null);
			}
		} else {
			showToast(getString(R.string.SELECTION_OVERLAP));
		}
	}
	
	public void setReady(boolean ready){
		this.ready = ready;
	}

	public boolean isExitPending(){
		return this.exitPending;
	}

	public void setExitPending(boolean exitPending){
		this.exitPending = exitPending;
	}

	public void setScrollEnabled(Boolean enabled){
		webView.setVerticalScrollBarEnabled(enabled);
		webView.setHorizontalScrollBarEnabled(enabled);
	}

	/**
	 * Marks expectingResult so the onPause that follows does not clear history. It stops media,
	 * destroys the global bridge, closes the book reader and destroys the controller before
	 * removing the facade entries. releaseResources must come after these steps, because it sets
	 * facade and controller to null.
	 */
	@Override
	public void finish() {
		this.expectingResult = true;
		JsBridge jsBridge = JsBridge.getInstance();
		if (jsBridge != null) {
			jsBridge.notifyJSObservers("stopMedia", "");
			jsBridge.destroy();
		}
		if (controller != null) {
			EncryptedFileReader bookReader = controller.getSettings();
			if(bookReader != null)
				bookReader.close();
			controller.onDestroy();
			if (this.facade != null)
				this.facade.removeMediator("ReaderViewMediator");
		}
		if (this.facade != null) {
			if(!useNativeComponents)
				this.facade.removeMediator("SearchViewMediator");
			this.facade.removeMediator("AnnotationsMediator");
			this.facade.removeMediator("FeedsViewMediator");
			this.facade.removeCommand("INITIALIZE_READER");
			
			this.facade.removeProxy("SEARCH_PROXY");
			this.facade.removeCommand("INITIALIZE_FEEDS_VIEW");
			
			this.facade.removeMediator("FeedsViewMediator");
			this.facade.removeProxy("FEEDS_PROXY");
		}
		releaseResources();
		super.finish();
	}
	
	/**
	 * Calls controller.onStop and jsBridge.release before dropping each reference. Afterwards,
	 * methods that dereference controller or jsBridge would throw.
	 */
	private void releaseResources(){
		this.bookId = null;
		this.facade = null;
		if (this.controller != null) {
			this.controller.onStop();
		}
		this.controller = null;
		this.storagePaths = null;
		this.annotationId = null;
		this.mode = null;
		this.annotationType = null;
		if (this.jsBridge != null){
			this.jsBridge.release();
		}
		this.jsBridge = null;
		this.resources = null;
		this.actionBar = null;
		this.appUtils = null;
		this.customViewCallback = null;
		this.customView = null;
		this.chromeClient = null;
	}
	
	/**
	 * Clears the WebView cache, then loads reader_cup.html when the theme string is "cup" and
	 * reader.html for any other value, both from web/ under the proxy's asset path.
	 */
	public void reloadPage(){
		webView.clearCache(true);
		String theme = "";
		if (getString(R.string.readerPathTheme).equals("cup")) {
			theme = "reader_" + getString(R.string.readerPathTheme);
		} else {
			theme = "reader";
		}
		String readerPath = MediaProxy.getInstance().getBaseUrl()+"/android_asset/web/"+theme+".html";
		Log.d("JSLog", "setWebview ====   "+readerPath);
		webView.loadUrl(readerPath);
	}
	
	/**
	 * bottomBarTouchView is the same view as bottomBar, so taps on the whole bottom bar reach the
	 * shared click listener.
	 */
	public void setupClickListeners() {
		fadeInAnimation.setAnimationListener(new ShowControlsAnimationListener(this));
		fadeOutAnimation.setAnimationListener(new HideControlsAnimationListener(this));
		backButton.setOnClickListener(clickListener);
		contextMenuButton.setOnClickListener(clickListener);
		bottomBarTouchView = (View)findViewById(R.id.bottom_bar);
		bottomBarTouchView.setOnClickListener(clickListener);
	}
	
	/**
	 * Removes the views from the container before destroying the WebView. Setting webView to null
	 * keeps the null check in onDestroy from using it again.
	 */
	public void destroyWebView(){
		FrameLayout container = (FrameLayout) findViewById(R.id.main_reader);
		container.removeAllViews();
		webView.removeAllViews();
		webView.destroy();
		webView = null;
	}
	
	/**
	 * Only sets the bridge's flag. Leaving the screen is not done here.
	 */
	public void exitReader(){
		jsBridge.setEnabledFlag(true);
	}
	
	public void applyImmersiveMode(){
		runOnUiThread(new ImmersiveModeRunnable(this));
	}
	
	/**
	 * Putting null removes the "xapi_data_id" key from the "bookId" preferences file, which
	 * onTrimMemory also writes. commit writes synchronously.
	 */
	public void clearXapiData(){
		SharedPreferences prefs = getSharedPreferences("bookId", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putString("xapi_data_id", null);
	    editor.commit();
	}
	
	public boolean isReady(){
		return this.ready;
	}
	
	/**
	 * The "data" extra must be JSON. Type "HDLReports" goes to controller.handleAction, any other
	 * type opens the book named by "id", and a lone "href" is shown through controller.showToast.
	 * Any exception, including missing extras, is only logged.
	 */
	private void handleResultIntent(Intent result) {

		Bundle args = result.getExtras();
		String actionType = "";

		try {
			JSONObject info = new JSONObject(args.getString("data"));
			if (info.has("type") && info.getString("type").equals("HDLReports")) {
				this.controller.handleAction(info);
			} else if(info.has("type")) {
				actionType = info.getString("id");
				this.controller.openBook(actionType);
			} else if(info.has("href")) {	
				actionType = info.getString("href");
				this.controller.showToast(actionType);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The switch is on resultCode, not requestCode. Code 0 carries annotation replies, 1 carries
	 * table-of-contents replies and 3 carries a search result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 0:
			if (data != null) {
				Bundle args = data.getExtras();
				String actionType = args.getString("actionType");
				JSONObject info = new JSONObject();
				try {
					// A save made from preview adds the stored id and type and becomes an
					// "update". Otherwise the current mode, such as "create", is sent as it is.
					if (actionType.equals("save")) {
						info = new JSONObject(args.getString("data"));
						if (mode.equals("preview")) {
							info.put("id", annotationId);
							info.put("type", annotationType);
							mode = "update";
						}
					} else if (actionType.equals("delete")) {
						annotationId = args.getString("data");
						info.put("id", annotationId);
						mode = "delete";
						jsBridge.showMessage(annotationId);
					} else if (actionType.equals("preview")) {
						info = new JSONObject(args.getString("data"));
						mode = "preview";
					} else if (actionType.equals("Cancel")) {
						controller.showControls();
						break;
					} else if (actionType.equals("savePreview")) {
						savePreview(args.getString("data"));
						break;
					}
					jsBridge.sendRequest(annotationType, info, mode);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case 1:
			handleResultIntent(data);
			break;
		case 3:
			String searchResult = (String) data.getExtras().get("data");
			handleSearchResult(searchResult);
			break;
		}
	}

	/**
	 * When the annotation was opened in preview or edit, the stored id is sent as "updatePreview".
	 * Otherwise an empty id is sent as "savePreview".
	 */
	private void savePreview(String data){
		JSONObject info = new JSONObject();
		try {
			info = new JSONObject(data);
			info.put("type", annotationType);
			if (mode.equals("preview") || mode.equals("edit")) {
				info.put("id", annotationId);
				mode = "updatePreview";
			} else {
				info.put("id", "");
				mode = "savePreview";
			}
			jsBridge.sendRequest(annotationType, info, mode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A full-screen custom view is closed first. With a page loaded, the first back press sets
	 * exitPending and asks the controller to go back, and the next one, with exitPending still
	 * true, calls exitReader. When no page has loaded, back goes straight to exitReader.
	 */
	@Override
	public void onBackPressed() {
		if (this.customView != null) {
			this.chromeClient.onHideCustomView();
			return;
		}
		if (backToController || (pageLoaded && !exitPending)) {
			exitPending = true;
			if(controller != null)
				controller.goBackOnMainLayer();
		} else {
			exitReader();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The app language is applied again before the controller refreshes, so the refreshed
		// content uses it.
		appUtils.applyLanguage(this);
		controller.refresh();
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		if (useNativeComponents) {
			inflater.inflate(R.menu.menu_reader, menu);
			configureMenu(menu);
		}
		return true;
	}
	
	/**
	 * Each boolean resource hides its menu item when false. Without native search, the search item
	 * is hidden and save/sync becomes an icon-only action shown when there is room.
	 */
	private void configureMenu(Menu menu) {
		if (!getResources().getBoolean(R.bool.useNativeSearch)) {
			MenuItem itemSearch = menu.findItem(R.id.item_search);
			itemSearch.setVisible(false);
			
			MenuItem saveSync = menu.findItem(R.id.item_save_sync);
			saveSync.setTitle("");
			saveSync.setIcon(R.drawable.ic_save_sync);
            saveSync.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		
		if (!getResources().getBoolean(R.bool.useNativeHelpInReader)) {
			MenuItem itemHelp = menu.findItem(R.id.item_help);
			itemHelp.setVisible(false);
		}
		
		if (!getResources().getBoolean(R.bool.showGlossary)) {
			MenuItem itemHelp = menu.findItem(R.id.item_glossary);
			itemHelp.setVisible(false);
		}
		
		if (!getResources().getBoolean(R.bool.useNativeXAPIReportInBookshelf)) {
			MenuItem itemHelp = menu.findItem(R.id.item_report_xapi);
			itemHelp.setVisible(false);
		}
	}
	
	@Override
	protected void onDestroy(){
		// Below API 19 the WebView is also pointed at a blank page and destroyed. On later
		// versions only its cache is cleared.
		AppState.offlineMode = false;
		if(webView != null){
			webView.clearCache(true);
			if(Build.VERSION.SDK_INT < 19){
				webView.loadUrl("about:blank");
				destroyWebView();
			}
		}
		super.onDestroy();
	}
	
	@Override
	public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
		// Ignores the incoming callback and type and always starts the action mode with the web
		// view's own callback and type 0.
		return super.onWindowStartingActionMode(webView.getCallback(), 0);
	}

	/**
	 * In debug mode, only the home item works and every other item shows the disabled-feature
	 * toast. Items that leave the screen or open another one set expectingResult first, so onPause
	 * keeps the history.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (!AppState.debugMode
				|| item.getItemId() == android.R.id.home) {
			switch (item.getItemId()) {
			case android.R.id.home:
				this.expectingResult = true;
				exitReader();
				break;
			case R.id.item_setting:
				controller.onResume();
				break;
			case R.id.item_glossary:
				controller.zoomIn();
				break;
			case R.id.item_toc:
				this.expectingResult = true;
				openTableOfContents();
				break;
			case R.id.item_search:
				this.expectingResult = true;
				openSearch();
				break;
			case R.id.item_bookmark:
				controller.hideControls();
				break;
			case R.id.item_help:
				this.expectingResult = true;
				// The overlay is started only when native help is on and isHelpOverlayDisplayed
				// returns true. Tablets get UserInstructionOverlay and phones get
				// SmartPhoneUserInstructionOverlay.
				if (AppUtils.isTablet(this) && getResources().getBoolean(R.bool.useNativeHelpInReader)) {
					if (AppUtils.isHelpOverlayDisplayed(this)) {
						startActivity(new Intent(ReaderActivity.this,
								UserInstructionOverlay.class).putExtra("bookshelf_overlay_key", false));
					}
				} else if (!AppUtils.isTablet(this) && getResources().getBoolean(R.bool.useNativeHelpInReader)) {
					if (AppUtils.isHelpOverlayDisplayed(this)) {
						startActivity(new Intent(ReaderActivity.this,
								SmartPhoneUserInstructionOverlay.class));
					}
				}
				break;
			case R.id.item_feed:
				controller.reload();
				break;
			case R.id.item_save_sync:
				jsBridge.onStart();
				break;
			case R.id.item_report_xapi:
				this.expectingResult = true;
				controller.stopLoading();
				break;
			default:
				break;
			}
		} else {
			showToast(getString(R.string.sampleBookFeatureDisabled));
		}
		return true;
	}

	@Override
	protected void onPause() {
		// The flag is used up by one pause. A pause without it, such as leaving through the home
		// key, clears the controller history.
		if (this.expectingResult) {
			this.expectingResult = false;
		} else if (controller != null){
			controller.clearHistory();
		}
		super.onPause();
		if (VersionGuard.getInstance() != null){
			VersionGuard.getInstance().dismissProgress();
		}
		JsBridge jsBridge = JsBridge.getInstance();
		if(jsBridge != null)
			jsBridge.notifyJSObservers("stopMedia", "");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// controller.goBack runs on every resume. The page-reset branch runs only after
		// setReady(false), because onCreate leaves ready true.
		controller.goBack();
		if (!this.ready) {
			controller.setPage(1);
			controller.setPage(2);
			clearXapiData();
		}
	}

	/**
	 * Uses request code 1. The chosen contents entry comes back with result code 1 and is handled
	 * by handleResultIntent.
	 */
	private void openTableOfContents() {
		Intent intent = new Intent(this, ActivityOverview.class);
		intent.putExtra("tabsList", this.buildTabs());
		intent.putExtra("isLaunchedFromBookshelf", false);
		intent.putExtra("bookStatus", "");
		startActivityForResult(intent, 1);
	}

	/**
	 * Starts with contents, bookmarks, enrichments and quizzes, and each false resource removes
	 * one while the order stays. For example, with showQuizTab false the result is contents,
	 * bookmarks, enrichments.
	 */
	private String[] buildTabs() {
		List<String> tabList = new ArrayList<String>();
		tabList.add("contents");
		tabList.add("bookmarks");
		tabList.add("enrichments");
		tabList.add("quizzes");

		if (!getResources().getBoolean(R.bool.showOverviewTab))
			tabList.remove("overview");
		if (!getResources().getBoolean(R.bool.showQuizTab))
			tabList.remove("quizzes");
		if (!getResources().getBoolean(R.bool.showEnrichmentInOverview))
			tabList.remove("enrichments");
		if (!getResources().getBoolean(R.bool.showBookmarkTab))
			tabList.remove("bookmarks");
		String[] list = new String[tabList.size()];
		return tabList.toArray(list);
	}

	@SuppressWarnings("deprecation")
	private void openSearch() {
        // Only launch the search screen if it is not already on top
        ActivityManager mngr = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        java.util.List<ActivityManager.RunningTaskInfo> taskList = mngr.getRunningTasks(1);

        ComponentName ComponentInfo = taskList.get(0).topActivity;
        String currentActivity = taskList.get(0).topActivity.getShortClassName();
        Log.d("JSLog", "CURRENT Activity ::" + currentActivity);
        if(!currentActivity.equals(SearchActivity.class.getName())) {
            Log.d("JSLog", "launch search activity---");
            Intent intent = new Intent(this, SearchActivity.class);
            Bundle args = new Bundle();
            intent.putExtras(args);
            // Uses request code 3, which matches the result code that onActivityResult sends to
            // handleSearchResult.
            startActivityForResult(intent, 3);
        }
	}

	@Override
	public void onTrimMemory(int level) {
		// Only at TRIM_MEMORY_COMPLETE is the current bookId saved under "id" in the "bookId"
		// preferences file.
		if (level == TRIM_MEMORY_COMPLETE) {
			SharedPreferences prefs = getSharedPreferences("bookId", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("id", bookId);
			editor.commit();
		}
		super.onTrimMemory(level);
	}

	@Override
	public void update(Observable observable, Object data) {
		// Only ANNOTATION_MENU_CLICKED is handled, with its data cast to the menu code string. In
		// debug mode it shows the disabled-feature toast instead.
		final EventMessage message = (EventMessage) data;
		if (message.name.equals("ANNOTATION_MENU_CLICKED")) {
			if (AppState.debugMode) {
				showToast(getString(R.string.sampleBookFeatureDisabled));
			} else {
				handleAnnotationMenu((String) message.data);
			}
		}
	}
}
