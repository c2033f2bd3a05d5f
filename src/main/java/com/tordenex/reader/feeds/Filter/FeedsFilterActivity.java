/*
 * Hosts the feeds filter as a popup with tabs for chapters/topics, annotations and, when
 * AppState.endpoint equals "2", groups, each a fragment in a non-swipeable pager. onCreate sizes
 * the window, fetches the FeedsViewContract mediator and its FeedsModel, binds views and decides
 * showGroups, and only then builds the tabs, because buildTabNames reads showGroups and each tab
 * gets filterState in its arguments. Fragments pull their lists back through getChapters,
 * getAnnotations and getGroups, all served by the mediator. Back or cancel drops the pending
 * trashed, shared and archived lists; apply is handled by FeedsFilterClickListener.
 */
package com.tordenex.reader.feeds.Filter;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.taldatra.customviews.NonSwipeableViewPager;
import com.tordenex.adapter.TabPagerAdapter;
import com.tordenex.main.AppState;
import com.tordenex.main.BaseActivity;
import com.tordenex.main.MediatorHost;
import com.tordenex.main.facade.AppFacade;
import com.tordenex.reader.feeds.mediator.FeedsViewContract;
import com.tordenex.reader.feeds.model.FeedsModel;
import com.tordenex.util.AppConstants;

import java.util.ArrayList;

import vn.icp.ebook365.R;

public class FeedsFilterActivity extends BaseActivity implements MediatorHost {

    View.OnClickListener buttonClickListener = new FeedsFilterClickListener(this);
    TabHost tabHost;
    FeedsModel filterState;
    FeedsViewContract feedsViewMediator;
    private boolean showGroups;
    private Class currentTabClass;
    private String currentTabTitle;
    private Button cancelButton, applyButton;
    private NonSwipeableViewPager filterPager;
    private TabPagerAdapter tabAdapter;

    public static void applyPopupLayout(Activity activity){
        // On tablets the window is centred at dimAmount 0.5, spanning full height with a fixed
        // width in landscape or full width with a fixed height in portrait. On phones the current
        // attributes are written back unchanged. onConfigurationChanged calls this again, so a
        // rotation picks the matching dimensions.
        Resources res = activity.getResources();
        WindowManager.LayoutParams params;
        activity.getWindow().setFlags(2,2);
        if (activity.getResources().getBoolean(R.bool.isTablet)){
            int orientation = activity.getResources().getConfiguration().orientation;
            params = activity.getWindow().getAttributes();
            params.alpha = 1.0f;
            params.dimAmount = 0.5f;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE){
                params.gravity = Gravity.CENTER;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                params.width = res.getDimensionPixelSize(R.dimen.feeds_filer_popup_width);
            } else {
                params.gravity = Gravity.CENTER;
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = res.getDimensionPixelSize(R.dimen.feeds_filer_popup_height);
            }
        } else {
            params = activity.getWindow().getAttributes();
        }
        activity.getWindow().setAttributes(params);
    }

    private void setTabEnabled(int tabIndex, Boolean enabled) {
        // Looks up the title view now but defers the enable and colour change to TabTitleUpdater
        // on the UI thread.
        TextView tv = (TextView) tabHost.getTabWidget().getChildAt(tabIndex).findViewById(android.R.id.title);
        runOnUiThread(new TabTitleUpdater(this, tabIndex, enabled, tv));
    }

    private void selectTabContent(String tabTag) {
        // Resets both outputs first, so an unknown tag yields a null class and an empty title
        // instead of the previous tab's values.
        currentTabClass = null;
        currentTabTitle = "";
        // These tags must match the strings built in buildTabNames exactly, or the tab gets no
        // fragment class.
        if (tabTag.equals("Chapter/Topic")) {
            currentTabClass = ChapterFilterFragment.class;
            currentTabTitle = getString(R.string.FEEDS_FILTER_CHAPTER);
        } else if (tabTag.equals("Annotations")) {
            currentTabClass = AnnotationFilterFragment.class;
            currentTabTitle = getString(R.string.FEEDS_FILTER_ANNOTATION);
        } else if (tabTag.equals("Groups")) {
            currentTabClass = GroupFilterFragment.class;
            currentTabTitle = getString(R.string.FEEDS_FILTER_GROUPS);
        }
    }

    private void styleTab(int tabIndex) {
        // gets the tab title TextView
        TextView tv = (TextView) tabHost.getTabWidget().getChildAt(tabIndex).findViewById(android.R.id.title);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setTextColor(getResources().getColor(R.color.bookshelfTabColor));
        tv.setTypeface(null, Typeface.BOLD);
        tv.setAllCaps(false);
    }

    private void initFeedsState() {
        feedsViewMediator = (FeedsViewContract) AppFacade.getInstance().j("FeedsViewMediator");
        // filterState is the object the tabs receive in their arguments and the one that apply and
        // back edit.
        filterState = feedsViewMediator.getFeedsModel();
    }

    private void initViews() {
        filterPager = (NonSwipeableViewPager) findViewById(R.id.feeds_filter_pager);
        tabHost = (TabHost) findViewById(R.id.tabhost);
        // TabHost.setup must run before any tab is added, because this TabHost is found by id
        // rather than created by a TabActivity.
        tabHost.setup();
        tabHost.getTabWidget().setStripEnabled(false);

        cancelButton = (Button) findViewById(R.id.btnCancelFilter);
        cancelButton.setOnClickListener(buttonClickListener);
        applyButton = (Button) findViewById(R.id.btnApplyFilter);
        applyButton.setOnClickListener(buttonClickListener);
    }

    private void setupTabs() {
        String[] tabtags = buildTabNames();
        int tabCount = tabtags.length;
        int tabIndex;

        Bundle args = new Bundle();
        // All tabs share this one Bundle, so each fragment finds filterState under feedsModelKey.
        args.putSerializable(AppConstants.feedsModelKey, filterState);

        for (tabIndex = 0; tabIndex < tabCount; tabIndex++) {
            // selectTabContent writes currentTabClass and currentTabTitle, which the addTab call
            // below reads, so the two steps must stay paired for each tab.
            this.selectTabContent(tabtags[tabIndex]);
            tabAdapter.addTab(tabHost.newTabSpec(tabtags[tabIndex])
                            .setIndicator(currentTabTitle)
                    , currentTabClass
                    , args);
            styleTab(tabIndex);
        }

        // the Groups tab is disabled when there are no groups
        if (this.showGroups) {
            if (this.getGroups().size() == 0) {
                // Index 2 is the Groups tab because it is added third, and it exists only when
                // showGroups is true.
                setTabEnabled(2, false);
            }
        }
    }

    private String[] buildTabNames(){
        ArrayList<String> strings = new ArrayList<String>();
        strings.add("Chapter/Topic");
        strings.add("Annotations");
        strings.add("Groups");
        if (!showGroups){
            // Removing by value keeps the Chapter/Topic and Annotations order, so their indices
            // are 0 and 1 either way.
            strings.remove("Groups");
        }
        String[] tabNames = new String[strings.size()];
        tabNames = strings.toArray(tabNames);
        return tabNames;
    }

    @Override
    public void attachMediator(org.a.a.a.b.d viewHandler) {
        this.feedsViewMediator = (FeedsViewContract) viewHandler;
    }

    public ArrayList getChapters() {
        return feedsViewMediator.getBookshelfListA();
    }

    public ArrayList getGroups(){
        // GroupFilterFragment reads the elements as BookGroup; setupTabs also uses the size to
        // disable the Groups tab.
        return this.feedsViewMediator.getBookshelfListB();
    }

    public ArrayList getAnnotations(){
        return feedsViewMediator.getAnnotationFilters();
    }

    @Override
    public void onBackPressed(){
        // Nulls mean no pending edit, so the next time the fragments load they fall back to the
        // applied feedGroups, favorites and selectedTags.
        filterState.setTrashed(null);
        filterState.setShared(null);
        filterState.setArchived(null);
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyPopupLayout(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        applyPopupLayout(this);
        setContentView(R.layout.activity_filter_feeds);

        initFeedsState();
        initViews();

        // Must be set before setupTabs, which builds the tab list from it.
        showGroups = AppState.endpoint.equals("2");
        tabAdapter = new TabPagerAdapter(this, tabHost, filterPager);
        setupTabs();
    }
}
