/*
 * A pull-to-refresh on the list view asks the activity to reload membership; GridRefreshListener
 * does the same for the grid view.
 */
package com.tordenex.bookshelf;

import android.support.v4.widget.SwipeRefreshLayout;

class ListRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    final BookshelfFragment fragment;

    ListRefreshListener(BookshelfFragment f) {
        this.fragment = f;
    }

    @Override
    public void onRefresh() {
        fragment.activity.reloadMembership();
    }

}
