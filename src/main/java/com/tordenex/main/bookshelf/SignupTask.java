/*
 * Registers a new account. The caller's request gets the organization code added and is posted to
 * the register endpoint on a worker thread. On the main thread the reply is mapped to one result
 * that is passed to the proxy.
 */
package com.tordenex.main.bookshelf;

import android.os.AsyncTask;

import com.taldatra.net.ApiClient;
import com.taldatra.ui.VersionGuard;
import com.tordenex.main.url.ApiUrls;

import org.json.JSONException;
import org.json.JSONObject;

class SignupTask extends AsyncTask<Void, Void, Void> {
  final UserProxy proxy;
  final String orgCode;
  final JSONObject request;
  JSONObject response = null;

  SignupTask(UserProxy proxy, JSONObject request, String orgCode) {
    this.proxy = proxy;
    this.request = request;
    this.orgCode = orgCode;
  }

  protected Void sendSignUpRequest(Void... params) {
    ApiClient apiClient = new ApiClient();

    try {
      // This writes into the JSONObject the caller passed, so the caller's object also gains
      // "orgCode".
      request.put("orgCode", orgCode);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    try {
      String signUpUrl = ApiUrls.baseUrl + "/user/register/";
      String rawResponse = apiClient.post(signUpUrl, request.toString(), null);
      String json = rawResponse.substring(rawResponse.indexOf("{"), rawResponse.lastIndexOf("}") + 1);
      response = new JSONObject(json);

    } catch(Exception ex) {
      ex.printStackTrace();
      response = null;
    }

    return null;
  }

  protected void handleSignUpResult(Void result) {
    // The dialog is hidden before any outcome; only the success and no-reply paths reach the
    // dismiss call at the end.
    VersionGuard ver = VersionGuard.getInstance();
    if (ver != null) {
      ver.hide();
    }
    if (response != null) {
      if (response.optString("error").equalsIgnoreCase("999")) {
        proxy.v("APPLICATION_VERSION_NOT_SUPPORTED");
        return;
      }
      if (response.has("error")) {
        try {
          // The error must be numeric: a non-numeric value throws, is caught, and the method
          // returns with no result passed on.
          int statusCode = response.getInt("error");
          proxy.b("INITIALIZE_EXCEPTION_HANLDER", statusCode);
          return;
        } catch (JSONException e) {
          e.printStackTrace();
          return;
        }
      } else {
        proxy.v("SIGNUP_SUCCESSFUL");
      }
    } else {
      proxy.v("SIGNUP_FAILED");
    }
    VersionGuard.getInstance().dismiss();
    super.onPostExecute(result);
  }

  protected Void doInBackground(Void... params) {
    return sendSignUpRequest(params);
  }

  protected void onPostExecute(Void result) {
    handleSignUpResult(result);
  }
}
