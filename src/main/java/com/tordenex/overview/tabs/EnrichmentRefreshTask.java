/*
 * On the UI thread, rebuilds the enrichment list from the book's data and expands every non-empty
 * group.
 */
package com.tordenex.overview.tabs;

class EnrichmentRefreshTask implements Runnable {
    final EnrichmentFragment owner;

    EnrichmentRefreshTask(EnrichmentFragment _owner) {
        owner = _owner;
    }

    public void run() {
        owner.refreshAll();
        owner.expandAllGroups();
    }
}
