/*
 * Sets the page label on the UI thread. When not logged in, the total is appended, so text "5"
 * with pageCount 20 shows "5/20"; otherwise the text is shown unchanged.
 */
package com.tordenex.reader.mediator;

import com.tordenex.main.AppState;

class PageLabelUpdater implements Runnable {

    final String text;
    final ReaderViewMediator screen;


    PageLabelUpdater(final ReaderViewMediator screen, final String text) {
        this.text = text;
        this.screen = screen;
    }

    public void run() {
        String textStr = text;

        if (!AppState.loggedIn)
            textStr = textStr + "/"
                    + Integer.toString(this.screen.pageCount);

        this.screen.pagesCountView.setText(textStr);
    }

}
