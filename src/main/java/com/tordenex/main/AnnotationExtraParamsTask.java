/*
 * Loads the stored extraParams text of one annotation and passes it, together with the params
 * given to the constructor, to owner.updateAnnotation. The cursor field carries the query result
 * from runQuery to handleResult, which closes it and calls the base onPostExecute.
 */
package com.tordenex.main;

import android.database.Cursor;

import org.json.JSONObject;

class AnnotationExtraParamsTask extends DatabaseTask {
	final DataManager owner;
	Cursor cursor = null;
	final JSONObject params;
	final String annotationId;

	AnnotationExtraParamsTask(DataManager owner, JSONObject params,
			String annotationId) {
		super();
		this.owner = owner;
		this.params = params;
		this.annotationId = annotationId;
	}

	@Override
	protected void onPreExecute() {
		cursor = null;
	}

	protected Void runQuery(Void... params) {
		cursor = owner.database.rawQuery(
				"select extraParams from Annotations where id = ?",
				new String[] { String.valueOf(annotationId) });
		return null;
	}

	protected void handleResult(Void result) {
		try {
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				// If more than one row matches the id, updateAnnotation is called once for each
				// row.
				do {
					String inExtraParams = cursor.getString(0);
					owner.updateAnnotation(inExtraParams, this.params);
				} while (cursor.moveToNext());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// The finally block still runs after this return, so the cursor is closed and the base
			// onPostExecute is called.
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
