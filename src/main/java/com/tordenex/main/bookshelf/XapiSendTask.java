/*
 * Asynchronous task that posts a caller-built body to the last-read URL for one book. The
 * background step returns the raw reply, and the completion step passes it only to the superclass,
 * without reading its content.
 */
package com.tordenex.main.bookshelf;

import com.taldatra.net.ApiClient;
import com.tordenex.bookshelf.BaseAsyncTask;
import com.tordenex.main.url.ApiUrls;

class XapiSendTask extends BaseAsyncTask {
	final BookshelfManager owner;
	final String bookId;
	final String body;

	XapiSendTask(BookshelfManager manager, String bookId, String body) {
		owner = manager;
		this.bookId = bookId;
		this.body = body;
	}

	protected String sendInBackground(Void... params) {
		ApiClient client = new ApiClient();
		String requestBody = body;
		String result = client.request(ApiUrls.lastReadUrl(bookId), requestBody,
				null);
		return result;
	}

	protected void onSendCompleted(String result) {
		super.onPostExecute(result);
		if (result != null && !result.equals("")) {
		}
	}

	@Override
	protected Object doInBackground(Object[] objectparams) {
		return sendInBackground((Void[]) objectparams);
	}

	@Override
	protected void onPostExecute(Object result) {
		onSendCompleted((String) result);
	}

}
