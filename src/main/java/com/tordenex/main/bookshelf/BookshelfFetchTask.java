/*
 * Asynchronous task that posts a request to the bookshelf endpoint and routes the reply back to
 * its BookshelfManager. doInBackground sends a body holding an empty books array. onPostExecute
 * parses the returned string: an error field becomes an event, and any other object is restored
 * into the manager's bookshelf state.
 */
package com.tordenex.main.bookshelf;

import com.taldatra.net.ApiClient;
import com.tordenex.bookshelf.BaseAsyncTask;
import com.tordenex.main.url.ApiUrls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BookshelfFetchTask extends BaseAsyncTask {
	private JSONArray books = null;
	final BookshelfManager owner;

	BookshelfFetchTask(BookshelfManager manager) {
		owner = manager;
	}

	private JSONObject cachedObject = null;

	/**
	 * The body is {"books":[]}; if building it threw, the empty string is sent instead.
	 */
	protected String fetchBookshelfInBackground(Void... params) {
		ApiClient client = new ApiClient();
		JSONObject postObject = new JSONObject();
		String postData = "";
		try {
			JSONArray bookObject = new JSONArray();
			postObject.put("books", bookObject);
			postData = postObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return client.request(ApiUrls.bookshelfUrl(), postData, null);
	}

	protected void handleBookshelfResponse(String result) {
		super.onPostExecute(result);
		JSONObject jsonObject;
		// A null or empty reply does nothing further, and a reply that is not a JSON object is
		// only logged.
		if (result != null && !result.equals("")) {
			try {
				jsonObject = new JSONObject(result);
				String error = jsonObject.optString("error");
				// optString gives an empty string when error is absent, so only an explicit 999
				// matches here. Any other error value goes to getInt, which throws into the catch
				// if it is not numeric.
				if (error.equalsIgnoreCase("999")) {
					owner.postEvent("APPLICATION_VERSION_NOT_SUPPORTED");
				} else {
					if (jsonObject.has("error")) {
						int errorCode = jsonObject.getInt("error");
						owner.serviceLocator.notifyEvent("INITIALIZE_EXCEPTION_HANLDER",
								errorCode);
					} else {
						owner.restoreFromJson(jsonObject);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected Object doInBackground(Object[] objectparams) {
		return fetchBookshelfInBackground((Void[]) objectparams);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleBookshelfResponse((String) result);
	}

}
