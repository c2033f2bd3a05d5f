/*
 * Forwards the player's end-of-playback callback to FeedAnnotationPlayer, which clears the saved
 * progress, publishes the stop with the total duration and rewinds.
 */
package com.tordenex.reader.feeds.adapter;

import android.media.MediaPlayer;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    final FeedAnnotationPlayer adapter;

    /**
     * Creates a completion listener for the active player.
     */
    PlaybackCompletionListener(final FeedAnnotationPlayer storageAdapter) {
        adapter = storageAdapter;
    }

    @Override
    public void onCompletion(final MediaPlayer mPlayer) {
        adapter.onPlaybackCompleted();
    }
}
