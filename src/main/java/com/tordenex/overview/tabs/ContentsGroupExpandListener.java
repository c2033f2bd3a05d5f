/*
 * Raises the expanded-group count, capped at the adapter's non-empty group count, and sets the
 * buttons: expanded at the cap, neutral below it. It also marks the expanded group as selected.
 */
package com.tordenex.overview.tabs;

import android.widget.ExpandableListView;

class ContentsGroupExpandListener implements ExpandableListView.OnGroupExpandListener {

    final ContentsFragment owner;
    ContentsGroupExpandListener(ContentsFragment _owner) {
        owner = _owner;
    }

    public void onGroupExpand(int groupPosition) {
        int groupCount = owner.adapter.getNonEmptyGroupCount();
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
            // The count is already at the cap, so it is left as is.
            owner.updateButtonsExpanded();
        }

        owner.selectedGroup = groupPosition;
    }
}
