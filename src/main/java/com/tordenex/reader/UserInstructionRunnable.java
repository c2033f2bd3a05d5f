/*
 * Sets the action bar and bottom bar to the requested visibility and records that help was shown.
 * When the useNativeHelpInReader resource flag is true, it opens a help overlay. Tablets get
 * UserInstructionOverlay with bookshelf_overlay_key false and phones get
 * SmartPhoneUserInstructionOverlay. Either opens only when AppUtils reports that no help overlay
 * is currently displayed.
 */
package com.tordenex.reader;

import android.content.Intent;
import android.view.View;

import com.taldatra.util.AppUtils;
import com.tordenex.main.SmartPhoneUserInstructionOverlay;
import com.tordenex.main.UserInstructionOverlay;

import vn.icp.ebook365.R;

class UserInstructionRunnable implements Runnable {
    final ReaderActivity activity;
    final boolean show;

    UserInstructionRunnable(ReaderActivity owner, boolean showBars) {
        activity = owner;
        show = showBars;
    }

    @Override
    public void run() {
        if (show) {
            activity.getActionBar().show();
            activity.bottomBar.setVisibility(View.VISIBLE);
        } else {
            activity.getActionBar().hide();
            activity.bottomBar.setVisibility(View.GONE);
        }

        // Set before the overlay check, so it becomes true even when no overlay is opened.
        activity.helpShown = true;

        if (AppUtils.isTablet(activity)
            && activity.getResources().getBoolean(R.bool.useNativeHelpInReader)) {
            boolean isDisplayed = AppUtils.isHelpOverlayDisplayed(activity);

            if (!isDisplayed)
                activity.startActivity(new Intent(activity, UserInstructionOverlay.class)
                                           .putExtra("bookshelf_overlay_key", false));

        } else if (!AppUtils.isTablet(activity)
                   && activity.getResources().getBoolean(R.bool.useNativeHelpInReader)) {
            boolean isDisplayed = AppUtils.isHelpOverlayDisplayed(activity);

            if (!isDisplayed)
                activity.startActivity(new Intent(activity, SmartPhoneUserInstructionOverlay.class));
        }
    }
}
