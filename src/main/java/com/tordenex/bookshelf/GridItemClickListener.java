/*
 * Handles a tap on a book cell in either the list or the grid, reading the book id from the cell's
 * tag. A book with download status 1 opens in the reader at its last saved position; any other
 * status posts showOverview for that id.
 */
package com.tordenex.bookshelf;

import android.view.View;
import android.widget.AdapterView;

class GridItemClickListener implements android.widget.AdapterView.OnItemClickListener {

    final BookshelfFragment fragment;

    GridItemClickListener(BookshelfFragment f) {
        this.fragment = f;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        String selected = (String) view.getTag();
        Integer currentStatus = fragment.findBookById(selected).getDownloadStatus();

        if (currentStatus == 1) {
            fragment.openBookAtPosition(selected);
        } else {
            fragment.postEvent("showOverview", selected);
        }
    }

}
