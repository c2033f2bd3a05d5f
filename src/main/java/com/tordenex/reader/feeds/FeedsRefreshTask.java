/*
 * A Runnable that FeedsActivity.refreshFeeds posts to the UI thread. It tells the current tab
 * fragment that the bookshelf changed, and does nothing when there is no current fragment.
 */
package com.tordenex.reader.feeds;

import com.tordenex.reader.feeds.presenter.FeedsListener;

class FeedsRefreshTask implements Runnable {

    final FeedsActivity activity;

    FeedsRefreshTask(FeedsActivity feedsActivity) {
        activity = feedsActivity;
    }

    @Override
    public void run() {
        FeedsListener list = (FeedsListener) activity.tabAdapter.getCurrentFragment();

        if (list != null) {
            list.onBookshelfUpdated();
        }
    }
}
