/*
 * Applies a new visibility to the fragment's progress layout on the UI thread, skipping the change
 * when it equals the visibility captured when the runnable was built.
 */
package com.tordenex.overview.tabs;

class VisibilityRunnable implements Runnable {
    final OverviewFragment overview;
    final Integer oldVisibility;
    final Integer newVisibility;

    VisibilityRunnable(OverviewFragment owner,
                       Integer oldState,
                       Integer newState) {
        overview = owner;
        oldVisibility = oldState;
        newVisibility = newState;
    }

    @Override
    public void run() {
        // This compares boxed Integer references. The visibility constants 0, 4 and 8 come from
        // the Integer cache, so the check matches value equality.
        if (oldVisibility != newVisibility)
            overview.progressLayout.setVisibility(newVisibility);
    }
}
