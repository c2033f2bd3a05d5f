/*
 * Runnable that enables or disables the reader activity's back button using the flag fixed at
 * construction. The activity must be non-null when it runs.
 */
package com.tordenex.reader.mediator;

class ToggleRunnable implements Runnable {

    final boolean visible;
    final ReaderViewMediator screen;


    ToggleRunnable(final ReaderViewMediator screen, final boolean visible) {
        this.screen = screen;
        this.visible = visible;
    }

    public void run() {
        this.screen.readerActivity.setBackButtonEnabled(this.visible);
    }

}
