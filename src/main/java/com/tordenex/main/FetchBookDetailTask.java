package com.tordenex.main;

import android.database.Cursor;

import com.taldatra.event.EventMessage;

import org.json.JSONObject;

/**
 * Reads one book's Library row for the reader. detailPopulated is the book's
 * isBookDetailPopulated flag: 1 means the details were stored on an earlier opening, so the row
 * is sent as BOOKDETAIL_DATA_FETCHED (a JSONObject in the server's key names, with the
 * extraParams merged in). With any other flag, or no row, BOOKDETAIL_NO_DATA is sent and the
 * details are loaded from the downloaded detail file instead.
 */
class FetchBookDetailTask extends DatabaseTask {
	final DataManager owner;
	final int detailPopulated;
	final String bookId;
	Cursor cursor = null;

	FetchBookDetailTask(DataManager owner, int detailPopulated, String bookId) {
		super();
		this.owner = owner;
		this.detailPopulated = detailPopulated;
		this.bookId = bookId;
	}

	@Override
	protected void onPreExecute() {
		cursor = null;
	}

	protected Void runQuery(Void... params) {
		if (detailPopulated == 1) {
			cursor = owner.database.rawQuery("select * from Library where bookId = ?",
					new String[] { String.valueOf(bookId) });
		}
		return null;
	}

	private String column(String name) {
		int index = cursor.getColumnIndex(name);
		if (index < 0 || cursor.isNull(index))
			return "";
		return cursor.getString(index);
	}

	protected void handleResult(Void result) {
		try {
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				JSONObject bookObj = new JSONObject();
				bookObj.put("id", column("bookId"));
				bookObj.put("title", column("bookTitle"));
				bookObj.put("cover", column("cover"));
				bookObj.put("isbn", column("isbn"));
				bookObj.put("author", column("author"));
				bookObj.put("expiry", column("expiry"));
				// As in BookshelfTask: the stored extraParams first, the columns after them win.
				String extraParams = column("extraParams");
				if (!extraParams.equals("")) {
					owner.mergeLibraryFields(bookObj, new JSONObject(extraParams));
				}
				bookObj.put("publisher", column("publisher"));
				bookObj.put("description", column("description"));
				bookObj.put("src_url", column("url"));
				bookObj.put("package_doc_path", column("packageDocumentPath"));
				bookObj.put("download_url", column("downloadURL"));
				bookObj.put("encryptionKey", column("encryptionKey"));
				bookObj.put("lastReadLocation", column("lastReadLocation"));
				bookObj.put("groups", column("groups"));
				bookObj.put("opcr_url", column("opcr_url"));
				bookObj.put("copyright", column("copyright"));
				int status = cursor.getColumnIndex("downloadStatus");
				if (status >= 0 && !cursor.isNull(status))
					bookObj.put("downloadStatus", cursor.getInt(status));
				int searchStatus = cursor.getColumnIndex("searchDBDownloadStatus");
				if (searchStatus >= 0 && !cursor.isNull(searchStatus))
					bookObj.put("searchDBDownloadStatus", cursor.getInt(searchStatus));
				EventMessage event = new EventMessage(
						"BOOKDETAIL_DATA_FETCHED", bookObj);
				owner.notifyEvent(event);
			} else {
				EventMessage event = new EventMessage(
						"BOOKDETAIL_NO_DATA", null);
				owner.notifyEvent(event);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// An unreadable row is treated as missing, so the caller still hears back.
			owner.notifyEvent(new EventMessage("BOOKDETAIL_NO_DATA", null));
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
