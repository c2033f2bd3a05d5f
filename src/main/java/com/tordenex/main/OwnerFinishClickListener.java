/*
 * Finish handler holding an OverlayPagerAdapter2: it flags the help overlay as displayed through
 * AppUtils and finishes that adapter's overlay activity.
 */
package com.tordenex.main;

import android.view.View;

import com.taldatra.util.AppUtils;

class OwnerFinishClickListener implements View.OnClickListener {
    final OverlayPagerAdapter2 owner;

    OwnerFinishClickListener(OverlayPagerAdapter2 p) {
        owner = p;
    }

    @Override
    public void onClick(View v) {
    	AppUtils.setHelpOverlayDisplay(owner.overlay, true);
        owner.overlay.finish();
    }
}
