/*
 * Reads the AnnotationDownload rows whose status is '1' or '2' and publishes them as a
 * DOWNLOADABLE_RECORDINGS_FETCHED event carrying a list of JSON objects. runQuery leaves its
 * result in the cursor field. handleResult, reached through onPostExecute, walks that cursor,
 * closes it and then calls the base onPostExecute.
 */
package com.tordenex.main;

import android.database.Cursor;

import com.taldatra.event.EventMessage;

import java.util.ArrayList;

import org.json.JSONObject;

class AnnotationDownloadListTask extends DatabaseTask {
	final DataManager owner;
	Cursor cursor = null;

	AnnotationDownloadListTask(DataManager owner) {
		super();
		this.owner = owner;
	}

	@Override
	protected void onPreExecute() {
		cursor = null;
	}

	protected Void runQuery(Void... params) {
		cursor = owner.database
				.rawQuery(
						"select * from AnnotationDownload where status = '2' or status = '1'",
						null);
		return null;
	}

	protected void handleResult(Void result) {
		try {
			// When no row matches, no event is sent at all.
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				ArrayList downloadList = new ArrayList();
				// Columns are read by position from select *, so the keys follow the
				// AnnotationDownload column order: 0 bookId, 1 id, 2 downloadId, 3 status, 4
				// download_url and 5 fileId.
				do {
					JSONObject downloadObj = new JSONObject();
					downloadObj.put(
							"bookId",
							cursor.getString(0));
					downloadObj
							.put("id",
									cursor.getString(1));
					downloadObj.put(
							"downloadId",
							cursor.getInt(2));
					downloadObj
							.put("status",
									cursor.getInt(3));
					downloadObj.put(
							"download_url",
							cursor.getString(4));
					downloadObj
							.put("fileId",
									cursor.getString(5));
					downloadList.add(downloadObj);
				} while (cursor.moveToNext());
				EventMessage event = new EventMessage(
						"DOWNLOADABLE_RECORDINGS_FETCHED", downloadList);
				owner.notifyEvent(event);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// This return does not skip the finally block. The cursor is still closed and the base
			// onPostExecute still runs after a failure; only the event is lost.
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
