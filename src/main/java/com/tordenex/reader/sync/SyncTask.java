/*
 * Sends a sync payload to the sync URL off the UI thread and parses the JSON reply. On the UI
 * thread, it reports version or server errors, or passes the reply to
 * SyncManager.handleSyncResponse and signals completion. Full and incremental syncs report
 * different events.
 */
package com.tordenex.reader.sync;

import android.os.AsyncTask;
import android.util.Log;

import com.taldatra.net.ApiClient;
import com.taldatra.util.AppUtils;
import com.tordenex.main.AppState;
import com.tordenex.main.url.ApiUrls;
import com.tordenex.util.StoragePaths;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

class SyncTask extends AsyncTask<Void, Void, Void> {
	JSONObject result = null;
	final JSONObject payload;
	final Boolean fullSync;
	final SyncManager owner;

	SyncTask(SyncManager owner, Boolean fullSync, JSONObject syncPayload) {
		super();
		this.owner = owner;
		this.fullSync = fullSync;
		this.payload = syncPayload;
	}

	protected Void doInBackground(Void... voids) {
		ApiClient req = new ApiClient();
		try {

			// A previously saved sync response is used once instead of contacting the server.
			String savedSyncFilePath=StoragePaths.getInstance().getSaveSyncPath(AppState.sessionToken);
			File savedSyncFile=new File(savedSyncFilePath);
			String Js="";
			if(savedSyncFile.exists())	{
				Js=AppUtils.getInstance().readFile(savedSyncFilePath);
				savedSyncFile.delete();
			}else{
				Js=req.post(ApiUrls.syncUrl(AppState.sessionToken), payload.toString(),
								null);
				
			}

			// Trims the reply to the outermost braces; a reply or saved file without them throws
			// and is reported as ERROR_IN_SYNC.
			String t0 = Js.substring(Js.indexOf("{"),
					Js.lastIndexOf("}") + 1);

			result = new JSONObject(t0);

		} catch (Exception e) {
			owner.clearSyncCache();
			e.printStackTrace();
			result = null;
		}

		return null;
	}

	protected void onPostExecute(Void v) {

		if (result != null) {

			// Error "999" is checked before the generic error branch, so it gets its own event.
			if (result.optString("error").equalsIgnoreCase(
					"999")) {
				owner.clearSyncCache();
				owner.v("APPLICATION_VERSION_NOT_SUPPORTED");
				return;

			}

			if (result.has("error")) {
				int errorId;
				try {
					Log.d("JSLog","got error--- remove busy cursor---");
					errorId = result.getInt("error");
					owner.clearSyncCache();
					owner.appState.notifyEvent(
							"INITIALIZE_EXCEPTION_HANLDER", errorId);

				} catch (JSONException e) {
					e.printStackTrace();
				}

				return;
			}

			owner.handleSyncResponse(result);

			// A full sync reports DATA_SYNCED without calling clearSyncCache; an incremental sync
			// calls clearSyncCache and then reports SEND_SYNCED_DATA_TO_JS.
			if (fullSync) {
				owner.v("DATA_SYNCED");
			} else {
				owner.clearSyncCache();
				owner.v("SEND_SYNCED_DATA_TO_JS");
			}

		} else {
			owner.clearSyncCache();
			owner.v("ERROR_IN_SYNC");
		}

		super.onPostExecute(v);
	}
}
