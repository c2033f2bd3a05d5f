/*
 * Download-queue contract that DownloadController implements. Its addObserver matches the method
 * inherited from java.util.Observable.
 */
package com.tordenex.download;

import android.content.Context;

import java.util.ArrayList;
import java.util.Observer;

public interface DownloadQueue {
	public void attach(Context context);	
	
	public void addDownload(String json);
	public void restoreQueue(ArrayList requests);
	
	public void addObserver(Observer o);
	
	public void initialize();
	
	public void cancel(String json);
	public void discard(String id);
}
