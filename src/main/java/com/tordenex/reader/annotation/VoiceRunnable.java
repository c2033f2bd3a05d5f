/*
 * Holds a message and, when run, passes it to the voice activity's loadData.
 */
package com.tordenex.reader.annotation;

class VoiceRunnable implements Runnable {

	final VoiceAnnotationActivity activity;
	final String message;

	VoiceRunnable(VoiceAnnotationActivity activity, String message) {
		this.activity = activity;
		this.message = message;
	}

	@Override
	public void run() {
		activity.loadData(message);
	}
}
