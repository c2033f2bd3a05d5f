/*
 * Click handler for a time row's end text that sends the annotation captured at bind time to
 * FeedsTimeAdapter.onNoteClick and ignores the clicked view.
 */
package com.tordenex.reader.feeds.adapter;

import android.view.View;
import android.view.View.OnClickListener;

import com.tordenex.reader.annotation.model.Annotation;

class TimeGroupClickListener implements OnClickListener {

	final FeedsTimeAdapter adapter;
	final Annotation annotation;
	
	TimeGroupClickListener(FeedsTimeAdapter adapter, Annotation annotation) {
		this.adapter = adapter;
		this.annotation = annotation;
	}
	
	@Override
	public void onClick(View v) {

		adapter.onNoteClick(annotation);
	}
	
}
