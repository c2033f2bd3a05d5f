/*
 * Turns a tap on an enrichment result row into a selection for the fragment's callback. It finds
 * the row's item in the fragment's groups by group and child position, then hands searchListener a
 * JSON object holding the item's spineId and id with searchType set to enrichments.
 */
package com.tordenex.reader.search.results;

import android.view.View;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class EnrichmentChildClickListener implements ExpandableListView.OnChildClickListener {

	final EnrichmentResultsFragment out;

	EnrichmentChildClickListener(EnrichmentResultsFragment out) {
		this.out = out;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		// Both positions index groups and its searchItems lists in the same order the adapter
		// displays them.
		HashMap item = (HashMap) ((ArrayList) ((HashMap) out.groups
				.get(groupPosition)).get("searchItems")).get(childPosition);

		JSONObject result = new JSONObject();

		try {
			result.put("spineId", item.get("spineId"));
			result.put("id", item.get("id"));
			result.put("searchType", "enrichments");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		out.searchListener.onResult(result);

		// Returning false reports the click as not consumed by this listener.
		return false;
	}
}
