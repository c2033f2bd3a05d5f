/*
 * Handles clicks on FeedsActivity's filters label and expand/collapse labels. Expand and collapse
 * act only when the visible tab's fragment is a FeedsContentsFragment. The filters label opens the
 * filter screen and then refreshes the annotation tab.
 */
package com.tordenex.reader.feeds;

import android.view.View;

import com.tordenex.reader.feeds.annotations.AnnotationFeedsFragment;
import com.tordenex.reader.feeds.annotations.FeedsContentsFragment;
import com.tordenex.reader.feeds.presenter.FeedsListener;

import vn.icp.ebook365.R;

class FeedsClickListener implements View.OnClickListener {
    final FeedsActivity activity;

    FeedsClickListener(FeedsActivity feedsActivity) {
        activity = feedsActivity;
    }

    @Override
    public void onClick(View v) {
        // Every fragment the adapter returns is cast to FeedsListener, so each tab fragment has to
        // implement it.
        FeedsListener frag = (FeedsListener)activity.tabAdapter.getCurrentFragment();
        FeedsContentsFragment adapter;

        // adapter stays null on the "time" tab, so expand and collapse clicks do nothing there.
        if (frag instanceof FeedsContentsFragment) {
            adapter = (FeedsContentsFragment)frag;
        } else {
            adapter = null;
        }

        switch (v.getId()) {
            case R.id.txt_expand_all:
                if (adapter != null) {
                    // Swaps the two label colours so the chosen action shows settingDialogText and
                    // the other shows overlay_dot_focus. Collapse below does the reverse.
                    activity.txtExpandAll.setTextColor(activity.getResources().getColor(R.color.settingDialogText));
                    activity.txtCollapseAll.setTextColor(activity.getResources().getColor(R.color.overlay_dot_focus));
                    adapter.expandAllGroups();
                }
                break;
            case R.id.txt_collapse_all:
                if (adapter != null) {
                    activity.txtExpandAll.setTextColor(activity.getResources().getColor(R.color.overlay_dot_focus));
                    activity.txtCollapseAll.setTextColor(activity.getResources().getColor(R.color.settingDialogText));
                    adapter.collapseAllGroups();
                }
                break;
            case R.id.txt_filters:
                activity.openFilters();
                // startActivity returns before the filter screen runs, so this refresh happens
                // before any new filter is picked.
                AnnotationFeedsFragment aff = activity.getAnnotationAdapter();
                if (aff != null) {
                    aff.refreshAdapter();
                }
            default:
                break;
        }
    }
}
