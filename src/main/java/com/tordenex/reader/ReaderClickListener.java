/*
 * Sends reader taps to the activity's controller. The hyperlink back control calls onBackPressed
 * and the context menu image calls showNavigation; all other view ids are ignored.
 */
package com.tordenex.reader;

import android.view.View;

import vn.icp.ebook365.R;

class ReaderClickListener implements View.OnClickListener {
    final ReaderActivity activity;

    ReaderClickListener(ReaderActivity owner) {
        activity = owner;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.hyperlink_back:
                activity.controller.onBackPressed();
                break;

            case R.id.img_reader_context_menu:
                activity.controller.showNavigation();
                break;

            default:
                break;
        }
    }
}
