/*
 * Exit handler holding an OverlayPagerAdapter2: it flags the help overlay as displayed through
 * AppUtils and finishes that adapter's overlay activity.
 */
package com.tordenex.main;

import android.view.View;

import com.taldatra.util.AppUtils;

class OwnerExitClickListener implements View.OnClickListener {
    final OverlayPagerAdapter2 owner;

    OwnerExitClickListener(OverlayPagerAdapter2 o) {
        owner = o;
    }

    @Override
    public void onClick(View v) {
    	AppUtils.setHelpOverlayDisplay(owner.overlay, true);
        owner.overlay.finish();
    }
}
