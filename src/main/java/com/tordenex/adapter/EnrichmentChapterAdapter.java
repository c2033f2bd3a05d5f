/*
 * Row adapter for enrichment items that passes each item action on to the owning expandable
 * adapter's OverviewCallback. The activity then receives the action code and item.
 */
package com.tordenex.adapter;

import android.content.Context;

import java.util.ArrayList;

import com.tordenex.main.bookshelf.ContentItem;

class EnrichmentChapterAdapter extends ContentItemAdapter {
	final EnrichmentExpandableAdapter2 expandableAdapter;

	EnrichmentChapterAdapter(EnrichmentExpandableAdapter2 enrichmentexpandableadapter2, Context context, int i,
			ArrayList arraylist, String topicName, Boolean isSample) {
		
		super(context, i, arraylist, topicName, isSample);
		expandableAdapter = enrichmentexpandableadapter2;
	}

	@Override
	public void onItemAction(int action, ContentItem item) {
		super.onItemAction(action, item);
		
		// The callback is the activity that the expandable adapter cast at construction.
		expandableAdapter.overviewListener.onDownloadStatus(action, item);
	}

}
