/*
 * Turns row actions from the annotation feed list into calls on the fragment's host FeedsView.
 * Edit and highlight build a JSON payload with the fragment's buildOffsetJson, and delete builds
 * {"id": ...}. Each payload is passed to showError with a numeric code (105, 106 or 107) that this
 * code does not interpret. Before edit, highlight or share, the fragment and the host's feed
 * adapter are added as observers of the annotation, so its later change events reach both.
 */
package com.tordenex.reader.feeds.annotations;

import android.app.Activity;
import android.view.View;

import com.tordenex.reader.annotation.model.Annotation;
import com.tordenex.reader.feeds.adapter.FeedsTimeAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class AnnotationFeedsAdapter extends FeedsTimeAdapter {

	private final AnnotationFeedsFragment owner;

	AnnotationFeedsAdapter(AnnotationFeedsFragment owner, Activity c,
			ArrayList annotations, ArrayList filterTags, String currentBook) {
		
		super(c, annotations, filterTags, currentBook);
		this.owner = owner;
	}

	@Override
	public void onJumpToAnnotation(Annotation annotation) {
		// Passes the bare id, not JSON, with code 105.
		owner.feedsHost.showError(annotation.getId(), 105);
	}

	/**
	 * Present the annotation on the page in view mode with an
	 * instantaneous action of edit button being clicked
	 * @param annotation
	 */
	@Override
	public void onEditAnnotation(Annotation annotation) {
		annotation.addObserver(owner);
		annotation.addObserver(owner.feedsHost.getFeedAdapter());
		
		// A null view keeps the offset at the annotation's start and end range.
		String dataRef = owner.buildOffsetJson(annotation, true, null);
		owner.feedsHost.showError(dataRef, 106);		
	}

	@Override
	public void onNoteClick(Annotation annotation) {
		owner.feedsHost.showAnnotation(annotation);		
	}

	@Override
	public void onHighlightClick(Annotation annotation, View anchorView) {
		
		annotation.addObserver(owner);
		annotation.addObserver(owner.feedsHost.getFeedAdapter());
		
		// Passing anchorView makes the offset the view's screen position instead of the range.
		String dataRef = owner.buildOffsetJson(annotation, true, anchorView);
		owner.feedsHost.setHighlightAnchor(anchorView);
		owner.feedsHost.showError(dataRef, 106);		
	}


	@Override
	public void onDeleteAnnotation(String id) {
		// Sends, for example, {"id":"a1"}; if building the JSON fails, the error is only logged
		// and nothing is sent.
		try {
			JSONObject  params = new JSONObject();
			params.put("id", id);
			String dataRef = params.toString();
			owner.feedsHost.showError(dataRef, 107);
		} catch (JSONException e) {
			e.printStackTrace();
		}				
	}

	@Override
	public void onShareAnnotation(Annotation annotation, View button) {
		annotation.addObserver(owner);
		annotation.addObserver(owner.feedsHost.getFeedAdapter());
		owner.feedsHost.showAnnotationAt(annotation, button);
	}

	@Override
    public void onVoiceDownload(String annotationId) {
    	owner.feedsHost.showMessage(annotationId);
    }

	@Override
    public void onProgressBarClick(String slug) {
		owner.feedsHost.selectBook(slug);    	
	}
}
