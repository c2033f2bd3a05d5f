package com.tordenex.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.ArrayList;
import java.util.HashMap;

import vn.icp.ebook365.R;

/**
 * The Class TabPagerAdapter.
 */
public class TabPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener
{

    /** The application context. */
    private static Context appContext = null;

    /** The view pager. */
    private final ViewPager viewPager;

    /** The fragments. */
    private HashMap fragments;

    /** The tab host. */
    private final TabHost tabHost;

    /** The tabs. */
    private final ArrayList tabs = new ArrayList();

    private Fragment currentFragment;

    /**
     * Instantiates a new tab pager adapter.
     *
     * @param activity
     *            the activity
     * @param tabHost
     *            the tab host
     * @param viewPagerValue
     *            the view pager value
     */
    public TabPagerAdapter(FragmentActivity activity, TabHost tabHost, ViewPager viewPagerValue)
    {
        super(activity.f());
        // The context is static, shared by every instance and by applyTabBackground. The most
        // recently constructed adapter's application context replaces any earlier one.
        TabPagerAdapter.appContext = activity.getApplicationContext();
        this.tabHost = tabHost;
        this.viewPager = viewPagerValue;
        // Tab changes call back onTabChanged here, and page events call back the
        // ViewPager.OnPageChangeListener methods on this same object.
        this.tabHost.setOnTabChangedListener(this);
        this.viewPager.setAdapter(this);
        this.viewPager.setOnPageChangeListener(this);
        this.fragments = new HashMap();
    }

    /**
     * Apply tab background.
     * 
     * @param tabhost
     *            the tabhost
     */
    public static void applyTabBackground(TabHost tabhost)
    {
        // Sets one colour on the whole widget, once per child. A constructor call must come first,
        // since appContext is static.
        for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++)
        {
            tabhost.getTabWidget().setBackgroundColor(
                    appContext.getResources().getColor(R.color.background_color));

        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.FragmentPagerAdapter#getItem(int)
     */
    @Override
    public Fragment getItem(int position)
    {
        TabInfo tabInfo = (TabInfo) this.tabs.get(position);
        // Builds a new fragment from the tab's class name and args on every call. It is recorded
        // by position only while the map still exists.
        Fragment fragment = Fragment.a(appContext, tabInfo.fragmentClass.getName(),
                tabInfo.args);
        if (this.fragments != null)
        {
            this.fragments.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // A fragment the manager kept (re-attached, or restored after a restart) is recorded too.
        Object fragment = super.instantiateItem(container, position);
        this.fragments.put(position, fragment);
        return fragment;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrolled(int, float, int)
     */
    public void onPageScrolled(int arg0, float arg1, int arg2)
    {
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.FragmentPagerAdapter#destroyItem(android.view.ViewGroup, int, java.lang.Object)
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // Forgets the destroyed page's fragment; getItem(int) records it again when it is rebuilt.
        this.fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Adds the tab.
     *
     * @param tabSpec
     *            the tab spec
     * @param clss
     *            the clss
     * @param args
     *            the args
     */
    public void addTab(TabHost.TabSpec tabSpec, Class clss, Bundle args)
    {
        // Tab content comes from TabFactory, and pages come from tabs. Adding to both lists
        // together keeps tab index and page index equal.
        tabSpec.setContent(new TabFactory(this.tabHost.getContext()));
        String tag = tabSpec.getTag();
        TabInfo tabInfo = new TabInfo(tag, clss, args);
        this.tabs.add(tabInfo);
        this.tabHost.addTab(tabSpec);
        notifyDataSetChanged();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageSelected(int)
     */
    public void onPageSelected(int position)
    {
        // Block focus on the tab widget's children while switching the
        // current tab, then restore the previous focusability.
        TabWidget widget = this.tabHost.getTabWidget();
        int oldFocusability = widget.getDescendantFocusability();
        widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        this.tabHost.setCurrentTab(position);
        widget.setDescendantFocusability(oldFocusability);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.FragmentPagerAdapter#getCount()
     */
    @Override
    public int getCount()
    {
        // The page count is the number of added tabs.
        return this.tabs.size();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.FragmentPagerAdapter#setPrimaryItem(android.view.ViewGroup, int, java.lang.Object)
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object)
    {
        // Remembers the last object passed here as the current fragment. object must be a
        // Fragment.
        if (getCurrentFragment() != object)
        {
            currentFragment = (Fragment) object;
        }
        super.setPrimaryItem(container, position, object);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrollStateChanged(int)
     */
    public void onPageScrollStateChanged(int state)
    {
        // Only logs the state.
        Log.d("JSLogs", "state:" + state);
    }

    public Fragment getCurrentFragment()
    {
        return currentFragment;
    }

    /**
     * Gets the fragment at.
     * 
     * @param position
     *            the position
     * @return the fragment at
     */
    public Fragment getFragmentAt(int position)
    {
        // Null when the map was discarded, when it is empty, or when it has no entry for this
        // position.
        return (this.fragments == null || this.fragments.isEmpty()) ? null
                : (Fragment) this.fragments.get(position);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.widget.TabHost.OnTabChangeListener#onTabChanged(java.lang.String)
     */
    public void onTabChanged(String arg0)
    {
        int currentTab = this.tabHost.getCurrentTab();
        // Keeps the pager on the tab host's index, then recolours the tab widget.
        this.viewPager.setCurrentItem(currentTab, false);
        applyTabBackground(this.tabHost);
    }
}
