/*
 * Connects checks in the group list to GroupFilterFragment. Each change edits selectedGroups,
 * stores it as the pending archived selection on filterState, and ticks or unticks the select-all
 * box.
 */
package com.tordenex.reader.feeds.Filter;

import android.app.Activity;

import com.tordenex.adapter.FeedsAnnotationFilterAdapter;

import java.util.ArrayList;

class GroupFilterAdapter extends FeedsAnnotationFilterAdapter{

    final GroupFilterFragment owner;

    GroupFilterAdapter(GroupFilterFragment f, Activity activity, ArrayList items, ArrayList selectedItems) {
        super(activity, items, selectedItems);
        owner = f;
    }

    @Override
    public void onItemChecked(String id) {
        // The id is a group id, matching what allSelected compares through getGroupId.
        owner.selectedGroups.add(id);
        owner.filterState.setArchived(owner.selectedGroups);
        // Ticks select-all only once every listed group is chosen, while onItemUnchecked unticks
        // it on any removal.
        if (owner.allSelected(owner.allGroups, owner.selectedGroups)) {
            owner.checkSelectAll();
        }
    }

    @Override
    public void onItemUnchecked(String id) {
        owner.selectedGroups.remove(id);
        owner.filterState.setArchived(owner.selectedGroups);
        if (owner.selectAllCheckBox.isChecked()) {
            owner.selectAllCheckBox.setChecked(false);
        }
    }
}
