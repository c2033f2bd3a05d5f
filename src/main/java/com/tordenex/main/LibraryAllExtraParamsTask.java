/*
 * Walks every Library row, parses its extraParams text and passes the result with the bookId to
 * owner.saveLibraryBook. It queries the SQLiteDatabase given to the constructor rather than
 * owner.database. handleResult closes the cursor and calls the base onPostExecute when it is done.
 */
package com.tordenex.main;

import android.database.Cursor;
import android.util.Log;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONObject;

class LibraryAllExtraParamsTask extends DatabaseTask {
	final DataManager owner;
	Cursor cursor = null;
	final SQLiteDatabase database;

	LibraryAllExtraParamsTask(DataManager owner, SQLiteDatabase database) {
		super();
		this.owner = owner;
		this.database = database;
	}

	@Override
	protected void onPreExecute() {
		cursor = null;
	}

	protected Void runQuery(Void... params) {
		// Column 0 is extraParams and column 1 is bookId, which matches the reads in handleResult.
		cursor = this.database.rawQuery("SELECT extraParams , bookId FROM Library", null);
		return null;
	}

	protected void handleResult(Void result) {
		try {
			if (cursor != null && cursor.getCount() != 0) {
				String inExtraParams = "";
				String bookId = "";
				Log.d("", "cursor " + cursor.getCount());
				cursor.moveToFirst();
				do {
					inExtraParams = cursor.getString(0);
					bookId = cursor.getString(1);
					// A row whose extraParams is not valid JSON is skipped, and the rows after it
					// are still saved.
					JSONObject extraParams;
					try {
						extraParams = new JSONObject(inExtraParams);
					} catch (Exception rowEx) {
						Log.w("", "skipping Library row with unparsable extraParams, bookId " + bookId, rowEx);
						continue;
					}
					owner.saveLibraryBook(extraParams, bookId);
				} while (cursor.moveToNext());
			} else {
				Log.d("", "cursor " + cursor.getCount());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// An exception from saveLibraryBook lands here and stops the remaining rows. The
			// finally block still closes the cursor and calls the base onPostExecute.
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
