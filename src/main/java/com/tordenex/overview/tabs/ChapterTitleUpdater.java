/*
 * Sets an OverviewFragment's readButton text to the string fixed at construction whenever the
 * Runnable is run.
 */
package com.tordenex.overview.tabs;

class ChapterTitleUpdater implements Runnable {
    final OverviewFragment owner;
    final String text;

    ChapterTitleUpdater(OverviewFragment pOwner, String pText) {
        owner = pOwner;
        text = pText;
    }

    @Override
    public void run() {
        owner.readButton.setText(text);
    }
}
