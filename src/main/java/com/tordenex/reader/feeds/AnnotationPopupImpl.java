/*
 * Adapts the group selection dialog to the feeds screen. It keeps the annotation being edited, and
 * when the dialog saves it passes the chosen groups and that annotation to
 * FeedsActivity.updateAnnotations, which sends the change on.
 */
package com.tordenex.reader.feeds;

import android.app.Activity;
import android.view.View;

import com.tordenex.reader.annotation.GroupSelectionDialog;
import com.tordenex.reader.annotation.model.Annotation;

import java.util.ArrayList;

import org.json.JSONArray;

class AnnotationPopupImpl extends GroupSelectionDialog {
    final FeedsActivity feedsActivity;
    final Annotation annotationData;

    AnnotationPopupImpl(FeedsActivity feedsActivity, Activity activity, View anchor, ArrayList keys, ArrayList groups, Annotation annot) {
        super(activity, anchor, keys, groups);
        this.feedsActivity = feedsActivity;
        annotationData = annot;

    }

    @Override
    public void onSave(JSONArray groups) {
        feedsActivity.updateAnnotations(groups, annotationData);
    }
}
