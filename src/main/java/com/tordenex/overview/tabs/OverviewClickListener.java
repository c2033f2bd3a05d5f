/*
 * Routes taps on the overview screen to the hosting activity. The read button calls onReadClicked
 * and the cancel label calls onCancelClicked; any other view id is ignored.
 */
package com.tordenex.overview.tabs;

import android.view.View;

import vn.icp.ebook365.R;

class OverviewClickListener implements View.OnClickListener {
    final OverviewFragment overview;

    OverviewClickListener(OverviewFragment owner) {
        overview = owner;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_read:
                overview.activity.onReadClicked();
                break;

            case R.id.txtCancel:
                overview.activity.onCancelClicked();
                break;
        }
    }
}
