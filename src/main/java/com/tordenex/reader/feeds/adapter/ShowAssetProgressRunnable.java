/*
 * Puts a VoicePlaybackView into its downloading state. The voice icon and seek bar are disabled,
 * the icon gets its inactive image, the inactive icon is hidden, and the progress layout and
 * button are shown.
 */
package com.tordenex.reader.feeds.adapter;

import android.util.Log;
import android.view.View;

import vn.icp.ebook365.R;

class ShowAssetProgressRunnable implements Runnable {

   final VoicePlaybackView view;

    ShowAssetProgressRunnable(VoicePlaybackView view)
    {
        this.view = view;
    }

    @Override
    public void run() {
        view.voiceIcon.setEnabled(false);
        view.voiceIcon.setImageResource(R.drawable.ic_feed_voice_inactive);
        Log.d("JSLogs", "ASSET_IN_PROGRESS");
        view.seekBar.setEnabled(false);
        view.inactiveIcon.setVisibility(View.GONE);
        view.progressLayout.setVisibility(View.VISIBLE);

        // This button must be visible before UpdateProgressRunnable will apply any download
        // progress to it.
        view.progressButton.setVisibility(View.VISIBLE);
    }
}
