/*
 * Switches a VoicePlaybackView to its playable state on the UI thread. The voice icon is enabled
 * and gets the active image, while the inactive icon, progress button and progress layout are
 * hidden.
 */
package com.tordenex.reader.feeds.adapter;

import android.view.View;

import vn.icp.ebook365.R;

class EnableVoiceRunnable implements Runnable {

   final VoicePlaybackView view;

    EnableVoiceRunnable(VoicePlaybackView view)
    {
        this.view = view;
    }

    @Override
    public void run() {
        view.voiceIcon.setEnabled(true);
        view.inactiveIcon.setVisibility(View.GONE);
        view.progressButton.setVisibility(View.GONE);
        view.progressLayout.setVisibility(View.GONE);
        view.voiceIcon.setImageResource(R.drawable.ic_feed_voice_active);
    }
}
