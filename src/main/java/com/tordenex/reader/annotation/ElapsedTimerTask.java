/*
 * Advances the edit-page seek bar by one second on each run and writes the elapsed time, followed
 * by the fixed duration text, into the edit timer label.
 */
package com.tordenex.reader.annotation;

import java.util.TimerTask;

class ElapsedTimerTask extends TimerTask {

    final VoiceAnnotationActivity activity;
    final String duration;

    ElapsedTimerTask(VoiceAnnotationActivity activity, String duration) {
        this.activity = activity;
        this.duration = duration;
    }

    @Override
    public void run() {
        int currentProgress = activity.editPlaySeekBar.getProgress();
        currentProgress += 1000;
        if (currentProgress <= activity.editPlaySeekBar.getMax()) {
            activity.editPlaySeekBar.setProgress(currentProgress);
            // The time is rounded up to whole seconds, so 2500 becomes 3500 on the bar and 4000 in
            // the text; nothing changes once another second would pass getMax.
            double currentDuration = (int) Math.ceil(currentProgress / 1000.0);
            currentProgress = (int) currentDuration * 1000;
            String currentDurationString = activity
                    .formatTime(currentProgress);

            activity.setEditTimerText(currentDurationString + " / "
                    + duration);
        }
    }
}
