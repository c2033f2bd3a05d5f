/*
 * Click handler for a contents row's subtitle text; like GroupClickListener, it sends the
 * bind-time annotation to FeedsContentsAdapter.onNoteClick and ignores the clicked view.
 */
package com.tordenex.reader.feeds.adapter;

import android.view.View;
import android.view.View.OnClickListener;

import com.tordenex.reader.annotation.model.Annotation;

class ItemClickListener implements OnClickListener {

	final FeedsContentsAdapter adapter;
	final Annotation annotation;

	ItemClickListener(FeedsContentsAdapter adapter, Annotation annotation) {
		this.adapter = adapter;
		this.annotation = annotation;
	}
	
	@Override
	public void onClick(View v) {
				
		adapter.onNoteClick(annotation);
	}

}
