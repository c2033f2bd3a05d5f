package com.tordenex.testing;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost and TabSpec run their own code: Robolectric's default shadows of them only record
 * the tabs and never add their indicators to the TabWidget, which screens that style their tabs
 * (ActivityOverview) read. Use with @Config(shadows = {RealTabHost.class, RealTabHost.Spec.class}).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
