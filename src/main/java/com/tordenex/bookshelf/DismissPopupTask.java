/*
 * Closes the fragment's open context menu when run and does nothing when no menu is open;
 * dismissContextMenu posts it to the UI thread.
 */
package com.tordenex.bookshelf;

class DismissPopupTask implements java.lang.Runnable {

    final BookshelfFragment fragment;

    DismissPopupTask(BookshelfFragment f) {
        this.fragment = f;
    }

    @Override
    public void run() {
        if (fragment.contextPopup != null) {
            fragment.contextPopup.dismiss();
        }
    }

}
