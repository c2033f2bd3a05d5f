/*
 * Turns a tap on an annotation result row into a JSON request for the fragment's result callback.
 * The row's map is found through the fragment's groups list by group and child position. Its
 * spineId and id are copied out, with searchType set to annotations.
 */
package com.tordenex.reader.search.results;

import android.view.View;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class AnnotationChildClickListener implements ExpandableListView.OnChildClickListener {
	
	final AnnotationSearchFragment fragment;
	
	AnnotationChildClickListener(AnnotationSearchFragment fragment_) {
		fragment = fragment_;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		HashMap group = (HashMap) fragment.groups.get(groupPosition);
		ArrayList children = (ArrayList)group.get("searchItems");
		
		HashMap item = (HashMap)children.get(childPosition);
		JSONObject json = new JSONObject();
		try {
			json.put("spineId", item.get("spineId"));
			json.put("id", item.get("id"));
			json.put("searchType", "annotations");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		fragment.itemListener.onResult(json);
		// Returning false reports the click as not consumed by this listener.
		return false;
	}
}
