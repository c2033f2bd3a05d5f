/*
 * Sends a body-less POST to the logout URL in the background and ignores the reply; UserProxy
 * starts it whenever the login state turns false.
 */
package com.tordenex.main.bookshelf;

import android.os.AsyncTask;

import com.taldatra.net.ApiClient;
import com.tordenex.main.url.ApiUrls;

class WarmUpTask extends AsyncTask<Void, Void, Void> {
  final UserProxy proxy;
  WarmUpTask(UserProxy proxy) {
    this.proxy = proxy;
  }

  protected Void sendWarmUpRequest(Void... params) {
    ApiClient apiClient = new ApiClient();
    try {
      String url = ApiUrls.logoutUrl();
      // Network and other failures are printed and swallowed, so no outcome reaches the proxy.
      apiClient.post(url, null, null);
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return null;
  }

  protected void handleWarmUpResult(Void result) {
    super.onPostExecute(result);
  }

  protected Void doInBackground(Void... params) {
    return sendWarmUpRequest(params);
  }

  protected void onPostExecute(Void result) {
    handleWarmUpResult(result);
  }
}
