package com.tordenex.main;

import android.database.Cursor;

import com.taldatra.event.EventMessage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the book's saved bookmarks and sends BOOKMARKS_FETCHED with a JSONObject: "isDirty"
 * (whether they still wait for a sync) and "bookmarksData" (the stored JSON array). A book without
 * a Bookmarks row gets isDirty false and an empty array, so the event is always sent.
 */
class FetchBookmarksTask extends DatabaseTask {
	final DataManager owner;
	final String bookId;
	Cursor cursor = null;

	FetchBookmarksTask(DataManager owner, String bookId) {
		super();
		this.owner = owner;
		this.bookId = bookId;
	}

	@Override
	protected void onPreExecute() {
		cursor = null;
	}

	protected Void runQuery(Void... params) {
		cursor = owner.database.rawQuery(
				"select parameters, dirty from Bookmarks where bookId = ?",
				new String[] { String.valueOf(bookId) });
		return null;
	}

	protected void handleResult(Void result) {
		Boolean isDirty = false;
		JSONArray bookmarks = new JSONArray();
		try {
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				String parameters = cursor.isNull(0) ? "" : cursor.getString(0);
				// Column 1 counts as dirty only when it is greater than zero.
				isDirty = cursor.isNull(1) ? false : cursor.getInt(1) > 0;
				if (!parameters.equals("")) {
					bookmarks = new JSONArray(parameters);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		try {
			JSONObject bookmarksObj = new JSONObject();
			bookmarksObj.put("isDirty", isDirty);
			bookmarksObj.put("bookmarksData", bookmarks);
			EventMessage event = new EventMessage(
					"BOOKMARKS_FETCHED", bookmarksObj);
			owner.notifyEvent(event);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onPostExecute(result);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return this.runQuery((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((Void) result);
	}
}
