/*
 * Removes a deleted annotation, carried in the event's data, from the fragment's grouped feed and
 * refreshes the list on the UI thread. Groups are matched by the chapter id followed by the topic
 * id, the same key rebuildGroups writes. A group left with no items is dropped, and then the empty
 * state and the adapter are refreshed.
 */
package com.tordenex.reader.feeds.annotations;

import com.taldatra.event.EventMessage;
import com.tordenex.reader.annotation.model.Annotation;

import java.util.ArrayList;
import java.util.HashMap;

class DeleteAnnotationRunnable implements Runnable {
    final FeedsContentsFragment fragment;
    final EventMessage event;

    DeleteAnnotationRunnable(FeedsContentsFragment fragment, EventMessage event) {
        this.fragment = fragment;
        this.event = event;
    }

    @Override
    public void run() {
        boolean found = false;
        Annotation a = (Annotation) event.data;
        String annoId = a.getChapterId().concat(a.getTopicId());
        int size = fragment.groups.size();
        HashMap<String, Object> map = null;
        for (int i = 0; i < size; i++) {
            HashMap<String, Object> h = fragment.groups.get(i);
            if (h.get("chapterPlusTopicId").equals(annoId)) {
                ArrayList<Annotation> items = (ArrayList<Annotation>) h.get("feedsItem");
                if (items.contains(a)) {
                    items.remove(a);
                }
                // This check runs even when the annotation was not in the list, so a matching
                // group that was already empty is also dropped. Only the last such group is
                // remembered and removed.
                if (items.size() < 1) {
                    found = true;
                    map = h;
                }
            }
        }

        if (found) {
            fragment.groups.remove(map);
        }
        fragment.updateEmptyState();
        fragment.adapter.setGroups(fragment.groups);
        fragment.adapter.notifyDataSetChanged();
    }
}
