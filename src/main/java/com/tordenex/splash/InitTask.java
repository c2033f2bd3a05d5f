/*
 * Runnable that sets up storage paths, the data manager, the file downloader and the app facade,
 * passing an ExceptionHandler and the activity to the facade, then finishes the splash activity;
 * it does the same startup work as SplashHandler, minus the book-copy step.
 */
package com.tordenex.splash;

import com.taldatra.util.FileDownloader;
import com.tordenex.errorhandler.ExceptionHandler;
import com.tordenex.main.DataManager;
import com.tordenex.main.facade.AppFacade;
import com.tordenex.util.StoragePaths;

class InitTask implements Runnable {
	final SplashActivity activity;
	
	InitTask(SplashActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		StoragePaths storagePath = StoragePaths.getInstance();
		storagePath.init(activity.activity);
	
		DataManager.createInstance2(activity.activity);
		FileDownloader.init(activity.activity);
		activity.serviceLocator = AppFacade.getInstance();
		activity.serviceLocator.a("INITIALIZE_EXCEPTION_HANLDER", new ExceptionHandler());
		activity.serviceLocator.a("INITIALIZE_APP", activity.activity);
		
		activity.finish();
	}
}
