/*
 * Timer task that DownloadController schedules every 100 ms. Each tick reads the head download's
 * percentage and sends it as an assetDownloadProgressChanged event to whichever of activeFile or
 * activeVoice is set. Exceptions are caught, so the Timer thread is not cancelled by one.
 */
package com.tordenex.download;

import java.util.TimerTask;

class DownloadProgressTask extends TimerTask {
	final DownloadController controller;
	
	DownloadProgressTask(DownloadController controller) {
		this.controller = controller;
	}
	
	@Override
	public void run() {
		try {
			int progress = controller.getProgress();
			
			if (controller.activeFile != null)
				controller.activeFile.postEvent("assetDownloadProgressChanged", progress);
			if (controller.activeVoice != null)
				controller.activeVoice.publish("assetDownloadProgressChanged", progress);
		} catch (Exception e) {
			e.printStackTrace();
		} 			
	}
}
