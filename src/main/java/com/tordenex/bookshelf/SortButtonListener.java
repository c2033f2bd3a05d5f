/*
 * Tapping the sort button only asks the activity to reload its books.
 */
package com.tordenex.bookshelf;

import android.view.View;

class SortButtonListener implements View.OnClickListener {

    final BookshelfFragment fragment;

    SortButtonListener(BookshelfFragment f) {
        this.fragment = f;
    }

    @Override
    public void onClick(View view) {
        fragment.activity.reloadBooks();
    }

}
