/*
 * Refreshes the reader's page indicator for a new page index and is meant to run on the UI thread.
 * Index -1 resets everything: a dash label, the seek bar at 0 and an empty title. Any other index
 * navigates to the page and moves the seek bar. The label then comes from the spine entry's
 * pageNum when logged in, or is a one-based position over the total otherwise.
 */
package com.tordenex.reader.mediator;

import com.tordenex.main.AppState;

import org.json.JSONException;
import org.json.JSONObject;

class PageChangeUpdater implements Runnable {

    final Integer pageIndex;
    final ReaderViewMediator screen;


    PageChangeUpdater(final ReaderViewMediator screen, final Integer pageIndex) {
        this.screen = screen;
        this.pageIndex = pageIndex;
    }

    public void run() {
        // While the seek bar is null, nothing is updated, including the label.
        if (this.screen.pageSeekBar != null) {
            String pagesCountViewText = "";

            if (this.pageIndex.intValue() == -1) {

                pagesCountViewText = "-";
                this.screen.pageSeekBar.setCurrentPage(0);
                this.screen.readerActivity.setTitleText("");

            } else {

                String pageProgress = Integer.toString(this.pageIndex.intValue());

                this.screen.navigateToPage(pageProgress, true);

                this.screen.pageSeekBar.setCurrentPage(this.pageIndex.intValue());
                if (AppState.loggedIn) {
                    try {
                        JSONObject pageInfo = this.screen.spineItems.getJSONObject(this.pageIndex
                                .intValue());
                        if (pageInfo != null) {
                            pagesCountViewText = pageInfo.getString("pageNum");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {

                    // For example, index 4 with pageCount 20 shows "5/20".
                    pagesCountViewText = Integer.toString(this.pageIndex.intValue() + 1) + "/"
                            + Integer.toString(this.screen.pageCount);
                }

            }
            this.screen.pagesCountView.setText(pagesCountViewText);
        }

    }
}
