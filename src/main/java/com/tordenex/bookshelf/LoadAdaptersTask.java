/*
 * Builds fresh list and grid adapters over the given books and then shows only the view for the
 * current shelf type. It touches views, so refreshAdapters runs it on the UI thread.
 */
package com.tordenex.bookshelf;

import android.view.View;

import com.tordenex.util.AppConstants;

import java.util.ArrayList;

import vn.icp.ebook365.R;

class LoadAdaptersTask implements java.lang.Runnable {

    final BookshelfFragment fragment;
    final ArrayList books;

    LoadAdaptersTask(BookshelfFragment f, ArrayList b) {
        this.fragment = f;
        this.books = b;
    }

    @Override
    public void run () {

        // Both adapters are built on every run, even the hidden one. setShelfAndBooks and
        // updateBooks can then switch modes and call setItems without finding a null adapter.
        fragment.listAdapter = fragment.createAdapter(R.layout.adapter_bookshelf, fragment.listLibraryView, this.books);
        fragment.gridAdapter = fragment.createAdapter(R.layout.adapter_grid_bookshelf, fragment.gridLibraryView, this.books);

        // The mode is read from the activity here, not from the fragment's stored shelfType.
        if (fragment.getShelfType().equals(AppConstants.viewGridName)) {
            fragment.listLibraryView.setVisibility(View.GONE);
            fragment.gridLibraryView.setVisibility(View.VISIBLE);
            fragment.gridRefreshLayout.setVisibility(View.VISIBLE);
            fragment.listRefreshLayout.setVisibility(View.GONE);

        } else {
            fragment.gridLibraryView.setVisibility(View.GONE);
            fragment.listLibraryView.setVisibility(View.VISIBLE);
            fragment.gridRefreshLayout.setVisibility(View.GONE);
            fragment.listRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

}
