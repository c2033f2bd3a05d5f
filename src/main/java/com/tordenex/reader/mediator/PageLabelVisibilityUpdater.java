/*
 * Shows the page label when logged in or in offline mode, and hides it with GONE otherwise. Both
 * flags are read when the task runs.
 */
package com.tordenex.reader.mediator;

import android.view.View;

import com.tordenex.main.AppState;

class PageLabelVisibilityUpdater implements Runnable {

    final ReaderViewMediator screen;


    PageLabelVisibilityUpdater(final ReaderViewMediator screen) {
        this.screen = screen;
    }

    public void run() {
        if (AppState.loggedIn || AppState.offlineMode) {
            this.screen.pagesCountView.setVisibility(View.VISIBLE);
        } else {
            this.screen.pagesCountView.setVisibility(View.GONE);
        }
    }

}
