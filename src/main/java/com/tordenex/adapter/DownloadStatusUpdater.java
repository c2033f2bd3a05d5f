/*
 * Runnable that EnrichmentView posts to the UI thread. It sets the download icon image and applies
 * the requested visibilities to the progress layout, its bar and the download icon.
 */
package com.tordenex.adapter;

class DownloadStatusUpdater implements Runnable {
  final EnrichmentView owner;
  final int iconRes;
  final Integer progressVisibility;
  final Integer iconVisibility;

  DownloadStatusUpdater(EnrichmentView view, int icon, Integer progress, Integer download) {
    owner = view;
    iconRes = icon;
    progressVisibility = progress;
    iconVisibility = download;
  }

  @Override
  public void run() {
    owner.downloadIcon.setImageResource(iconRes);
    Integer pv = owner.progressLayout.getVisibility();
    Integer dv = owner.downloadIcon.getVisibility();
    // A visibility is written only when it differs from the current one, and the progress bar
    // always follows the progress layout.
    if (pv != progressVisibility) {
      owner.progressLayout.setVisibility(progressVisibility);
      owner.progressBar.setVisibility(progressVisibility);
    }
    if (dv != iconVisibility) {
      owner.downloadIcon.setVisibility(iconVisibility);
    }
}}
