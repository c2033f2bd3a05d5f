/*
 * Runnable that sets the download ProgressButton's value. ActivityOverview posts it with
 * runOnUiThread so the view changes on the UI thread.
 */
package com.tordenex.overview;

class ProgressUpdater implements Runnable {

  final ActivityOverview overview;
  final Integer progress;

  ProgressUpdater(ActivityOverview overview, Integer progress) {
    this.overview = overview;
    this.progress = progress;
  }

  @Override
  public void run() {
    this.overview.downloadProgress.setProgress(this.progress);
  }
}
