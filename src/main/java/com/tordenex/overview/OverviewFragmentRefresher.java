/*
 * Runnable posted after a download reaches status 1. If the pager's current fragment is the
 * overview tab, it shows enrichments and hides that tab's status view; other tabs are left alone.
 */
package com.tordenex.overview;

import android.support.v4.app.Fragment;
import android.view.View;

import com.tordenex.overview.tabs.OverviewFragment;

class OverviewFragmentRefresher implements Runnable {

  final ActivityOverview overview;

  OverviewFragmentRefresher(ActivityOverview overview) {
    this.overview = overview;
  }

  @Override
  public void run() {
    Fragment fragment = this.overview.tabPagerAdapter.getCurrentFragment();
    if (fragment instanceof OverviewFragment) {
      ((OverviewFragment)fragment).showEnrichment();
      ((OverviewFragment)fragment).setStatusVisibility(View.GONE);
    }
  }
}
