/*
 * Reads every row of Download and sends them in a DOWNLOAD_DATA_FETCHED event, each row as a JSON
 * object keyed by the DownloadConstants names. runQuery fills the cursor field. handleResult,
 * called from onPostExecute, builds the list, closes the cursor and calls the base onPostExecute.
 */
package com.tordenex.main;

import android.database.Cursor;

import com.taldatra.event.EventMessage;
import com.tordenex.util.DownloadConstants;

import java.util.ArrayList;

import org.json.JSONObject;

class DownloadListTask extends DatabaseTask {
	final DataManager owner;
	Cursor cursor = null;
	/**
	 * This list is created with the task and filled in handleResult, and the same list object goes
	 * out in the event.
	 */
	ArrayList downloads = new ArrayList();

	DownloadListTask(DataManager owner) {
		super();
		this.owner = owner;
	}

	@Override
	protected void onPreExecute() {
		cursor = null;
	}

	protected Void runQuery(Void... params) {
		cursor = owner.database.rawQuery("select * from Download", null);
		return null;
	}

	protected void handleResult(Void result) {
		try {
			// An empty table sends no event.
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				do {
					JSONObject downloadObject = new JSONObject();
					downloadObject.put(DownloadConstants.bookIdKey,
							cursor.getString(0));
					// The four download ids in columns 1 to 4 are read as long; the book id and
					// isbn are read as strings.
					downloadObject.put(DownloadConstants.downloadIdKey,
							cursor.getLong(1));
					downloadObject.put(
							DownloadConstants.bookDetailDownloadIdKey,
							cursor.getLong(2));
					downloadObject.put(DownloadConstants.saveSyncDownloadIdKey,
							cursor.getLong(3));
					downloadObject.put(DownloadConstants.searchDownloadIdKey,
							cursor.getLong(4));
					downloadObject.put(DownloadConstants.isbnKey,
							cursor.getString(5));
					downloads.add(downloadObject);
				} while (cursor.moveToNext());
				EventMessage event = new EventMessage(
						"DOWNLOAD_DATA_FETCHED", downloads);
				owner.notifyEvent(event);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// The finally block still closes the cursor and calls the base onPostExecute after
			// this return.
			return;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			super.onPostExecute(result);
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return this.runQuery((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((Void) result);
	}
}
