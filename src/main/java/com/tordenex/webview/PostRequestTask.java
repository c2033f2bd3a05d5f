/*
 * Runs an HTTP call described by a JSON string in the background and posts the response body to
 * the JavaScript bridge with code 1004 on the main thread.
 */
package com.tordenex.webview;

import android.os.AsyncTask;

import com.taldatra.net.ApiClient;
import com.tordenex.jsbridge.JsBridge;

import org.json.JSONException;
import org.json.JSONObject;

class PostRequestTask extends AsyncTask<Void, Void, Void> {
	final WebviewProxy proxy;
	final String requestJson;
	String responseBody = null;
	PostRequestTask(WebviewProxy proxy, String payload)
	{
		this.proxy = proxy;
		this.requestJson = payload;
	}
	
	@Override
	protected Void doInBackground(Void... params) {

		ApiClient apiClient = new ApiClient();
		try {
			JSONObject oRequest = new JSONObject(requestJson);
			
			// The "url" key is required. "method" defaults to post, and any other value, ignoring
			// case, becomes get, e.g. "PUT" sends a GET. A post form-encodes the required "data"
			// object.
			String method = oRequest.has("method") == true ? oRequest.getString("method") : "post";
			String url = oRequest.getString("url");
			
			method = method.toLowerCase().equals("post") == true ? "post": "get";
			if (method.equals("post")) {
				JSONObject data = oRequest.getJSONObject("data");
				responseBody = apiClient.post(url, proxy.buildQueryString(data), "application/x-www-form-urlencoded; charset=UTF-8");
			} else {
				responseBody = apiClient.get(url);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// When the JSON cannot be parsed, the body stays null and nothing is sent.
		if(responseBody!=null){
			JsBridge.getInstance().sendNativeResponse(responseBody, 1004);
		}
	}
}
