/*
 * Toggles one group from its arrow. If the group was expanded when the row was bound it collapses,
 * otherwise it expands with animation. The parent must be an ExpandableListView, or onClick throws
 * ClassCastException.
 */
package com.tordenex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

class GroupArrowClickListener implements View.OnClickListener {
    // final fields to capture outer instance & parameters
    final ExpandableContentAdapter adapter;
    final boolean isExpanded;
    final ViewGroup parent;
    final int groupPosition;

    GroupArrowClickListener(
            ExpandableContentAdapter adapter,
            boolean isExpanded,
            ViewGroup parent,
            int groupPosition) {
        this.adapter       = adapter;
        this.isExpanded    = isExpanded;
        this.parent        = parent;
        this.groupPosition = groupPosition;
    }

    @Override
    public void onClick(View v) {
        // Uses the state captured at bind time, so it relies on the row having been rebound since
        // the last toggle.
        if (isExpanded) {
            ((ExpandableListView) parent).collapseGroup(groupPosition);
        } else {
            ((ExpandableListView) parent).expandGroup(groupPosition, true);
        }
    }
}
