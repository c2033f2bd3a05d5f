/*
 * Reads the extraParams text of the first UserInfo row and passes it to owner.setUserExtraParam,
 * which receives altServiceURL as the key and the URL given to the constructor as the value.
 */
package com.tordenex.main;

import android.database.Cursor;

class ServiceUrlTask extends DatabaseTask {
	final DataManager owner;
	Cursor cursor = null;
	final String serviceUrl;

	ServiceUrlTask(DataManager owner, String userIdArg) {
		super();
		this.owner = owner;
		// The userIdArg argument is the value written as altServiceURL.
		this.serviceUrl = userIdArg;
	}

	@Override
	protected void onPreExecute() {
	}

	protected Void runQuery(Void... params) {
		// The query has no filter; if UserInfo holds several rows, only the first row's
		// extraParams is used.
		cursor = owner.database.rawQuery("select extraParams from UserInfo",
				null);
		return null;
	}

	protected void handleResult(Void result) {
		if (cursor != null && cursor.getCount() != 0) {
			try {
				cursor.moveToFirst();
				String inExtraParams = cursor.getString(0);
				owner.setUserExtraParam(inExtraParams, "altServiceURL", serviceUrl);
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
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
