/*
 * Three steps share the cursor field in AsyncTask order: onPreExecute clears it, doInBackground
 * runs the query on a worker thread through runQuery, and onPostExecute builds the JSON on the UI
 * thread through handleResult. handleResult also closes the cursor.
 */
package com.tordenex.main;

import android.database.Cursor;

import com.taldatra.event.EventMessage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Like AnnotationUploadTask, for every book: sends the AnnotationUpload rows with isDirty = 1 as a
 * JSONArray in UPLOAD_ANNOTATIONS_FETCHED. If none are dirty, no event is sent.
 */
class AnnotationUploadListTask extends DatabaseTask {
	/**
	 * Written by the background query and read by handleResult. AsyncTask runs onPostExecute only
	 * after doInBackground returns, so the cursor is complete when it is read.
	 */
	Cursor cursor;
	final DataManager owner;

	AnnotationUploadListTask(DataManager owner) {
		super();
		this.owner = owner;
	}

	@Override
	protected void onPreExecute() {
		cursor = null;
	}

	protected Void runQuery(Void... params) {
		cursor = owner.database.rawQuery(
				"select * from AnnotationUpload where isDirty = 1", null);
		return null;
	}

	protected void handleResult(Void result) {
		try {
			// The count check matters because the do-while reads the first row before it tests
			// moveToNext. An empty cursor must not reach it.
			if (cursor != null && cursor.getCount() != 0) {
				JSONArray uploads = new JSONArray();
				cursor.moveToFirst();
				do {
					JSONObject uploadObj = new JSONObject();
					uploadObj.put("bookId",
							cursor.getString(cursor.getColumnIndex("bookId")));
					uploadObj.put("annotationId",
							cursor.getString(cursor.getColumnIndex("annotationId")));
					uploadObj.put("status",
							cursor.getInt(cursor.getColumnIndex("status")));
					// Read with getString, so isDirty goes out as text, unlike status.
					uploadObj.put("isDirty",
							cursor.getString(cursor.getColumnIndex("isDirty")));
					uploadObj.put("url",
							cursor.getString(cursor.getColumnIndex("url")));
					uploadObj.put("fileId",
							cursor.getString(cursor.getColumnIndex("fileId")));
					uploads.put(uploadObj);
				} while (cursor.moveToNext());
				EventMessage event = new EventMessage(
						"UPLOAD_ANNOTATIONS_FETCHED", uploads);
				owner.notifyEvent(event);
			}
		} catch (Exception ex) {
			// Any failure while building the array skips the event. The finally block still closes
			// the cursor.
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// This calls AsyncTask's own onPostExecute, not the override below, so handleResult is not
		// entered again.
		super.onPostExecute(result);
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
