/*
 * Keeps FeedsActivity in step with the selected tab. It forwards the change to the adapter,
 * records the id, and shows the expand/collapse bar only on the contents tab when that fragment
 * has groups.
 */
package com.tordenex.reader.feeds;

import android.view.View;
import android.widget.TabHost;

import com.tordenex.reader.feeds.annotations.FeedsContentsFragment;

class TabChangeListener implements TabHost.OnTabChangeListener {

    final FeedsActivity activity;

    TabChangeListener(FeedsActivity feedsActivity) {

        activity = feedsActivity;
    }

    @Override
    public void onTabChanged(String tabId) {
        activity.tabAdapter.onTabChanged(tabId);
        // Must be set before expandVisibility, which reads currentTab to decide.
        activity.currentTab = tabId;

        if (tabId.equals("time")) {
            activity.expandVisibility(View.GONE);

        } else {
            // Listeners are attached again on every switch to the contents tab.
            activity.updateExpandCollapseListeners();
            FeedsContentsFragment frag = activity.getFeedAdapter();
            if (frag.hasGroups()) {
                activity.expandVisibility(View.VISIBLE);
            } else {
                activity.expandVisibility(View.GONE);
            }
        }

    }
}
