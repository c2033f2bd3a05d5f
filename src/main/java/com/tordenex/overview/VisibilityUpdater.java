/*
 * Runnable that gives the progress bar layout and the background view the same visibility, so both
 * change together on the UI thread.
 */
package com.tordenex.overview;

class VisibilityUpdater implements Runnable {

  final ActivityOverview overview;
  final Integer visibility;

  VisibilityUpdater(ActivityOverview overview, Integer visibility) {
    this.overview = overview;
    this.visibility = visibility;
  }

  @Override
  public void run() {
    overview.progressBarLayout.setVisibility(visibility);
    overview.backgroundView.setVisibility(visibility);
  }
}
