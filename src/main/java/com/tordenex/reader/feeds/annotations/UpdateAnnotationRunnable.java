/*
 * Re-filters the group of an edited annotation against the selected tags and refreshes the
 * adapter. FeedsContentsFragment.update posts it to the UI thread for "updateAnnotationFeeds"
 * events.
 */
package com.tordenex.reader.feeds.annotations;

import com.tordenex.reader.annotation.model.Annotation;

class UpdateAnnotationRunnable implements Runnable {
    final FeedsContentsFragment fragment;
    final Annotation annotation;

    UpdateAnnotationRunnable(FeedsContentsFragment fragment, Annotation annotation) {
        this.fragment = fragment;
        this.annotation = annotation;
    }

    @Override
    public void run() {
        fragment.removeFromGroups(annotation);
        fragment.adapter.setGroups(fragment.groups);
        fragment.adapter.notifyDataSetChanged();
    }
}
