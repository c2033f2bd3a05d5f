/*
 * Opens a chapter when its header is tapped and stores it as the selected group; returning true
 * consumes the click, so the header never toggles expansion.
 */
package com.tordenex.overview.tabs;

import android.view.View;
import android.widget.ExpandableListView;

class ContentsGroupClickListener implements ExpandableListView.OnGroupClickListener {
    final ContentsFragment owner;

    ContentsGroupClickListener(ContentsFragment _owner) {
        owner = _owner;
    }

    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        owner.selectedGroup = groupPosition;
        owner.sendSelection(0, true);
        return true;
    }
}
