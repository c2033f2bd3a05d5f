/*
 * Resets the voice activity's player once the media player reports that playback has finished.
 */
package com.tordenex.reader.annotation;

import android.media.MediaPlayer;

class VoiceCompletionListener implements MediaPlayer.OnCompletionListener {

    final VoiceAnnotationActivity activity;

    VoiceCompletionListener(VoiceAnnotationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        activity.resetPlayer();
    }
}
