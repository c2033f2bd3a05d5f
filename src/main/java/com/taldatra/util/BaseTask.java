/*
 * Base AsyncTask that yields a String, keeping the FileDownloader that created it and a Context
 * attached through the chainable setContext.
 */
package com.taldatra.util;

import android.content.Context;
import android.os.AsyncTask;

abstract public class BaseTask extends AsyncTask<Void, Void, String>{
	final FileDownloader owner;
	public BaseTask(FileDownloader fileManager) {
		owner = fileManager;
	}
	
	public Context context;
	public BaseTask setContext(Context activityContext) {
		context = activityContext;
		return this;
	}
}
