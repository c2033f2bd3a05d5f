package com.tordenex.reader;

import android.os.Build;

/**
 * On KitKat and newer this does nothing.
 */
class ImmersiveModeRunnable implements Runnable {
    final ReaderActivity activity;

    ImmersiveModeRunnable(ReaderActivity owner) {
        activity = owner;
    }

    @Override
    public void run() {
        // Close the action mode on devices older than KitKat
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            activity.webView.dismissActionMode();
    }
}
