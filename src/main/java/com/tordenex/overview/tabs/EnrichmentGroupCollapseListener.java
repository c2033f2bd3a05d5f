/*
 * Lowers the enrichment fragment's expanded-group count on each collapse and sets the buttons:
 * collapsed at zero, neutral while other groups are still open.
 */
package com.tordenex.overview.tabs;

import android.widget.ExpandableListView;

class EnrichmentGroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {

    final EnrichmentFragment owner;

    EnrichmentGroupCollapseListener(EnrichmentFragment _owner) {
        owner = _owner;
    }

    public void onGroupCollapse(int groupPosition) {
        if (owner.expandedCount > 0) {
            --owner.expandedCount;
            if (owner.expandedCount == 0) {
                owner.updateButtonsCollapsed();
            }
            else {
                owner.updateButtonsNeutral();
            }
        }
        else {
            // The count is already zero, so it stays there and the buttons show collapsed.
            owner.updateButtonsCollapsed();
        }

    }
}
