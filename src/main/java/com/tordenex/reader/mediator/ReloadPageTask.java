/*
 * Runnable that re-applies the mediator's initial settings each time it runs.
 */
package com.tordenex.reader.mediator;

class ReloadPageTask implements Runnable {

    final ReaderViewMediator screen;


    ReloadPageTask(final ReaderViewMediator screen) {
        this.screen = screen;
    }

    public void run() {
        this.screen.applyInitialSettings();

    }

}
