/*
 * Attached to one row's play icon in bindVoice; each click passes that row and its annotation to
 * togglePlayback, which chooses between starting, pausing, resuming or switching files from the
 * shared player's state.
 */
package com.tordenex.reader.feeds.adapter;

import android.view.View;

import com.tordenex.reader.annotation.model.AudioAnnotation;

class VoicePlayClickListener implements View.OnClickListener {

    final FeedAnnotationPlayer adapter;
    final VoicePlaybackView holder;
    final AudioAnnotation annotation;

    /**
     * Creates a voice playback listener bound to one row holder.
     */
    VoicePlayClickListener(
        final FeedAnnotationPlayer storageAdapter,
        final VoicePlaybackView holder,
        final AudioAnnotation annotation
    ) {
        adapter = storageAdapter;
        this.holder = holder;
        this.annotation = annotation;
    }

    @Override
    public void onClick(final View v) {
        adapter.togglePlayback(holder, annotation);
    }
}
