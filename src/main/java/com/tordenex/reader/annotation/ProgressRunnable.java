/*
 * Moves an AnnotationFileView's progress bar on the UI thread, but only while the bar is visible
 * and for values strictly between 0 and 100. Values of 0, 100 or outside that range leave the bar
 * as it is.
 */
package com.tordenex.reader.annotation;

import android.util.Log;
import android.view.View;

class ProgressRunnable implements Runnable {
	final AnnotationFileView view;
	final Integer progress;
	
	ProgressRunnable(AnnotationFileView afv, Integer progress) {
		view = afv;
		this.progress = progress;
	}

	@Override
	public void run() {
		if (view.progressButton.getVisibility() == View.VISIBLE) {
			if (progress > 0 && progress < 100) {
				Log.d("progress", "progress=" + progress);
				view.progressButton.setProgress(progress);
			}
		}
	}
}
