package com.tordenex.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Content for a TabHost tab whose real page lives in the ViewPager: an empty view of no size,
 * so the tab host shows only its indicators.
 */
class TabFactory implements TabHost.TabContentFactory {
    private final Context context;

    TabFactory(Context context) {
        this.context = context;
    }

    @Override
    public View createTabContent(String tag) {
        View v = new View(context);
        v.setMinimumWidth(0);
        v.setMinimumHeight(0);
        return v;
    }
}
