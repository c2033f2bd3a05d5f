/*
 * Opens a tapped sub-topic: stores its chapter as the fragment's selected group, then asks the
 * fragment to open the topic at that position.
 */
package com.tordenex.overview.tabs;

import android.view.View;
import android.widget.ExpandableListView;

class ContentsChildClickListener implements ExpandableListView.OnChildClickListener {

    final ContentsFragment owner;

    ContentsChildClickListener(ContentsFragment _owner) {
        owner = _owner;
    }

    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        owner.selectedGroup = groupPosition;
        owner.sendSelection(childPosition, false);
        // Returning false leaves the click unconsumed by this listener.
        return false;
    }
}
