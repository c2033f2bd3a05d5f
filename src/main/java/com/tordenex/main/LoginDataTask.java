/*
 * Reads the first UserInfo row and sends the signed-in user's details as a LOGIN_DATA_FETCHED
 * event, or sends LOGIN_NO_DATA when the table is empty. handleResult combines the fixed columns
 * with values from the extraParams JSON in column 4 into one JSONObject. It then closes the cursor
 * and calls the base onPostExecute.
 */
package com.tordenex.main;

import android.database.Cursor;

import com.taldatra.event.EventMessage;

import org.json.JSONObject;

class LoginDataTask extends DatabaseTask {
	final DataManager owner;
	Cursor cursor = null;

	LoginDataTask(DataManager owner) {
		super();
		this.owner = owner;
	}

	@Override
	protected void onPreExecute() {
		cursor = null;
	}

	protected Void runQuery(Void... params) {
		cursor = owner.database.rawQuery("select * from UserInfo", null);
		return null;
	}

	protected void handleResult(Void result) {
		try {
			if (cursor != null && cursor.getCount() != 0) {
				Boolean loggedIn = false;
				// Only the first row is read; any further rows are ignored.
				cursor.moveToFirst();
				String userId = cursor.getString(0);
				String name = cursor.getString(1);
				String organization = cursor.getString(2);
				if (organization == null)
					organization = "";
				// The user counts as logged in when column 3 is above 0.
				loggedIn = (cursor.getInt(3)) > 0 ? true : false;
				JSONObject inExtraParams = new JSONObject(cursor.getString(4));
				JSONObject outExtraParams = new JSONObject();
				// role is required: a missing role throws, and then no event is sent. email and
				// imageUrl fall back to the empty string.
				String role = inExtraParams.getString("role");
				String email = "";
				String imageUrl = "";
				if (inExtraParams.has("email"))
					email = inExtraParams.getString("email");
				if (inExtraParams.has("imageUrl"))
					imageUrl = inExtraParams.getString("imageUrl");
				// altServiceURL is copied only when present, so the output object may lack that
				// key.
				if (inExtraParams.has("altServiceURL"))
					outExtraParams.put("altServiceURL", 
							inExtraParams.getString("altServiceURL"));

				String accessToken = cursor.getString(5);
				outExtraParams.put("name", name);
				outExtraParams.put("userId", userId);
				outExtraParams.put("loggedIn",
						loggedIn);
				// An organizationCode in extraParams takes precedence over the organization
				// column. For example, a column value ABC with an extraParams code XYZ gives XYZ;
				// with no such key it gives ABC, or the empty string when the column is null.
				outExtraParams.put("organizationCode",
						inExtraParams.optString("organizationCode", organization));
				outExtraParams.put("role", role);
				outExtraParams.put("email", email);
				outExtraParams
						.put("imageUrl", imageUrl);
				outExtraParams.put("accessToken",
						accessToken);
				EventMessage event = new EventMessage(
						"LOGIN_DATA_FETCHED", outExtraParams);
				owner.notifyEvent(event);
			} else {
				EventMessage event = new EventMessage(
						"LOGIN_NO_DATA", null);
				owner.notifyEvent(event);
			}
		} catch (Exception ex) {
			// After an exception, neither event is sent.
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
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
