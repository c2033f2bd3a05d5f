/*
 * Runnable posted by FeedsFilterActivity.setTabEnabled to enable or disable one tab and recolour
 * its title: the overview title colour when enabled, the disabled tab colour otherwise.
 */
package com.tordenex.reader.feeds.Filter;

import android.widget.TextView;

import vn.icp.ebook365.R;

class TabTitleUpdater implements Runnable{

    final FeedsFilterActivity activity;
    final int position;
    final Boolean enabled;
    final TextView titleView;

    TabTitleUpdater(FeedsFilterActivity activity, int tabIndex, Boolean enabled, TextView tv) {
        this.activity = activity;
        position = tabIndex;
        this.enabled = enabled;
        titleView = tv;
    }

    @Override
    public void run() {
        // enabled is a Boolean that is unboxed here and in the if below, so callers must pass a
        // non-null value.
        activity.tabHost.getTabWidget().getChildTabViewAt(position).setEnabled(enabled);
        if (enabled)
            titleView.setTextColor(activity.getResources().getColor(R.color.overviewTitleColor));
        else
            titleView.setTextColor(activity.getResources().getColor(R.color.tabbing_disable));
    }
}
