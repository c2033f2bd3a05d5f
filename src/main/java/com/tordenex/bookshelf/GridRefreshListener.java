/*
 * A pull-to-refresh on the grid view asks the activity to reload membership; ListRefreshListener
 * does the same for the list view.
 */
package com.tordenex.bookshelf;

import android.support.v4.widget.SwipeRefreshLayout;

class GridRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    final BookshelfFragment fragment;

    GridRefreshListener(BookshelfFragment f) {
        this.fragment = f;
    }

    @Override
    public void onRefresh() {
        fragment.activity.reloadMembership();
    }

}
