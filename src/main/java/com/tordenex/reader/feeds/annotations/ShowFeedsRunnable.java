/*
 * Finishes a feeds load on the UI thread. It rebuilds the groups, closes the task's dialog, and
 * then either shows the empty text or fills the list.
 */
package com.tordenex.reader.feeds.annotations;

import android.view.View;

class ShowFeedsRunnable implements Runnable {
    final LoadFeedsTask loadTask;

    ShowFeedsRunnable(LoadFeedsTask loadTask) {
        this.loadTask = loadTask;
    }

    @Override
    public void run() {
        loadTask.fragment.rebuildGroups();
        if (loadTask.progressDialog != null && loadTask.progressDialog.isShowing()) {
            loadTask.progressDialog.dismiss();
        }
        // Applies the same visibility rules as updateEmptyState.
        if (loadTask.fragment.groups.size() == 0) {
            loadTask.fragment.emptyText.setVisibility(View.VISIBLE);
            loadTask.fragment.expandableList.setVisibility(View.GONE);
            loadTask.fragment.activity.expandVisibility(View.GONE);
        } else {
            loadTask.fragment.activity.expandVisibility(View.VISIBLE);
            loadTask.fragment.emptyText.setVisibility(View.GONE);
            loadTask.fragment.expandableList.setVisibility(View.VISIBLE);
            // The first non-empty load creates the adapter and opens every non-empty group. Later
            // loads pass the rebuilt groups and bookshelf items to the existing adapter.
            if (loadTask.fragment.adapter == null) {
                loadTask.fragment.createAdapter();
                loadTask.fragment.expandableList.setAdapter(loadTask.fragment.adapter);
                loadTask.fragment.expandAllGroups();
            } else {
                loadTask.fragment.adapter.setGroups(loadTask.fragment.groups);
                loadTask.fragment.adapter.setAnnotationList(loadTask.fragment.bookshelfItems);
                loadTask.fragment.adapter.notifyDataSetChanged();
            }
        }
    }
}
