/*
 * Makes a VoicePlaybackView's time text visible and shows the given string in it, such as
 * "00:00/01:02", on the UI thread.
 */
package com.tordenex.reader.feeds.adapter;

import android.view.View;

class SetDurationTextRunnable implements Runnable {

   final VoicePlaybackView view;
    final String text;

    SetDurationTextRunnable(VoicePlaybackView view, String text)
    {
        this.view = view;
        this.text = text;
    }

    @Override
    public void run() {
        view.timeText.setVisibility(View.VISIBLE);
        view.timeText.setText(text);
    }
}
