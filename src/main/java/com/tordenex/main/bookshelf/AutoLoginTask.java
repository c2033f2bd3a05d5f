/*
 * Logs in with a device-based request in the background. The body is built once in the constructor
 * through UserProxy.buildLoginRequest and posted to the login endpoint on a worker thread. The
 * parsed reply is handed back to the proxy on the main thread.
 */
package com.tordenex.main.bookshelf;

import android.app.Activity;
import android.os.AsyncTask;

import com.taldatra.net.ApiClient;
import com.tordenex.main.url.ApiUrls;

import org.json.JSONObject;

class AutoLoginTask extends AsyncTask<Void, Void, Void> {
  final UserProxy proxy;
  final Activity activity;
  final JSONObject request;
  JSONObject response = null;
  JSONObject requestBody;

  /**
   * Building the body here runs on the thread that creates the task, and that is where the
   * Activity's resources are read.
   */
  AutoLoginTask(UserProxy proxy, JSONObject request, Activity context) {
    this.proxy = proxy;
    this.request = request;
    this.activity = context;
    requestBody = proxy.buildLoginRequest(request, context);
  }

  protected Void sendLoginRequest(Void... params) {
    ApiClient apiClient = new ApiClient();

    // Send the request and receive a response.
    try {
      String data = requestBody.toString();

      String url = ApiUrls.baseUrl + "/user/login/";
      String rawResponse = apiClient.post(url, data, null);
      // Keeps only the text from the first "{" to the last "}"; a reply without braces ends in the
      // catch below with response null.
      String json = rawResponse.substring(rawResponse.indexOf("{"), rawResponse.lastIndexOf("}") + 1);
      response = new JSONObject(json);

    } catch (Exception ex) {
      ex.printStackTrace();
      response = null;
    }

    return null;
  }

  protected void handleLoginResult(Void result) {
    // Unlike LoginTask, the reply goes to handleLoginResponse without error, role or email
    // handling; any failure to reach or parse it becomes LOGIN_FAILED with 0.
    if (response != null) {
      proxy.handleLoginResponse(response);
    } else {
      proxy.b("LOGIN_FAILED", Integer.valueOf(0));
    }

    super.onPostExecute(result);
  }

  protected Void doInBackground(Void... params) {
    return sendLoginRequest(params);
  }

  protected void onPostExecute(Void result) {
    handleLoginResult(result);
  }
}
