/*
 * Click handler for the first pager page's button: through the adapter, it flags the help overlay
 * as displayed, then finishes the activity.
 */
package com.tordenex.main;

import android.view.View;

import com.taldatra.util.AppUtils;

class Overlay1FirstGotItListener implements View.OnClickListener {
    final Overlay1PagerAdapter adapter;

    Overlay1FirstGotItListener(Overlay1PagerAdapter s) {
    	adapter = s;
    }

    @Override
    public void onClick(View v) {
    	AppUtils.setHelpOverlayDisplay(adapter.overlay, true);
    	adapter.overlay.finish();
    }
}
