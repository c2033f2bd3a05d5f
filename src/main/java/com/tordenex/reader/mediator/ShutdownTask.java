/*
 * Finishes the reader activity when run. If the activity is already null the task does nothing, so
 * it is harmless after teardown.
 */
package com.tordenex.reader.mediator;

class ShutdownTask implements Runnable {

    final ReaderViewMediator screen;


    ShutdownTask(final ReaderViewMediator screen) {
        this.screen = screen;
    }

    public void run() {

        if (this.screen.readerActivity != null) {
            this.screen.readerActivity.finish();
        }
    }

}
