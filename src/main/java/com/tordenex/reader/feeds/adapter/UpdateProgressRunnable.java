/*
 * Applies one download progress value to a VoicePlaybackView's progress button on the UI thread.
 */
package com.tordenex.reader.feeds.adapter;

import android.util.Log;
import android.view.View;

class UpdateProgressRunnable implements Runnable {

   final VoicePlaybackView view;
    final Integer progress;

    UpdateProgressRunnable(VoicePlaybackView view, Integer progress)
    {
        this.view = view;
        this.progress = progress;
    }

    @Override
    public void run() {
        // While the button is hidden the value is dropped, so progress only lands after a runnable
        // has made the button visible.
        if (view.progressButton.getVisibility() == View.VISIBLE) {
            Log.d("JSLogs", "updateProgress:" + progress);
            // A value of zero or less leaves the button's last progress unchanged, and a null
            // Integer throws here when unboxed.
            if(progress > 0) {
                view.progressButton.setProgress(progress);
            }
        }
    }
}
