/*
 * Turns a tap on a book-text result row into a JSON request for the fragment's callback. The row,
 * found by group and child position, supplies its spineId and its excerpt, which is stored under
 * title, with searchType set to booktext.
 */
package com.tordenex.reader.search.results;

import android.view.View;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class BookTextChildClickListener implements ExpandableListView.OnChildClickListener {
	
	final BookTextSearchFragment fragment;
	
	BookTextChildClickListener(BookTextSearchFragment fragment_) {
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
			json.put("excerpt", item.get("title"));
			json.put("searchType", "booktext");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		fragment.itemListener.onResult(json);
		// Returns false, so this listener does not consume the click.
		return false;
	}
}
