/*
 * Runs on the UI thread from stopPlayback: pausePlayer saves the position and stops the timer
 * first, then the shared player is stopped, reset, released and cleared so the next toggle creates
 * a new one.
 */
package com.tordenex.reader.feeds.adapter;

class ReleasePlayerRunnable implements Runnable {

    final FeedAnnotationPlayer adapter;

    /**
     * Creates a task that stops and releases the active player.
     */
    ReleasePlayerRunnable(final FeedAnnotationPlayer storageAdapter) {
        adapter = storageAdapter;
    }

    @Override
    public void run() {
        adapter.pausePlayer();
        if (adapter.mediaPlayer != null) {
            adapter.mediaPlayer.stop();
            adapter.mediaPlayer.reset();
            adapter.mediaPlayer.release();
            adapter.mediaPlayer = null;
        }
    }
}
