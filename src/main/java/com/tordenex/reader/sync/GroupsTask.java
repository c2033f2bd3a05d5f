/*
 * Fetches group details for a comma-separated list of group ids off the UI thread. Back on the UI
 * thread, it reports server errors through its SyncManager, or merges subscribed and unsubscribed
 * groups into the library and bookshelf. It then continues the sync through syncWith, passing the
 * unsubscribed ids so their tags can be stripped from annotations.
 */
package com.tordenex.reader.sync;

import android.os.AsyncTask;

import com.taldatra.net.ApiClient;
import com.tordenex.main.AppState;
import com.tordenex.main.url.ApiUrls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GroupsTask extends AsyncTask {
	JSONObject result = null;
	final String groupIds;
	final SyncManager owner;

	GroupsTask(SyncManager owner, String groups) {
		super();
		this.owner = owner;
		this.groupIds = groups;
	}

	protected Void fetchInBackground(Void... voids) {
		ApiClient req = new ApiClient();
		try {
			String Js = req.get(ApiUrls.groupsUrl(AppState.sessionToken) + "?groups="
					+ groupIds);
			// Keeps only the text from the first "{" to the last "}", so "x{...}y" becomes
			// "{...}". A reply with no braces throws here and ends with a null result.
			Js = Js.substring(Js.indexOf("{"),
					Js.lastIndexOf("}") + 1);
			result = new JSONObject(Js);

		} catch (Exception e) {
			e.printStackTrace();
			result = null;
			// Sync continues without group filtering; onGroupsResult starts it on the UI
			// thread for the null result.
		}

		return null;
	}

	protected void onGroupsResult(Void v) {
		JSONArray unSubscribed = null, subscribed = null;

		if (result != null) {

			// Error "999" is checked before the generic error branch, because any "error" key
			// would otherwise take the generic path.
			if (result.optString("error").equalsIgnoreCase(
					"999")) {
				owner.v("APPLICATION_VERSION_NOT_SUPPORTED");
				return;

			}

			// Any other error stops the sync here, and syncWith is never reached.
			if (result.has("error")) {
				int errorId;

				try {
					errorId = result.getInt("error");
					owner.appState.notifyEvent(
							"INITIALIZE_EXCEPTION_HANLDER", errorId);

				} catch (JSONException e) {
					e.printStackTrace();
				}

				return;
			}

			try {
				unSubscribed = result.getJSONArray("unsubscribedGroups");
				subscribed = result.getJSONArray("subscribedGroups");

			} catch (JSONException e2) {
				e2.printStackTrace();
			}

			// Merging happens only when both arrays parsed and at least one of them is non-empty.
			if (subscribed != null && unSubscribed != null
					&& (subscribed.length() > 0 || unSubscribed.length() > 0)) {
				String mergedEnrichenedData = owner.mergeObjects(subscribed,
						unSubscribed);
				owner.mainApp.updateLibraryGroups(AppState.sessionToken,
						mergedEnrichenedData);
				owner.bookshelf
						.setGroupsFromJson(mergedEnrichenedData);
				owner.appState.notifyEvent("updateGroups",
						result.toString());
			}
			// unSubscribed is null if the array parsing failed, and syncWith then sends
			// annotations without group filtering.
			owner.syncWith(unSubscribed);

		} else {
			owner.syncWith(null);
		}

		super.onPostExecute(v);
	}

	/**
	 * The raw AsyncTask hooks cast and forward to the typed methods above.
	 */
	@Override
	protected Object doInBackground(Object[] arg0) {
		return fetchInBackground();
	}

	@Override
	protected void onPostExecute(Object result) {
		onGroupsResult((Void) result);
	}
}
