/*
 * Click handler for a contents row's end text that sends the annotation captured at bind time to
 * FeedsContentsAdapter.onNoteClick and ignores the clicked view.
 */
package com.tordenex.reader.feeds.adapter;

import android.view.View;
import android.view.View.OnClickListener;

import com.tordenex.reader.annotation.model.Annotation;

class GroupClickListener implements OnClickListener {

	final FeedsContentsAdapter adapter;
	final Annotation annotation;
	
	GroupClickListener(FeedsContentsAdapter adapter, Annotation annotation) {
		this.adapter = adapter;
		this.annotation = annotation;
	}
	
	@Override
	public void onClick(View v) {
		
		adapter.onNoteClick(annotation);
	}

}
