/*
 * Runnable posted to the UI thread that shows a long toast with the given message, using the
 * controller's context.
 */
package com.tordenex.download;

import android.widget.Toast;

class DownloadToast implements Runnable {
	final DownloadController controller;
	final String message;
	
	DownloadToast(DownloadController controller, String message) {
		this.controller = controller;
		this.message = message;
	}
	
	@Override
	public void run() {
		Toast.makeText(controller.context, message, Toast.LENGTH_LONG).show();
		
	}

}
