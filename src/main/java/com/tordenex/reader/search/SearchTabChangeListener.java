/*
 * Extends the tab pager adapter so that switching tabs also records the new tab id in
 * activity.currentTab and, when the search field holds text, reruns the search in that tab.
 */
package com.tordenex.reader.search;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import com.tordenex.adapter.TabPagerAdapter;

class SearchTabChangeListener extends TabPagerAdapter
{
	final SearchActivity activity;
	SearchTabChangeListener(SearchActivity activity,FragmentActivity fragmentActivity, TabHost tabHost, ViewPager viewPager)
	{
		super(fragmentActivity,tabHost,viewPager);
		this.activity = activity;
	}

	@Override
	public void onTabChanged(String tabId)
	{
		super.onTabChanged(tabId);
		// currentTab is set before searchInCurrentTab runs, so SearchResultRunnable matches the
		// new results against the new tab.
		activity.currentTab=tabId;
		if(activity.isSearchKeyEmpty()==false)
		activity.searchInCurrentTab();
	}
}
