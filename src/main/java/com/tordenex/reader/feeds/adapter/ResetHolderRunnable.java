package com.tordenex.reader.feeds.adapter;

/**
 * Posted to the UI thread by bindVoice. The adapter reference is kept but never used here.
 */
class ResetHolderRunnable implements Runnable {

    final FeedAnnotationPlayer adapter;
    final VoicePlaybackView holder;

    /**
     * Creates a task that shows the download-in-progress state of one row.
     */
    ResetHolderRunnable(
        final FeedAnnotationPlayer storageAdapter,
        final VoicePlaybackView holder
    ) {
        adapter = storageAdapter;
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.showAssetInProgress();
    }
}
