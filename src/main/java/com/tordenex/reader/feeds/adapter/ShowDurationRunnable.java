/*
 * Posted to the UI thread from showProgressText, because Android views may only be changed there;
 * it makes the row's time text visible and sets its contents.
 */
package com.tordenex.reader.feeds.adapter;

import android.view.View;

class ShowDurationRunnable implements Runnable {

    final FeedAnnotationPlayer adapter;
    final VoicePlaybackView holder;
    final String text;

    /**
     * Creates a task that shows duration text in one row.
     */
    ShowDurationRunnable(
        final FeedAnnotationPlayer storageAdapter,
        final VoicePlaybackView holder,
        final String durationText
    ) {
        adapter = storageAdapter;
        this.holder = holder;
        text = durationText;
    }

    @Override
    public void run() {
        holder.timeText.setVisibility(View.VISIBLE);
        holder.timeText.setText(text);
    }
}
