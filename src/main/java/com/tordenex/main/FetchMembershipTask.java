/*
 * Reads one user's Membership rows on a worker thread and turns them into a JSON array on the UI
 * thread. runQuery fills the shared cursor field in doInBackground, and handleResult reads it in
 * onPostExecute and then closes it.
 */
package com.tordenex.main;

import android.database.Cursor;

import com.taldatra.event.EventMessage;
import com.tordenex.util.AppConstants;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the user's Membership rows and sends MEMBERSHIP_INFO_FETCHED with them as the text of a
 * JSON array of {type, userId, name, expiry, status, drmMobileEnabled, maxBooksAllowed}. No rows
 * give "[]", so the event is always sent.
 */
class FetchMembershipTask extends DatabaseTask {
	final DataManager owner;
	final String userId;
	Cursor cursor = null;

	FetchMembershipTask(DataManager owner, String userId) {
		super();
		this.owner = owner;
		this.userId = userId;
	}

	@Override
	protected void onPreExecute() {
		cursor = null;
	}

	protected Void runQuery(Void... params) {
		// The id is a bind argument. A null userId becomes the text "null" through String.valueOf,
		// so it matches no real id and the event carries "[]".
		cursor = owner.database.rawQuery(
				"select type, userId, name, expiry, status, drmMobileEnabled, maxBooksAllowed "
						+ "from Membership where userId = ?",
				new String[] { String.valueOf(userId) });
		return null;
	}

	/**
	 * A NULL column becomes "" instead of null, so the key is still written.
	 */
	private static String text(Cursor c, int index) {
		return c.isNull(index) ? "" : c.getString(index);
	}

	protected void handleResult(Void result) {
		JSONArray memberships = new JSONArray();
		try {
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				do {
					JSONObject membershipObj = new JSONObject();
					// Indexes 0 to 6 follow the column order of the SELECT.
					membershipObj.put("type", text(cursor, 0));
					membershipObj.put("userId", text(cursor, 1));
					membershipObj.put("name", text(cursor, 2));
					membershipObj.put("expiry", text(cursor, 3));
					membershipObj.put("status", text(cursor, 4));
					membershipObj.put(AppConstants.drmMobileEnabledKey,
							cursor.isNull(5) ? false : cursor.getInt(5) > 0);
					membershipObj.put(AppConstants.maxBooksAllowedKey,
							cursor.isNull(6) ? -1 : cursor.getInt(6));
					memberships.put(membershipObj);
				} while (cursor.moveToNext());
			}
		} catch (Exception ex) {
			// A failure partway through keeps the rows already added, and the event below still
			// sends them.
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		EventMessage event = new EventMessage(
				"MEMBERSHIP_INFO_FETCHED", memberships.toString());
		owner.notifyEvent(event);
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
