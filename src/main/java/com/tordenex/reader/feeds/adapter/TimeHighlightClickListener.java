/*
 * Click handler for a time row's highlight strip that calls FeedsTimeAdapter.onHighlightClick with
 * the bind-time annotation and the tapped view itself as the anchor.
 */
package com.tordenex.reader.feeds.adapter;

import android.view.View;
import android.view.View.OnClickListener;

import com.tordenex.reader.annotation.model.Annotation;

class TimeHighlightClickListener implements OnClickListener {

	final FeedsTimeAdapter adapter;
	final Annotation annotation;

	TimeHighlightClickListener(FeedsTimeAdapter adapter, Annotation annotation) {
		this.adapter = adapter;
		this.annotation = annotation;
	}
	
	@Override
	public void onClick(View v) {

		adapter.onHighlightClick(annotation,v);

	}

}
