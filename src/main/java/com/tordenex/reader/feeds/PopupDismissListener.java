/*
 * Runs when the annotation popup closes. It dismisses the popup's controller and clears the dim
 * that showAnnotationAt set to 150.
 */
package com.tordenex.reader.feeds;

import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {

    final FeedsActivity activity;

    PopupDismissListener(FeedsActivity feedsActivity) {

        activity = feedsActivity;
    }

    @Override
    public void onDismiss() {
        activity.popupController.dismiss();
        activity.setFilterOverlayAlpha(0);

    }
}
