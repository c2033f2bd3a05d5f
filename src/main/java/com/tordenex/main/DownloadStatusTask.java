/*
 * Reads the annotationId, status and fileId of every AnnotationDownload row for one book and sends
 * them as a DOWNLOAD_STATUS_FETCHED event with a list of JSON objects. The cursor field links
 * runQuery and handleResult. handleResult closes the cursor and calls the base onPostExecute.
 */
package com.tordenex.main;

import android.database.Cursor;

import com.taldatra.event.EventMessage;

import java.util.ArrayList;

import org.json.JSONObject;

class DownloadStatusTask extends DatabaseTask {
	final DataManager owner;
	final String bookId;
	Cursor cursor = null;

	DownloadStatusTask(DataManager owner, String bookId) {
		super();
		this.owner = owner;
		this.bookId = bookId;
	}

	@Override
	protected void onPreExecute() {
		cursor = null;
	}

	protected Void runQuery(Void... params) {
		// This query has no status filter, so rows of the book in any status are returned.
		cursor = owner.database
				.rawQuery(
						"select annotationId, status, fileId from AnnotationDownload where bookId = ?",
						new String[] { String.valueOf(bookId) });
		return null;
	}

	protected void handleResult(Void result) {
		try {
			// A book with no rows gets no event.
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				ArrayList downloadList = new ArrayList();
				do {
					JSONObject downloadObject = new JSONObject();
					// Columns are found by name, and the names match the three columns selected in
					// runQuery.
					downloadObject.put(
							"annotationId",
							cursor.getString(cursor
									.getColumnIndex("annotationId")));
					downloadObject.put(
							"status",
							cursor.getInt(cursor
									.getColumnIndex("status")));
					downloadObject.put(
							"fileId",
							cursor.getString(cursor
									.getColumnIndex("fileId")));
					downloadList.add(downloadObject);
				} while (cursor.moveToNext());
				EventMessage event = new EventMessage(
						"DOWNLOAD_STATUS_FETCHED", downloadList);
				owner.notifyEvent(event);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// After this return, the finally block still closes the cursor and calls the base
			// onPostExecute.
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
