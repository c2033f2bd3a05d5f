/*
 * Keeps a BookmarksFragment's expandedCount in step as groups collapse and picks the button state:
 * when the count falls to 0, or was already 0, only expand-all stays enabled; otherwise both are
 * enabled.
 */
package com.tordenex.overview.tabs;

import android.widget.ExpandableListView;

class BookmarkGroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {
    final BookmarksFragment owner;

    BookmarkGroupCollapseListener(BookmarksFragment pOwner) {
        owner = pOwner;
    }

    @Override
    public void onGroupCollapse(int pGroup) {
        if (owner.expandedCount > 0) {
            owner.expandedCount--;
            if (owner.expandedCount == 0) {
                owner.enableExpandButton();
            } else {
                owner.enableBothButtons();
            }
        } else {
            owner.enableExpandButton();
        }
    }
}
