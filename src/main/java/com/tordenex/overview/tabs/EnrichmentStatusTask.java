/*
 * Writes the status line as HTML: the downloaded label, then the downloaded and total sizes in
 * bold, joined by "of".
 */
package com.tordenex.overview.tabs;

import android.text.Html;

class EnrichmentStatusTask implements Runnable {
    final EnrichmentFragment owner;

    EnrichmentStatusTask(EnrichmentFragment _owner) {
        owner = _owner;
    }

    public void run() {
        String text = owner.downloadedLabel + "<b> " + owner.countText + " </b> of " + "<b> " + owner.totalText
                + "</b>";
        owner.statusView.setText(Html.fromHtml(text));
    }
}
