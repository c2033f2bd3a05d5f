/*
 * Bounded list of reading positions, each a JSON object with bookId, spineId and anchor. push
 * appends an entry, evicting the oldest once the limit is reached and dropping the newest when the
 * move is marked as replacing; popPrevious steps back one entry.
 */
package com.tordenex.main.bookshelf;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NavigationHistory {

	private ArrayList history = new ArrayList();
	private int limit;

	public NavigationHistory() {

	}

	/**
	 * Removes the newest entry and returns the one before it as text; with fewer than two entries
	 * it removes nothing and returns null. Example: [A,B,C] returns B and leaves [A,B].
	 */
	public String popPrevious() {
		String anchor = null;

		int len = history.size();
		int size = len;
		if (len > 1) {
			anchor = ((JSONObject) history.get(len - 2)).toString();
			size--;
			history.remove(size);
		}
		return anchor;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void push(String bookId, JSONObject obj) {
		JSONObject item = new JSONObject();
		try {
			// isReplacing, spineId and anchor must all be present, or the catch logs and nothing
			// is added.
			Boolean isReplacing = obj.getBoolean("isReplacing");
			item.put("bookId", bookId);
			item.put("spineId", obj.getString("spineId"));
			item.put("anchor", obj.getString("anchor"));

			int len = history.size();
			int size = len;

			if (len == 0) {
				history.add(item);
			} else {
				// Example with limit 3 and [A,B,C]: A is evicted, and with isReplacing C is
				// dropped too, giving [B,D].
				if (len >= limit) {
					history.remove(0);
					size--;
				}

				if (isReplacing) {
					size--;
					history.remove(size);
				}

				history.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int size() {
		return history.size();
	}

	public void clear() {
		history.clear();
		history = new ArrayList();
	}
}
