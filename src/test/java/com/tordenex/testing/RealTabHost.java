package com.tordenex.testing;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run the framework's own code under Robolectric (use with {@link Spec} through
 * {@code @Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})}): Robolectric's stock
 * ShadowTabHost keeps the tabs in a list and never adds their indicators to the TabWidget, which
 * the app's tabbed screens style and click.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** The TabSpec as the framework builds it (indicator and content strategies). */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
