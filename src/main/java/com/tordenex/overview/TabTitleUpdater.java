/*
 * Runnable that enables or disables one tab and colors its title to match. The title view is
 * looked up by the caller and passed in, while the tab view is fetched by index at run time.
 */
package com.tordenex.overview;

import android.widget.TextView;

import vn.icp.ebook365.R;

class TabTitleUpdater implements Runnable {

  final ActivityOverview overview;
  final int tabIndex;
  final Boolean enabled;
  final TextView titleView;

  TabTitleUpdater(ActivityOverview overview, int tabIndex, Boolean enabled, TextView titleView) {
    this.overview = overview;
    this.tabIndex = tabIndex;
    this.enabled = enabled;
    this.titleView = titleView;
  }

  @Override
  public void run() {
    // A disabled tab view also stops taking touches, so the color and the clickability stay in
    // step.
    this.overview.tabHost.getTabWidget().getChildTabViewAt(this.tabIndex).setEnabled(this.enabled);
    if (enabled) {
      this.titleView.setTextColor(this.overview.getResources().getColor(R.color.overviewTitleColor));
    } else {
      this.titleView.setTextColor(this.overview.getResources().getColor(R.color.tabbing_disable));
    }
  }
}
