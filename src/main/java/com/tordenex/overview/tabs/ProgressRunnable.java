/*
 * Applies a download progress value to the fragment's progress button on the UI thread, and does
 * nothing when the button was not found in the layout.
 */
package com.tordenex.overview.tabs;

class ProgressRunnable implements Runnable {
    final OverviewFragment overview;
    final Integer progress;

    ProgressRunnable(OverviewFragment owner, Integer progressValue) {
        overview = owner;
        progress = progressValue;
    }
    @Override
    public void run() {
        if (null != overview.progressButton)
            overview.progressButton.setProgress(progress);
    }
}
