/*
 * Carries a message and, when run, hands it to the hyperlink activity's loadData.
 */
package com.tordenex.reader.annotation;

class HyperLinkRunnable implements Runnable {

    final HyperLinkActivity activity;

    final String message;

    HyperLinkRunnable(HyperLinkActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        activity.loadData(message);
    }
}
