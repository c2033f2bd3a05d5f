/*
 * Reads the stored extraParams text of one Library book and hands it to owner.updateLibraryParam,
 * together with the book id, the name and the params given to the constructor. Only the first
 * matching row is used.
 */
package com.tordenex.main;

import android.database.Cursor;

import org.json.JSONObject;

class LibraryExtraParamsTask extends DatabaseTask {
	final DataManager owner;
	Cursor cursor = null;
	final JSONObject params;
	final String bookId;
	final String name;

	LibraryExtraParamsTask(DataManager owner, String bookId, String name,
			JSONObject params) {
		super();
		this.owner = owner;
		this.bookId = bookId;
		this.name = name;
		this.params = params;
	}

	@Override
	protected void onPreExecute() {
	}

	protected Void runQuery(Void... params) {
		cursor = owner.database.rawQuery(
				"select extraParams from Library where bookId = ?",
				new String[] { String.valueOf(bookId) });
		return null;
	}

	protected void handleResult(Void result) {
		if (cursor != null && cursor.getCount() != 0) {
			try {
				cursor.moveToFirst();
				String inExtraParams = cursor.getString(0);
				owner.updateLibraryParam(inExtraParams, bookId, name,
						params);
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				// The cursor is closed here once the row has been used or the update has failed.
				cursor.close();
			}
		}
		super.onPostExecute(result);
		cursor.close();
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
