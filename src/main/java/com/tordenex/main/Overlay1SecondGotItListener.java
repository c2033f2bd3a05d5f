/*
 * Click handler for the second pager page's button: it flags the help overlay as displayed, then
 * finishes the adapter's activity.
 */
package com.tordenex.main;

import android.view.View;

import com.taldatra.util.AppUtils;

class Overlay1SecondGotItListener implements View.OnClickListener {
    final Overlay1PagerAdapter adapter;

    Overlay1SecondGotItListener(Overlay1PagerAdapter s) {
    	adapter = s;
    }

    @Override
    public void onClick(View v) {
    	AppUtils.setHelpOverlayDisplay(adapter.overlay, true);
    	adapter.overlay.finish();
    }
}
