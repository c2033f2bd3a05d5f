/*
 * Collects the AnnotationUpload rows of one book that have isDirty = 1 and publishes them as a
 * BOOK_UPLOAD_ANNOTATIONS_FETCHED event carrying a JSONArray. runQuery stores the cursor in a
 * field. handleResult, called from onPostExecute, builds the array, closes the cursor and then
 * calls the base onPostExecute.
 */
package com.tordenex.main;

import android.database.Cursor;

import com.taldatra.event.EventMessage;

import org.json.JSONArray;
import org.json.JSONObject;

class AnnotationUploadTask extends DatabaseTask {
	Cursor cursor;
	final DataManager owner;
	final String bookId;

	AnnotationUploadTask(DataManager owner, String bookId) {
		super();
		this.owner = owner;
		this.bookId = bookId;
	}

	@Override
	protected void onPreExecute() {
		cursor = null;
	}

	protected Void runQuery(Void... params) {
		cursor = owner.database
				.rawQuery(
						"select * from AnnotationUpload where bookId = ? and isDirty = 1",
						new String[] { String.valueOf(bookId) });
		return null;
	}

	protected void handleResult(Void result) {
		try {
			// No event is sent when the book has no dirty rows.
			if (cursor != null && cursor.getCount() != 0) {
				JSONArray bookObjects = new JSONArray();
				cursor.moveToFirst();
				do {
					JSONObject bookObj = new JSONObject();
					// Columns are looked up by name, so a change in column order does not shift
					// the keys. A missing column gives index -1, and the read then throws into the
					// catch block.
					bookObj.put("bookId",
							cursor.getString(cursor.getColumnIndex("bookId")));
					bookObj.put("annotationId",
							cursor.getString(cursor.getColumnIndex("annotationId")));
					bookObj.put("status",
							cursor.getInt(cursor.getColumnIndex("status")));
					// isDirty is read as a string, so the JSON carries it as text, such as "1",
					// rather than as a number.
					bookObj.put("isDirty",
							cursor.getString(cursor.getColumnIndex("isDirty")));
					bookObj.put("url",
							cursor.getString(cursor.getColumnIndex("url")));
					bookObj.put("fileId",
							cursor.getString(cursor.getColumnIndex("fileId")));
					bookObjects.put(bookObj);
				} while (cursor.moveToNext());
				EventMessage event = new EventMessage(
						"BOOK_UPLOAD_ANNOTATIONS_FETCHED",
						bookObjects);
				owner.notifyEvent(event);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// This call is outside the try, so it runs after success, an empty result and an exception
		// alike.
		super.onPostExecute(result);
	}
	@Override
	protected Object doInBackground(Object[] params) {
		 return this.runQuery((Void[])params);
	}

	@Override
	protected void onPostExecute(Object result) {
		 handleResult((Void)result);
	}
	

}
