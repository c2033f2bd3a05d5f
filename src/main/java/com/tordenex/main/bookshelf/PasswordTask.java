package com.tordenex.main.bookshelf;

import android.os.AsyncTask;

import com.taldatra.net.ApiClient;

import org.json.JSONObject;

/**
 * Posts a password recovery request (the user name; the server mails a recovery link) or a reset
 * request (the link's recovery code and the new password). A numeric "error" goes to the exception
 * handler (23, 29, 30 for recovery, 31 for reset), "999" to the version check, and no readable
 * reply counts as 32; otherwise the given success notification is sent.
 */
class PasswordTask extends AsyncTask<Void, Void, JSONObject> {
  final UserProxy proxy;
  final String url;
  final JSONObject request;
  final String successNotification;

  PasswordTask(UserProxy proxy, String url, JSONObject request, String successNotification) {
    this.proxy = proxy;
    this.url = url;
    this.request = request;
    this.successNotification = successNotification;
  }

  protected JSONObject doInBackground(Void... params) {
    try {
      String rawResponse = new ApiClient().post(url, request.toString(), null);
      return new JSONObject(rawResponse.substring(rawResponse.indexOf("{"), rawResponse.lastIndexOf("}") + 1));
    } catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }
  }

  protected void onPostExecute(JSONObject response) {
    if (response == null) {
      proxy.b("INITIALIZE_EXCEPTION_HANLDER", Integer.valueOf(32));
    } else if (response.optString("error").equals("999")) {
      proxy.v("APPLICATION_VERSION_NOT_SUPPORTED");
    } else if (response.has("error")) {
      proxy.b("INITIALIZE_EXCEPTION_HANLDER", Integer.valueOf(response.optInt("error", 32)));
    } else {
      proxy.v(successNotification);
    }
  }
}
