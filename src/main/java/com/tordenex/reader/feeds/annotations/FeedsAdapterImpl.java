/*
 * Connects the feeds list adapter's item actions to the fragment's host. Each callback forwards
 * its annotation, id or JSON string to a FeedsView method, some with a numeric code. The
 * highlight, edit and share actions also register the fragment and the host's annotation adapter
 * as observers of the annotation, so that FeedsContentsFragment.update receives the annotation's
 * later events.
 */
package com.tordenex.reader.feeds.annotations;

import android.app.Activity;
import android.view.View;

import com.tordenex.bookshelf.model.BookGroup;
import com.tordenex.reader.annotation.model.Annotation;
import com.tordenex.reader.feeds.adapter.FeedsContentsAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class FeedsAdapterImpl extends FeedsContentsAdapter {
    final FeedsContentsFragment fragment;

    FeedsAdapterImpl(FeedsContentsFragment fragment, Activity activity, ArrayList<HashMap<String, Object>> groups, ArrayList<BookGroup> annotationList, String currentTenant) {
        super(activity, groups, annotationList, currentTenant);
        this.fragment = fragment;
    }

    @Override
    public void onJumpToAnnotation(Annotation anno) {
        fragment.feedsHost.showError(anno.getId(), 105);
    }

    @Override
    public void onHighlightClick(Annotation anno, View anchor) {
        anno.addObserver(fragment);
        anno.addObserver(fragment.feedsHost.getAnnotationAdapter());
        // Edit mode is requested and the anchor is passed, so the offset holds the anchor's screen
        // position instead of the annotation's start and end range.
        String positionJson = fragment.buildPositionJson(anno,true,anchor);
        fragment.feedsHost.setHighlightAnchor(anchor);
        fragment.feedsHost.showError(positionJson, 106);
    }

    @Override
    public void onDeleteAnnotation(String annotationId) {
        try {
            // The host receives {"id": annotationId} as a string. If building it fails, the trace
            // is printed and nothing is sent.
            JSONObject obj = new JSONObject();
            obj.put("id", annotationId);
            String jsonStr = obj.toString();
            fragment.feedsHost.showError(jsonStr, 107);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEditAnnotation(Annotation annotation) {
        // No anchor is passed here, so the offset falls back to the annotation's start and end
        // range. The observers are added after the host call, unlike on the highlight path.
        String positionJson = fragment.buildPositionJson(annotation,true,null);
        fragment.feedsHost.showError(positionJson, 106);
        annotation.addObserver(fragment);
        annotation.addObserver(fragment.feedsHost.getAnnotationAdapter());
    }

    @Override
    public void onShareAnnotation(Annotation anno, View anchor) {
        fragment.feedsHost.showAnnotationAt(anno,anchor);
        anno.addObserver(fragment);
        anno.addObserver(fragment.feedsHost.getAnnotationAdapter());
    }

    @Override
    public void onVoiceDownload(String id) {
        fragment.feedsHost.showMessage(id);
    }

    @Override
    public void onNoteClick(Annotation annotation) {
        fragment.feedsHost.showAnnotation(annotation);
    }

    @Override
    public void onProgressBarClick(String groupId) {
        fragment.feedsHost.selectBook(groupId);
    }
}
