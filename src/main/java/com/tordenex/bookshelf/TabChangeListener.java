/*
 * Extends the pager adapter's tab-change handling to keep BookshelfActivity in step. After the
 * base class acts, it stores the new tab id, moves the selection strip to the TabHost's current
 * position and refreshes the UI.
 */
package com.tordenex.bookshelf;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import com.tordenex.adapter.TabPagerAdapter;

class TabChangeListener extends TabPagerAdapter
{
    final BookshelfActivity activity;

    TabChangeListener(BookshelfActivity bookshelfActivity, FragmentActivity fragmentActivity, TabHost tabHost, ViewPager viewPager)
    {
        super(fragmentActivity,tabHost,viewPager);
        this.activity = bookshelfActivity;
    }

    @Override
    public void onTabChanged(String tabId)
    {
        super.onTabChanged(tabId);
        // Stored before refreshUi, so later work that reads currentTab, such as ListRefreshTask
        // and ListReloadTask, sees the new tab id.
        activity.currentTab = tabId;
        int position = activity.tabHost.getCurrentTab();
        activity.viewHelper.updateTabStrip(position);
        activity.refreshUi();
    }
}
