package com.tordenex.testing;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps tab specs in a list and never adds the tab indicators to
 * the TabWidget, so screens that style their tab views (ActivityOverview) fail under it. This
 * shadow implements nothing: with it in @Config(shadows = ...) the framework's real TabHost runs (list both: RealTabHost.class, RealTabHost.RealTabSpec.class).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** The same for the tab specs, whose indicators Robolectric's shadow keeps to itself. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
