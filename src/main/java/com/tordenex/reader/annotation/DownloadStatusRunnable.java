/*
 * Carries a download status from AnnotationFileView.update onto the UI thread and applies it there
 * with applyStatus.
 */
package com.tordenex.reader.annotation;

class DownloadStatusRunnable implements Runnable {
	final AnnotationFileView view;
	final Integer status;
			
	DownloadStatusRunnable(AnnotationFileView afv, Integer status) {
		view = afv;
		this.status = status;
	}

	@Override
	public void run() {
		view.applyStatus(status);
	}
}
