/*
 * Clears the fragment's menu references when the popup closes; showMoreMenu opens a new menu only
 * once contextPopup is null again.
 */
package com.tordenex.bookshelf;

import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {

    final BookshelfFragment fragment;

    PopupDismissListener(BookshelfFragment f) {
        this.fragment = f;
    }

    @Override
    public void onDismiss () {
        fragment.contextPopup = null;
        fragment.contextListView = null;
    }

}
