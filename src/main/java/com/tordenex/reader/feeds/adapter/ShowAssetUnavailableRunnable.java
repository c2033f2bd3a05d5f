/*
 * Disables a VoicePlaybackView's voice icon and seek bar, gives the icon its inactive image, hides
 * the inactive icon, and shows the progress layout and button. VoicePlaybackView runs it for
 * download status 1 and when the recording cannot be prepared.
 */
package com.tordenex.reader.feeds.adapter;

import android.view.View;

import vn.icp.ebook365.R;

class ShowAssetUnavailableRunnable implements Runnable {

   final VoicePlaybackView view;

    ShowAssetUnavailableRunnable(VoicePlaybackView view)
    {
        this.view = view;
    }

    @Override
    public void run() {
        view.voiceIcon.setEnabled(false);
        view.voiceIcon.setEnabled(false);
        view.seekBar.setEnabled(false);
        view.voiceIcon.setImageResource(R.drawable.ic_feed_voice_inactive);
        view.inactiveIcon.setVisibility(View.GONE);
        view.progressLayout.setVisibility(View.VISIBLE);
        view.progressButton.setVisibility(View.VISIBLE);
    }
}
