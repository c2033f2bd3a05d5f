/*
 * Shows the inactive icon and hides the download progress views, then disables the voice icon and
 * seek bar and gives the icon its inactive image. VoicePlaybackView posts it for download status
 * 0.
 */
package com.tordenex.reader.feeds.adapter;

import android.view.View;

import vn.icp.ebook365.R;

class ShowInactiveStateRunnable implements Runnable {

   final VoicePlaybackView view;

    ShowInactiveStateRunnable(VoicePlaybackView view)
    {
        this.view = view;
    }

    @Override
    public void run() {
        view.inactiveIcon.setVisibility(View.VISIBLE);
        view.progressLayout.setVisibility(View.GONE);
        view.progressButton.setVisibility(View.GONE);
        view.voiceIcon.setEnabled(false);
        view.seekBar.setEnabled(false);
        view.voiceIcon.setImageResource(R.drawable.ic_feed_voice_inactive);
    }
}
