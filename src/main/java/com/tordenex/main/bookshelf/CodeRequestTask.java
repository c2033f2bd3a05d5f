/*
 * Sends an access code to the book-access endpoint in the background and, on the main thread,
 * passes any non-empty reply to BookshelfManager.handleResponseError.
 */
package com.tordenex.main.bookshelf;

import com.taldatra.net.ApiClient;
import com.tordenex.bookshelf.BaseAsyncTask;
import com.tordenex.main.url.ApiUrls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CodeRequestTask extends BaseAsyncTask {
  final BookshelfManager owner;
  final String code;
  private JSONArray pageArray = null;
  private JSONObject pageObject = null;
  CodeRequestTask(BookshelfManager owner, String code) {
    this.owner = owner;
    this.code = code;

  }
  protected String sendPageRequest(Void... params) {
    ApiClient apiClient = new ApiClient();
    JSONObject data = new JSONObject();
    try {
      // If put fails, the code is left out and an empty object is posted.
      data.put("code", code);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return apiClient.post(ApiUrls.bookAccessUrl(), data.toString(), null);
  }

  protected void handlePageResponse(String response) {
    super.onPostExecute(response);
    // A null or empty reply is skipped, so nothing reaches the owner.
    if (response != null && !response.equals("")) {
      owner.handleResponseError(response);
    }
  }

  protected Object doInBackground(Object[] params) {
    return sendPageRequest((Void[])params);
  }

  protected void onPostExecute(Object response) {
    handlePageResponse((String)response);
  }
}
