/*
 * Raises a QuizFragment's expandedCount on each group expansion, never past the adapter's group
 * count. Reaching that count leaves only collapse-all enabled, and anything lower enables both.
 * With 4 groups, counts 1 to 3 enable both buttons, and 4 enables collapse only.
 */
package com.tordenex.overview.tabs;

import android.widget.ExpandableListView;

class QuizGroupExpandListener implements ExpandableListView.OnGroupExpandListener {
    final QuizFragment owner;

    QuizGroupExpandListener(QuizFragment pOwner) {
        owner = pOwner;
    }

    @Override
    public void onGroupExpand(int pGroup) {
        int groupCount = owner.adapter.getGroupCount();
        if (owner.expandedCount < groupCount) {
            owner.expandedCount++;
            if (owner.expandedCount == groupCount) {
                owner.enableCollapseButton();
            } else {
                owner.enableBothButtons();
            }
        } else {
            owner.enableCollapseButton();
        }
    }
}
