/*
 * Turns off the refresh spinner on each swipe layout that is still refreshing. stopRefreshDelayed
 * runs it after two seconds. Null layouts, as before initViews has run, are skipped.
 */
package com.tordenex.bookshelf;

class StopRefreshTask implements java.lang.Runnable {

    final BookshelfFragment fragment;

    StopRefreshTask(BookshelfFragment f) {
        this.fragment = f;
    }

    @Override
    public void run () {

        if (fragment.gridRefreshLayout != null && fragment.gridRefreshLayout.isRefreshing()) {
            fragment.gridRefreshLayout.setRefreshing(false);
        }

        if (fragment.listRefreshLayout != null && fragment.listRefreshLayout.isRefreshing()) {
            fragment.listRefreshLayout.setRefreshing(false);
        }
    }

}
