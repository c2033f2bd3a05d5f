/*
 * When run, makes the voice activity's timer label visible and sets the given text.
 */
package com.tordenex.reader.annotation;

import android.view.View;

class ShowTextRunnable implements Runnable {

	final VoiceAnnotationActivity activity;
	final String text;

	ShowTextRunnable(VoiceAnnotationActivity activity, String text) {
		this.activity = activity;
		this.text = text;
	}

	@Override
	public void run() {
		activity.timerText.setVisibility(View.VISIBLE);
		activity.timerText.setText(text);
	}
}
