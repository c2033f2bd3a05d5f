/*
 * Runnable that, when run, calls onDataLoaded on the file annotation activity with the file name
 * it was given.
 */
package com.tordenex.reader.annotation;

class ShowFileRunnable implements Runnable {
	
	final FileAnnotationActivity activity;
	final String fileName;
	
	ShowFileRunnable(FileAnnotationActivity activity, String fileName) {
		this.activity = activity;
		this.fileName = fileName;
	}
	
	@Override
	public void run() {
		activity.onDataLoaded(fileName);
	}
}
