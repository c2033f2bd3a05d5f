/*
 * Click handler for a contents row's highlight strip that calls
 * FeedsContentsAdapter.onHighlightClick with the annotation captured at bind time, passing the
 * holder's shareIcon rather than the tapped view as the anchor.
 */
package com.tordenex.reader.feeds.adapter;

import android.view.View;
import android.view.View.OnClickListener;

import com.tordenex.reader.annotation.model.Annotation;

class HighlightClickListener implements OnClickListener {

	final FeedsContentsAdapter adapter;
	final VoicePlaybackView holder;
	final Annotation annotation;
	
	HighlightClickListener(FeedsContentsAdapter adapter,VoicePlaybackView holder,Annotation annotation) {
		this.adapter = adapter;
		this.holder = holder;
		this.annotation = annotation;
	}
	
	@Override
	public void onClick(View v) {

		adapter.onHighlightClick(annotation, holder.shareIcon);
	}

}
