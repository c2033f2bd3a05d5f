package com.tordenex.bookshelf;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps the tabs in a list of its own, so the TabWidget the shelf
 * reads its tab views from stays empty; these shadows let the real TabHost and TabSpec run.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
