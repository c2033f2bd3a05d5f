/*
 * Reads the AssetDownload rows with status '1' or '2' and sends them as a
 * DOWNLOADABLE_ASSETS_FETCHED event holding a list of JSON objects. runQuery leaves the cursor in
 * a field for handleResult. handleResult builds the list, closes the cursor and calls the base
 * onPostExecute.
 */
package com.tordenex.main;

import android.database.Cursor;

import com.taldatra.event.EventMessage;

import java.util.ArrayList;

import org.json.JSONObject;

class AssetDownloadListTask extends DatabaseTask {
	final DataManager owner;
	Cursor cursor = null;

	AssetDownloadListTask(DataManager owner) {
		super();
		this.owner = owner;
	}

	@Override
	protected void onPreExecute() {
		cursor = null;
	}

	// Fetches the asset downloads whose status is '2' or '1'
	protected Void runQuery(Void... params) {
		cursor = owner.database
				.rawQuery(
						"select * from AssetDownload where status = '2' or status = '1'",
						null);
		return null;
	}

	protected void handleResult(Void result) {
		try {
			// Nothing is sent when no asset matches.
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				ArrayList downloadList = new ArrayList();
				// Columns are read by position from select *, so the keys follow the AssetDownload
				// column order, from 0 bookId to 9 isbn. downloadStatus is read as text, while
				// downloadId and fileSize are read as int.
				do {
					JSONObject bookObj = new JSONObject();
					bookObj.put("bookId",
							cursor.getString(0));
					bookObj.put("downloadId",
							cursor.getInt(1));
					bookObj.put("id",
							cursor.getString(2));
					bookObj.put("type",
							cursor.getString(3));
					bookObj.put("title",
							cursor.getString(4));
					bookObj.put("downloadStatus",
							cursor.getString(5));
					bookObj.put("fileSize",
							cursor.getInt(6));
					bookObj.put("downloadUrl",
							cursor.getString(7));
					bookObj.put("widgetId",
							cursor.getString(8));
					bookObj.put("isbn",
							cursor.getString(9));
					downloadList.add(bookObj);
				} while (cursor.moveToNext());
				EventMessage event = new EventMessage(
						"DOWNLOADABLE_ASSETS_FETCHED", downloadList);
				owner.notifyEvent(event);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// The finally block still runs after this return, so the cursor is closed and the base
			// onPostExecute is called, but no event is sent.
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
	}}
