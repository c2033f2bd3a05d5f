package com.tordenex.reader;

import android.view.View;

/**
 * Immersive mode is turned on only when no state was requested and the decor view already carries
 * LOW_PROFILE. Any non-null request turns it off.
 */
class SystemUiVisibilityRunnable implements Runnable {
    final ReaderActivity activity;
    final Boolean requested;

    SystemUiVisibilityRunnable(ReaderActivity owner, Boolean newState) {
        activity = owner;
        requested = newState;
    }

    @Override
    public void run() {
        // fullscreen change
        // Task is performed only when the window has focus.
        if (activity.hasWindowFocus()) {
            // Check if Flag LOW_PROFILE has been set
            int flags = activity.decorView.getSystemUiVisibility();
            boolean immersiveMode = false;

            if (requested == null && ((flags & View.SYSTEM_UI_FLAG_LOW_PROFILE)) != 0)
                immersiveMode = true;

            // Set immersive mode
            activity.setBarsVisible(!immersiveMode);
        }
    }
}
