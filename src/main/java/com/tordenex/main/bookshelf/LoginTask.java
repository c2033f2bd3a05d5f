/*
 * Performs a login: the User is serialized, optional fields are dropped, and the body is posted to
 * the login endpoint on a worker thread. On the main thread the reply is checked for errors,
 * enriched and passed to UserProxy.handleLoginResponse. Every path through the result handler
 * dismisses the VersionGuard dialog.
 */
package com.tordenex.main.bookshelf;

import android.os.AsyncTask;

import com.taldatra.net.ApiClient;
import com.taldatra.ui.VersionGuard;
import com.tordenex.main.url.ApiUrls;

import org.json.JSONException;
import org.json.JSONObject;

class LoginTask extends AsyncTask<Void, Void, Void> {
  final UserProxy proxy;
  final User user;
  final Boolean withOrganizationCode;
  final Boolean withDeviceInfo;
  JSONObject response = null;

  LoginTask(UserProxy proxy,
          User user,
          Boolean withOrganizationCode,
          Boolean withDeviceInfo) {
    this.proxy = proxy;
    this.user = user;
    this.withOrganizationCode = withOrganizationCode;
    this.withDeviceInfo = withDeviceInfo;
  }

  protected Void sendLoginRequest(Void... params) {
    ApiClient apiClient = new ApiClient();
    JSONObject data = null;
    try {
      data = new JSONObject(user.toJson());

      // The flags drop keys from User.toJson's output, so when a flag is false the server sees no
      // organizationCode or no deviceInfo object.
      if (!withOrganizationCode) {
        data.remove("organizationCode");
      }

      if (!withDeviceInfo) {
        data.remove("deviceInfo");
      }

    } catch (JSONException e) {
      e.printStackTrace();
    }

    try {
      String loginUrl = ApiUrls.baseUrl + "/user/login/";
      // If building data failed, data is null; this line then throws into the catch below, which
      // ends with response null.
      String rawResponse = apiClient.post(loginUrl, data.toString(), null);
      String json = rawResponse.substring(rawResponse.indexOf("{"), rawResponse.lastIndexOf("}") + 1);
      response = new JSONObject(json);

    } catch (Exception ex) {
      ex.printStackTrace();
      response = null;
    }

    return null;
  }

  protected void handleLoginResult(Void result) {
    if (response != null) {
      // Error "999" closes the wait dialog and is reported as an unsupported version.
      if (response.optString("error").equalsIgnoreCase("999")) {
        VersionGuard.getInstance().dismiss();
        proxy.v("APPLICATION_VERSION_NOT_SUPPORTED");
        return;
      }
      //Means there was an error in the login.
      if (response.has("error")) {
        String errorMessage = "";
        try {
          errorMessage = response.getString("error");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        VersionGuard.getInstance().dismiss();
        proxy.b("LOGIN_FAILED", errorMessage);
        return;
      }

      // The current base URL travels with the reply into handleLoginResponse, which on a repeat
      // login of the same user uses it to fetch library books.
      if (proxy.useAltService) {
        try {
          response.put("altServiceURL", ApiUrls.getBaseUrl());
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      proxy.normalizeRole(response);
      try {
        // The reply is tagged with the entered user name as "email" before it is handed on.
        response.put("email", user.getUserName());
      } catch (JSONException e) {
        e.printStackTrace();
      }
      proxy.handleLoginResponse(response);
    } else {
      proxy.b("LOGIN_FAILED", Integer.valueOf(0));
    }
    VersionGuard.getInstance().dismiss();
    super.onPostExecute(result);
  }

  protected Void doInBackground(Void... params) {
    return sendLoginRequest(params);
  }

  protected void onPostExecute(Void result) {
    handleLoginResult(result);
  }
}
