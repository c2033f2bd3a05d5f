/*
 * Holds one tab's tag, plus the fragment class and argument bundle used to build its page.
 */
package com.tordenex.adapter;

import android.os.Bundle;

final class TabInfo {
    private final String tag;
    final Class fragmentClass;
    final Bundle args;
    TabInfo(String tag, Class fragmentClass, Bundle bundle) {
        this.tag = tag;
        this.fragmentClass = fragmentClass;
        this.args = bundle;
    }
}
