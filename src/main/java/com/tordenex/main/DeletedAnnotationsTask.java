package com.tordenex.main;

import android.database.Cursor;

import com.taldatra.event.EventMessage;

import java.util.ArrayList;

/**
 * Reads the ids of the book's annotations that were deleted here but not yet synced (deleted = 1)
 * and sends them as an ArrayList of String in deletedAnnotationsFetched. No rows give an empty
 * list, so the event is always sent.
 */
class DeletedAnnotationsTask extends DatabaseTask {
	final DataManager owner;
	final String bookId;
	Cursor cursor = null;

	DeletedAnnotationsTask(DataManager owner, String bookId) {
		super();
		this.owner = owner;
		this.bookId = bookId;
	}

	@Override
	protected void onPreExecute() {
		cursor = null;
	}

	protected Void runQuery(Void... params) {
		cursor = owner.database.rawQuery(
				"SELECT id FROM Annotations WHERE bookId = ? AND deleted = 1",
				new String[] { String.valueOf(bookId) });
		return null;
	}

	protected void handleResult(Void result) {
		ArrayList ids = new ArrayList();
		try {
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				do {
					ids.add(cursor.getString(0));
				} while (cursor.moveToNext());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		owner.notifyEvent(new EventMessage("deletedAnnotationsFetched", ids));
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
