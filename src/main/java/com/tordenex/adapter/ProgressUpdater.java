/*
 * Runnable posted to the UI thread that sets a row's progress value, and drops the value when the
 * progress bar is not visible.
 */
package com.tordenex.adapter;

import android.view.View;

class ProgressUpdater implements Runnable {
  final EnrichmentView owner;
  final Integer progress;

  ProgressUpdater(EnrichmentView enrichmentView, Integer progress) {
    owner = enrichmentView;
    this.progress = progress;
  }

  @Override
  public void run() {
    if (owner.progressBar.getVisibility() == View.VISIBLE) {
      owner.progressBar.setProgress(progress);
    }
  }
}
