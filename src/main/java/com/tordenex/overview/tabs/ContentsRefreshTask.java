/*
 * On the UI thread, marks the book active, rebinds the copied entries and expands every non-empty
 * group.
 */
package com.tordenex.overview.tabs;

class ContentsRefreshTask implements Runnable {
    final ContentsFragment owner;

    ContentsRefreshTask(ContentsFragment _owner) {
        owner = _owner;
    }

    public void run() {
        owner.noBookStatus = true;
        owner.setTocItems(owner.tocItems);
        owner.expandAllGroups();
    }
}
