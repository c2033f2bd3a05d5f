/*
 * Routes clicks by view id to the activity. The cross image finishes it, the read button calls
 * onReadClicked, the cancel text calls onCancelClicked, and other ids are ignored.
 */
package com.tordenex.overview;

import android.view.View;

import vn.icp.ebook365.R;

class OverviewClickListener implements View.OnClickListener {

  final ActivityOverview activity;

  OverviewClickListener(ActivityOverview activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.img_btn_cross:
        this.activity.finish();
        break;
      case R.id.btn_read:
        this.activity.onReadClicked();
        break;
      case R.id.txtCancel:
        this.activity.onCancelClicked();
        break;
      default:
        break;
    }
  }
}
