/*
 * Runs once a second on the Timer thread, publishing the active annotation's position, rounded to
 * whole seconds, together with the duration text fixed when the timer started.
 */
package com.tordenex.reader.feeds.adapter;

import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

class ProgressTimerTask extends TimerTask {

    final FeedAnnotationPlayer adapter;
    final String duration;

    /**
     * Creates a one-second progress reporter for the active player.
     */
    ProgressTimerTask(
        final FeedAnnotationPlayer feedAnnotationPlayer,
        final String totalDuration
    ) {
        adapter = feedAnnotationPlayer;
        duration = totalDuration;
    }

    @Override
    public void run() {

        // Reports 0 while there is no player or playback is paused.
        int rounded = 0;
        if (adapter.mediaPlayer != null && adapter.mediaPlayer.isPlaying()) {
            rounded = adapter.toSeconds(adapter.mediaPlayer.getCurrentPosition()) * 1000;
        }
        final JSONObject progObj = new JSONObject();
        try {
            progObj.put("progress", rounded);
            progObj.put("totalDuration", duration);
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        // jsBridge is read at each run, so after createPlayer switches annotations the reports go
        // to the new one.
        adapter.jsBridge.publish("playingStatusChanged", progObj);
    }
}
