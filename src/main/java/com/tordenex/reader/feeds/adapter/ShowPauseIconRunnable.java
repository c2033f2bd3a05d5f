/*
 * Gives a VoicePlaybackView's voice icon the pause image, and VoicePlaybackView posts it on every
 * playingStatusChanged event.
 */
package com.tordenex.reader.feeds.adapter;

import vn.icp.ebook365.R;

class ShowPauseIconRunnable implements Runnable {

   final VoicePlaybackView view;

    ShowPauseIconRunnable(VoicePlaybackView view)
    {
        this.view = view;
    }

    @Override
    public void run() {
        view.voiceIcon.setImageResource(R.drawable.ic_feed_voice_pause_active);
    }
}
