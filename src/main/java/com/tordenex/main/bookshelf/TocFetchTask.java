/*
 * Asynchronous task that fetches a book's table of contents from a given URL and stores it on the
 * matching book of the manager. The reply is first tried as a JSON object to catch the 999 version
 * error. TOC_DATA_FETCHED is posted in every case except that one.
 */
package com.tordenex.main.bookshelf;

import android.util.Log;

import com.taldatra.net.ApiClient;
import com.tordenex.bookshelf.BaseAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

class TocFetchTask extends BaseAsyncTask {
	final BookshelfManager owner;
	final String bookId;
	final String url;

	TocFetchTask(BookshelfManager manager, String bookId, String url) {
		owner = manager;
		this.bookId = bookId;
		this.url = url;
	}

	protected String fetchTocInBackground(Void... params) {
		ApiClient client = new ApiClient();
		return client.fetch(url);
	}

	protected void handleTocResponse(String result) {
		super.onPostExecute(result);
		Log.d("JSLogs", "fetchTOCDataFromServer");
		if (result != null && !result.equals("")) {
			// A reply that parses as a JSON object, error or not, is never stored as the TOC; only
			// a reply that fails object parsing, such as a JSON array, reaches setTocFromJson.
			try {
				JSONObject jsonObject =new JSONObject(result);
				String error= jsonObject.optString("error");
				if(error.equalsIgnoreCase("999")){
					owner.postEvent("APPLICATION_VERSION_NOT_SUPPORTED");
					return;
				}
			} catch (JSONException e) {
				// Not a JSON error object: treat the response as the TOC data
				owner.findBookById(bookId).setTocFromJson(result);
			}
		}
		owner.postEvent("TOC_DATA_FETCHED");
	}

	@Override
	protected Object doInBackground(Object[] objectparams) {
		return fetchTocInBackground((Void[]) objectparams);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleTocResponse((String) result);
	}

}
