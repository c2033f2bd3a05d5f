/*
 * Application-wide mediator that reacts to login, logout, upload, connectivity and version
 * notifications. It starts screens, updates the user proxy, restarts analytics sync, informs the
 * JavaScript bridges or shows an upgrade dialog. The override taking a key and view keeps the
 * Activity and creates the DataManager, the UserProxy and the limited navigation history; the
 * handler and launchScreen rely on all of these. While setListening has turned handling off, every
 * notification is ignored.
 */
package com.tordenex.main.mediator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.taldatra.ui.VersionGuard;
import com.taldatra.util.AppUtils;
import com.taldatra.util.NetworkChangeReceiver;
import com.tordenex.bookshelf.BookshelfActivity;
import com.tordenex.bookshelf.action.BookshelfViewMediator;
import com.tordenex.jsbridge.ConnectivityBridge;
import com.tordenex.login.LoginActivity;
import com.tordenex.main.AppState;
import com.tordenex.main.DataManager;
import com.tordenex.main.bookshelf.NavigationHistory;
import com.tordenex.main.bookshelf.SyncProxy;
import com.tordenex.main.bookshelf.UserProxy;
import com.tordenex.overview.OverviewMediator;
import com.tordenex.reader.bridge.JsBridge;
import com.tordenex.upload.AnnotationUploader;

import org.a.a.a.b.d;

import vn.icp.ebook365.R;

public class ApplicationMediator extends org.a.a.a.c.c.a_2 implements d {
	
	private OverviewMediator overviewMediator;
	Activity activity;
	private NavigationHistory navigationHistory;
	private Boolean listening = true;
	private UserProxy userProxy;
	
	public ApplicationMediator(Activity activity) {
		super("ApplicationMediator", activity);
	}

	/**
	 * Pressing OK finishes the activity, so this dialog ends the current screen.
	 */
	private void showDialog(String title,String msg) {
		new AlertDialog.Builder(activity)
        .setTitle(title)
        .setMessage(msg)
        .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		}).show();
	}
	
	/**
	 * Logged-in users go to BookshelfActivity with the user id stored as the tenant tag, and
	 * logged-out users go to LoginActivity on a cleared task. Any exception, including one from a
	 * null user, is only logged and no screen starts.
	 */
	private void launchScreen(Boolean isLoggedIn) {
		Intent intent = null;
		try {
			Class<?> activityClass = null;
			
			if(isLoggedIn) {
				
				AppState.tenantTag = userProxy.getUser().id;
				activityClass = BookshelfActivity.class;
				intent = new Intent(activity, activityClass);
				BookshelfViewMediator bookshelfViewMediator = (BookshelfViewMediator) S().j("BookshelfViewMediator");
				
				// When a BookshelfViewMediator is returned, the existing bookshelf is reordered to
				// the front. Otherwise a fresh task starts with the account-changed result as the
				// deleteDownloadContent extra, and a true result also turns the help overlay off.
				if(bookshelfViewMediator != null) {
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);	
				} else {
					Boolean deleteDownloadContent = userProxy.isAccountChanged();
					intent.putExtra("deleteDownloadContent", deleteDownloadContent);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					
					if(deleteDownloadContent) {
						AppUtils.setHelpOverlayDisplay(activity, false);
					}
				}
				
			} else {
				Log.d("Logout", "launch login");
				activityClass = LoginActivity.class;
				intent = new Intent(activity, activityClass);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}
			activity.startActivity(intent);
			
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	@Override
	public void a() {
		
		// When h is false for USER_PROXY, the local proxy from the view override is passed to a;
		// otherwise the field is replaced with what k returns. logout then runs on whichever proxy
		// the field holds, so the field must already be set in the first case.
		Boolean isInitialized = Boolean.valueOf(S().h("USER_PROXY"));
    	if(!isInitialized) {
    		S().a(userProxy);
    	} else {
    		userProxy = (UserProxy) S().k("USER_PROXY");
    	}
    	userProxy.logout();
	}
	
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	
	
	public void setOverviewMediator(OverviewMediator overviewMediator) {
		this.overviewMediator = overviewMediator;
	}

	public void setListening(Boolean listening) {
		this.listening = listening;
	}
	
	@Override
	public void a(String name) {
		this.e_3 = name;
	}
	
	@Override
	public void a(String key,Object view) {
		super.a(key, view);
		// The view must be an Activity, since it is cast and kept for dialogs, intents and
		// resources.
		activity = (Activity) view;
	    	
		// DataManager is created before any later step can read it.
		DataManager.createInstance2(activity);
    	
    	Boolean useAltServiceURL = activity.getResources().getBoolean(R.bool.useAltServiceURL);
    	userProxy = new UserProxy("USER_PROXY");
    	userProxy.setAltServiceEnabled(useAltServiceURL);
    	
		Log.d("reader", "application mediator initiated");
		navigationHistory = new NavigationHistory();
		int historySizeLimit = activity.getResources().getInteger(R.integer.backHistorySizeLimit);
		navigationHistory.setLimit(historySizeLimit);
	}

	@Override
	public void a(org.a.a.a.b.e notification) {
		Log.d("Logout", "Application Mediator---"+notification.a());
		Log.d("Logout", "listenToNotification---"+listening);
		// Messages are matched by exact string, and LOGIN_STATE_FETCHED expects a Boolean payload,
		// which launchScreen unboxes.
		if(listening) {
			String msg = notification.a();
	    	if(msg.equals("LOGIN_STATE_FETCHED")) {
	    		Log.d("Logout", "Application Mediator--checkUserLoginState--"+notification.b());
				Boolean isLoggedin = (Boolean) notification.b();
				launchScreen(isLoggedin);
	    	} else if(msg.equals("USER_LOGGED_OUT")) {
	    		Log.d("Logout", "Application Mediator");
	    		userProxy.onLoginStateChanged(false);
	    	} else if(msg.equals("USER_LOGGED_OUT_ACCESS_TOKEN_EXPIRED")) {
	    		userProxy.setAppLoggedIn(false);
	    	} else if(msg.equals("UPLOAD_STATUS_CHANGE")) {
	    		AnnotationUploader uploader = (AnnotationUploader) S().k("UPLOAD_PROXY");
	    		uploader.onStatusResult(notification.b());
	    	} else if(msg.equals("NETWORK_CONNECTIVITY_CHANGE")) {
	    		// Sync restarts only when the device is connected and an ANALYTICS_PROXY is known.
	    		// Each bridge that exists is sent the current state, which is false when
	    		// disconnected.
	    		JsBridge reader = JsBridge.getInstance();
	            ConnectivityBridge jsBridge = ConnectivityBridge.getInstance();
	    		Boolean isConnected = false;
	    		if(NetworkChangeReceiver.isConnected(activity.getApplicationContext())) {
	    			isConnected = true;
	    			org.a.a.a.c.b.a_2 facade = S();
	    			if(facade.h("ANALYTICS_PROXY")) {
		        		SyncProxy syncProxy = (SyncProxy) facade.k("ANALYTICS_PROXY");
		        		syncProxy.startSync();
	    			}
	    		}
	    		if(reader != null) {
	    			reader.sendNetworkStatusChange(isConnected);
	    		}
	    		if (jsBridge != null) {
	    			jsBridge.notifyConnectionChange(isConnected);
	    		}
	    	} else if(msg.equals("APPLICATION_VERSION_NOT_SUPPORTED")) {
	    		// The version guard is told first when it exists; then the upgrade dialog appears,
	    		// and dismissing it finishes the activity.
	    		if(VersionGuard.getInstance() != null) {
	    			VersionGuard.getInstance().handleVersionNotSupported();
	    		}
	    		Log.d("VERSION_NOT_SUPPORTED", "APPLICATION_VERSION_NOT_SUPPORTED");
	    		String msgText = activity.getResources().getString(R.string.NEED_APP_UPGRADE);
	    		showDialog("", msgText);
	    	}
		}
	}

	@Override
	public String[] f() {
		// Lists the same six names the notification method compares against.
		return new String[] {
			"LOGIN_STATE_FETCHED",
			"USER_LOGGED_OUT",
			"USER_LOGGED_OUT_ACCESS_TOKEN_EXPIRED",
			"UPLOAD_STATUS_CHANGE",
			"NETWORK_CONNECTIVITY_CHANGE",
			"APPLICATION_VERSION_NOT_SUPPORTED"
		};
	}

	public NavigationHistory getNavigationHistory() {
		return navigationHistory;
	}
	
	public OverviewMediator getOverviewMediator() {
		return overviewMediator;
	}
	
	public void showTokenExpiredToast() {
		// Uses the kept activity for both the text and the toast, so the view override must have
		// run.
		String message = activity.getResources().getString(R.string.ACCESS_TOKEN_EXPIRED);
		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
	}

}
