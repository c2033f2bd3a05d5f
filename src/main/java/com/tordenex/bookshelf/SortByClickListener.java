/*
 * Maps the cancel and apply button ids to SortByView.finish and SortByView.applySelection. Clicks
 * from views with any other id fall through without effect, so one instance can serve both
 * buttons.
 */
package com.tordenex.bookshelf;

import android.view.View;

import vn.icp.ebook365.R;

class SortByClickListener implements View.OnClickListener {
    final SortByView sortByView;

    SortByClickListener(SortByView sortView) {
        this.sortByView = sortView;
    }

    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_cancel:

                sortByView.finish();
                break;
            case R.id.btn_apply:

                sortByView.applySelection();
                break;
            default:
                break;
        }
    }
}
