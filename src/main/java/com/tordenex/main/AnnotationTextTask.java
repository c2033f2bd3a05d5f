/*
 * Loads the AnnotationsText rows of one annotation and copies each field into the caller's params
 * object through owner.setAnnotationField. It then calls owner.processNextAnnotation with
 * requestId. runQuery reads the id from params and leaves the rows in the cursor field for
 * handleResult, which closes the cursor afterwards.
 */
package com.tordenex.main;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

class AnnotationTextTask extends DatabaseTask {
	final DataManager owner;
	Cursor cursor = null;
	final Integer requestId;
	final JSONObject params;

	AnnotationTextTask(DataManager owner, Integer requestId, JSONObject params) {
		super();
		this.owner = owner;
		this.requestId = requestId;
		this.params = params;
	}

	@Override
	protected void onPreExecute() {
		cursor = null;
	}

	protected Void runQuery(Void... params) {
		String annotationId = "";
		try {
			// If params has no id, the JSONException is only printed, and the query still runs
			// with annotationId left as the empty string.
			annotationId = this.params.getString("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		cursor = owner.database.rawQuery(
				"select * from AnnotationsText where annotationId = ?",
				new String[] { String.valueOf(annotationId) });
		return null;
	}

	protected void handleResult(Void result) {
		try {
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				do {
					// Column 1 is used as the field name and column 3 as its HTML text, so this
					// mapping depends on the AnnotationsText column order.
					String fieldName = cursor.getString(1);
					String htmlText = cursor.getString(3);
					owner.setAnnotationField(this.params, fieldName,
							htmlText);
				} while (cursor.moveToNext());
				// processNextAnnotation is called whether or not text rows exist, so an annotation
				// without text still moves on. An exception thrown before this point skips the
				// call.
				owner.processNextAnnotation(this.requestId);
			} else {
				owner.processNextAnnotation(this.requestId);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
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
