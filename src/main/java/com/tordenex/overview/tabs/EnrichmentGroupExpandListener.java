/*
 * Raises the expanded-group count, capped at the adapter's full group count including empty
 * groups. The buttons show expanded at the cap and neutral below it; selection is not tracked
 * here.
 */
package com.tordenex.overview.tabs;

import android.widget.ExpandableListView;

class EnrichmentGroupExpandListener implements ExpandableListView.OnGroupExpandListener {

    final EnrichmentFragment owner;
    EnrichmentGroupExpandListener(EnrichmentFragment _owner) {
        owner = _owner;
    }

    public void onGroupExpand(int groupPosition) {
        int groupCount = owner.adapter.getGroupCount();
        if (owner.expandedCount < groupCount) {
            ++owner.expandedCount;
            if (owner.expandedCount == groupCount) {
                owner.updateButtonsExpanded();
            }
            else {
                owner.updateButtonsNeutral();
            }
        }
        else {
            // The count is already at the cap, so it is left unchanged.
            owner.updateButtonsExpanded();
        }
    }
}
