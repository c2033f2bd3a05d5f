/*
 * Moves the playback seek bar on by one second per run, up to getMax, and shows the time rounded
 * up to whole seconds, joined by "/" to the path text, in the timer label.
 */
package com.tordenex.reader.annotation;

import java.util.TimerTask;

class SeekBarTimerTask extends TimerTask {

	final VoiceAnnotationActivity activity;
	final String path;

	SeekBarTimerTask(VoiceAnnotationActivity activity, String path) {
		this.activity = activity;
		this.path = path;
	}

	@Override
	public void run() {
		int currentProgress = activity.playSeekBar.getProgress();
		currentProgress += 1000;
		if (currentProgress <= activity.playSeekBar.getMax()) {
			activity.playSeekBar.setProgress(currentProgress);
			double currentDuration = (int) Math.ceil(currentProgress / 1000.0);
			currentProgress = (int) currentDuration * 1000;
			String currentDurationString = activity
					.formatTime(currentProgress);

			activity.setTimerText(currentDurationString + "/" + path);
		}
	}

}
