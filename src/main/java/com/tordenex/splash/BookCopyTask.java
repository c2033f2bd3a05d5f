/*
 * Background job run at splash time: it prepares storage paths and the data manager, then either
 * moves the book folders listed in the ISBN map while posting messages 1 and 2 to the splash
 * handler, or, when that map is null or empty, sleeps splashDelay milliseconds and posts message
 * 3.
 */
package com.tordenex.splash;

import android.os.Handler;
import android.os.Message;

import com.tordenex.main.DataManager;
import com.tordenex.util.StoragePaths;

class BookCopyTask implements Runnable {
	final SplashActivity activity;
	final Handler handler;
	
	BookCopyTask(SplashActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}
	  
	@Override
	public void run() {
		StoragePaths storagePath = StoragePaths.getInstance();
		storagePath.init(activity.activity);
		DataManager.createInstance2(activity.activity);

		if(DataManager.getInstance().getIsbnMap()!=null && DataManager.getInstance().getIsbnMap().size()>0){
			Message message = new Message();
			message.what = 1;  
			handler.sendMessage(message);
			
			activity.copyBookFolders(DataManager.getInstance().getIsbnMap());
			
			message = new Message();
			message.what = 2;  
			handler.sendMessage(message);
		}else{
			
			try {
			Thread.sleep(SplashActivity.splashDelay);
			Message message = new Message();
			message.what = 3;	  
			handler.sendMessage(message);				
			} catch (InterruptedException e) {
			e.printStackTrace();
			}	
		}
	}
}
