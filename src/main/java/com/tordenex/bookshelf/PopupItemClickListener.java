/*
 * Handles a tap on a context menu row. It closes the menu, takes the book id from the list view's
 * tag and the action key from the row's tag, then posts showOverview for the overview key or hands
 * any other key to handleAction.
 */
package com.tordenex.bookshelf;

import android.view.View;
import android.widget.AdapterView;

class PopupItemClickListener implements AdapterView.OnItemClickListener {

    final BookshelfFragment fragment;

    PopupItemClickListener(BookshelfFragment f) {
        this.fragment = f;
    }

    @Override
    public void onItemClick(AdapterView adapter,
                            View view,
                            int position,
                            long id) {

        if (fragment.contextPopup != null) {
            fragment.contextPopup.dismiss();
            fragment.contextPopup = null;
        }

        View parent = (View) view.getParent();
        // The row's parent is the list view that createContextMenu tagged "bookshelfContextMenu_"
        // plus the id, so the second "_" piece is the book id.
        String[] parentSplit = ((String) parent.getTag()).split("_");
        String bookId = parentSplit[1];

        String selectedAction = (String) view.getTag();

        if (selectedAction.equals("overview")) {
            fragment.postEvent("showOverview", bookId);
        } else {
            fragment.handleAction(selectedAction, bookId);
        }
    }
}
