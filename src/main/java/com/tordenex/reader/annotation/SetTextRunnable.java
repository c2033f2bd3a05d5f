/*
 * When run, puts the given text into the voice activity's edit timer label.
 */
package com.tordenex.reader.annotation;

class SetTextRunnable implements Runnable {

	final String text;
	final VoiceAnnotationActivity activity;

	SetTextRunnable(VoiceAnnotationActivity activity, String text) {
		this.activity = activity;
		this.text = text;
	}

	@Override
	public void run() {
		activity.editTimerText.setText(text);
	}
}
