/*
 * Turns a tap on an inner enrichment row into the expandable adapter's onEnrichmentClicked call.
 * It passes the tapped ContentItem's url and spine id.
 */
package com.tordenex.adapter;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import com.tordenex.main.bookshelf.ContentItem;

class EnrichmentItemClickListener implements AdapterView.OnItemClickListener {
	final EnrichmentExpandableAdapter2 adapter;
	final ArrayList list;

	EnrichmentItemClickListener(EnrichmentExpandableAdapter2 enrichmentexpandableadapter2, ArrayList items) {
		adapter = enrichmentexpandableadapter2;
		list = items;
	}

	public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
		// The position indexes the list given at construction, which is the list the row adapter
		// displays.
		String url = ((ContentItem) this.list.get(i)).getUrl();
		String spineId = ((ContentItem)this.list.get(i)).getSpineId();
		adapter.onEnrichmentClicked(url, spineId);
	}
}
