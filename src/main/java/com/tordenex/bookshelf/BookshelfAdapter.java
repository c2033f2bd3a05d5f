/*
 * Connects the shared BookAdapter callbacks to BookshelfFragment. A button click in a book cell
 * passes the view's tag to handleBookButton, some status changes close the open context menu, and
 * a selected tag is posted as a loadCoverImage event.
 */
package com.tordenex.bookshelf;

import android.content.Context;
import android.view.View;

import com.tordenex.adapter.BookAdapter;

import java.util.ArrayList;

class BookshelfAdapter extends BookAdapter {

    final BookshelfFragment fragment;

    /**
     * The last argument reaches BookAdapter as the membership type; createAdapter passes the
     * currently selected tab name here.
     */
    BookshelfAdapter(BookshelfFragment f, Context c, int layout, ArrayList i, String mt) {
        super(c, layout, i, mt);
        this.fragment = f;
    }

    @Override
    public void onItemClick(View view) {
        String tag = (String) view.getTag();
        fragment.handleBookButton(tag, view);
    }

    @Override
    public void onStatusChanged(Integer status) {
        // Only statuses 1, -1, 0 and 4 close the menu; any other value leaves an open menu in
        // place.
        if (status == 1 ||
            status == -1 ||
            status == 0 ||
            status == 4) {
            fragment.dismissContextMenu(status);
        }
    }

    @Override
    public void onTagSelected(String bookId) {
        fragment.postEvent("loadCoverImage", bookId);
    }

}
