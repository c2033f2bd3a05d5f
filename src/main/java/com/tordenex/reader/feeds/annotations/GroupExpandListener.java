/*
 * Counts group expansions against the adapter's group count and sets the toggles to match. For
 * example, with 3 groups the first two expansions show the mixed state and the third shows all
 * expanded.
 */
package com.tordenex.reader.feeds.annotations;

import android.widget.ExpandableListView;

class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {
    final FeedsContentsFragment fragment;

    GroupExpandListener(FeedsContentsFragment fragment) {
        this.fragment = fragment;
    }

        @Override
        public void onGroupExpand(int groupPosition) {
            int total = fragment.adapter.getGroupCount();
            if (fragment.expandedGroupCount < total) {
                fragment.expandedGroupCount++;
                if (fragment.expandedGroupCount == total) {
                    fragment.updateToggleAllExpanded();
                } else {
                    fragment.updateToggleMixed();
                }
            } else {
                fragment.updateToggleAllExpanded();
            }
        }
    }
