package com.tordenex.main;

import android.database.Cursor;

import com.taldatra.event.EventMessage;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class BookshelfTask extends DatabaseTask {
	Cursor cursor;
	final DataManager owner;

	BookshelfTask(DataManager owner) {
		super();
		this.owner = owner;
	}

	@Override
	protected void onPreExecute() {
		cursor = null;
	}

	protected Void runQuery(Void... params) {
		cursor = owner.database.rawQuery("select * from Library", null);
		return null;
	}

	protected void handleResult(Void result) {
		try {
			if (cursor != null && cursor.getCount() != 0) {
				ArrayList bookList = new ArrayList();
				cursor.moveToFirst();
				do {
					JSONObject bookObj = new JSONObject();
					// Positions follow the Library column order from select *, so a change to that
					// order shifts every key read by index.
					bookObj.put("id", cursor.getString(0));
					bookObj.put("title", cursor.getString(1));
					bookObj.put("cover", cursor.getString(2));
					bookObj.put("isbn", cursor.getString(3));
					bookObj.put("author", cursor.getString(4));
					bookObj.put("expiry", cursor.getString(5));
					// Column 14 should be JSON. A null or unparsable value gives empty extra params.
					JSONObject libExtraParams = parseExtraParams(
							cursor.getString(14));
					// mergeLibraryFields runs before publisher and the later keys are put. Any of
					// those keys that it sets is replaced by the column value.
					owner.mergeLibraryFields(bookObj, libExtraParams);
					bookObj.put("publisher", cursor.getString(6));
					bookObj.put("description", cursor.getString(7));
					bookObj.put("src_url", cursor.getString(8));
					bookObj.put("package_doc_path", cursor.getString(9));
					bookObj.put("download_url", cursor.getString(10));
					bookObj.put("encryptionKey", cursor.getString(11));
					bookObj.put("lastReadLocation", cursor.getString(12));
					bookObj.put("groups", cursor.getString(13));
					bookObj.put("downloadStatus", cursor.getInt(15));
					bookObj.put("opcr_url", cursor.getString(16));
					bookObj.put("searchDBDownloadStatus", cursor.getString(17));
					String copyRight = "";
					if(!cursor.isNull(cursor.getColumnIndex("copyright")))
					copyRight = cursor.getString(cursor.getColumnIndex("copyright"));
					bookObj.put("copyright",copyRight);
					bookList.add(bookObj);
				} while (cursor.moveToNext());
				EventMessage event = new EventMessage(
						"BOOKSHELF_DATA_FETCHED", bookList);
				owner.notifyEvent(event);
			} else {
				EventMessage event = new EventMessage(
						"BOOKSHELF_NO_DATA", null);
				owner.notifyEvent(event);
			}
		} catch (Exception ex) {
			// After an exception, neither event is sent.
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		super.onPostExecute(result);
	}

	/**
	 * Never returns null. Null input and text that does not parse as a JSON object both give a new
	 * empty JSONObject, so the caller can merge without checks.
	 */
	private static JSONObject parseExtraParams(String raw) {
		if (raw == null) {
			return new JSONObject();
		}
		try {
			return new JSONObject(raw);
		} catch (JSONException ex) {
			ex.printStackTrace();
			return new JSONObject();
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
