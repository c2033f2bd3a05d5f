/*
 * Puts the active image back on a VoicePlaybackView's voice icon, and VoicePlaybackView posts it
 * to the UI thread when a stopPlayback event arrives.
 */
package com.tordenex.reader.feeds.adapter;

import vn.icp.ebook365.R;

class ResetVoiceIconRunnable implements Runnable {

   final VoicePlaybackView view;

    ResetVoiceIconRunnable(VoicePlaybackView view)
    {
        this.view = view;
    }

    @Override
    public void run() {
        view.voiceIcon.setImageResource(R.drawable.ic_feed_voice_active);
    }
}
