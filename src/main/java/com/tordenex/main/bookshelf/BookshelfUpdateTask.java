/*
 * Asynchronous task that sends a caller-supplied body to the bookshelf endpoint and applies the
 * reply to its BookshelfManager. The swipe-refresh removal event is posted on every completion,
 * before the reply is inspected. A 999 error posts the version event, other error codes go to the
 * exception-handler event, and an error-free reply reattaches the manager to the sync service and
 * loads the raw reply as bookshelf JSON.
 */
package com.tordenex.main.bookshelf;

import com.taldatra.net.ApiClient;
import com.tordenex.bookshelf.BaseAsyncTask;
import com.tordenex.main.url.ApiUrls;

import org.json.JSONException;
import org.json.JSONObject;

class BookshelfUpdateTask extends BaseAsyncTask {
	final BookshelfManager owner;
	final String requestBody;

	BookshelfUpdateTask(BookshelfManager manager, String body) {
		owner = manager;
		requestBody = body;
	}

	protected String fetchUpdateInBackground(Void... params) {
		ApiClient client = new ApiClient();
		return client.request(ApiUrls.bookshelfUrl(), requestBody, null);
	}

	protected void handleUpdateResponse(String result) {
		super.onPostExecute(result);
		owner.postEvent("removeSwipeRefreshListener");
		if (result != null && !result.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String error = jsonObject.optString("error");
				if (error.equalsIgnoreCase("999")) {
					owner.postEvent("APPLICATION_VERSION_NOT_SUPPORTED");
				} else {
					if (jsonObject.has("error")) {
						int errorCode = jsonObject.getInt("error");
						owner.serviceLocator.notifyEvent("INITIALIZE_EXCEPTION_HANLDER",
								errorCode);
					} else {
						owner.syncService.attach(owner);
						owner.loadBookshelfJson(result);
					}
				}
			} catch (JSONException e) {
				// Only a parse failure posts bookshelfUpdateFailed; a null or empty reply posts
				// nothing beyond the swipe-refresh event.
				e.printStackTrace();
				owner.postEvent("bookshelfUpdateFailed");
			}
		}
	}

	@Override
	protected Object doInBackground(Object[] objectparams) {
		return fetchUpdateInBackground((Void[]) objectparams);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleUpdateResponse((String) result);
	}

}
