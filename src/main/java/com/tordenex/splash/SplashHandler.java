/*
 * Main-thread Handler for BookCopyTask's messages. Message 1 shows a non-cancelable "Upgrading
 * Application" dialog. Message 2 closes it, initializes the file downloader and the app facade,
 * shows a completion toast and finishes the splash; any other value does the same without the
 * toast. The dialog is kept in a field so that message 2 can close the one message 1 opened.
 */
package com.tordenex.splash;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.taldatra.util.FileDownloader;
import com.tordenex.errorhandler.ExceptionHandler;
import com.tordenex.main.facade.AppFacade;

class SplashHandler extends Handler {
	final SplashActivity activity;
	ProgressDialog progressDialog; 
	
	SplashHandler(SplashActivity activity){
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		if(msg.what==1)
		{
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage("Upgrading Application");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		else if(msg.what==2)
		{
	        if (progressDialog!=null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}			
			FileDownloader.init(activity.activity);
			activity.serviceLocator = AppFacade.getInstance();
			activity.serviceLocator.a("INITIALIZE_EXCEPTION_HANLDER", new ExceptionHandler());
			activity.serviceLocator.a("INITIALIZE_APP", activity.activity);
			Toast.makeText(activity.activity, "Upgradation Completed", Toast.LENGTH_SHORT).show();
			activity.finish();
		}
		else
		{
			// The null check covers this path, which runs when no dialog was ever opened.
			if (progressDialog!=null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			FileDownloader.init(activity.activity);
			activity.serviceLocator = AppFacade.getInstance();
			activity.serviceLocator.a("INITIALIZE_EXCEPTION_HANLDER", new ExceptionHandler());
			activity.serviceLocator.a("INITIALIZE_APP", activity.activity);
			activity.finish();
		}

	}
}
