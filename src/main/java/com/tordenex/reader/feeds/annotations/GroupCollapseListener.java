/*
 * Decrements the fragment's expanded-group count each time a group collapses, and shows either the
 * all-collapsed or the mixed toggle state.
 */
package com.tordenex.reader.feeds.annotations;

import android.widget.ExpandableListView;

class GroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {
    final FeedsContentsFragment fragment;

    GroupCollapseListener(FeedsContentsFragment fragment) {
        this.fragment = fragment;
    }

        @Override
        public void onGroupCollapse(int groupPosition) {
            if (fragment.expandedGroupCount > 0) {
                fragment.expandedGroupCount--;
                if (fragment.expandedGroupCount == 0) {
                    fragment.updateToggleAllCollapsed();
                } else {
                    fragment.updateToggleMixed();
                }
            } else {
                fragment.updateToggleAllCollapsed();
            }
        }
    }
