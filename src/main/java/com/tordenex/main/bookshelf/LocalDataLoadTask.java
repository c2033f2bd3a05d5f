/*
 * Asynchronous task that reads the current book's stored content file off the main thread and
 * hands the parsed JSON to the manager's sync service. The background step keeps its result in
 * loadedData instead of returning it, and the completion step acts only when that field was set.
 */
package com.tordenex.main.bookshelf;

import com.taldatra.util.AppUtils;
import com.tordenex.bookshelf.BaseAsyncTask;

import org.json.JSONObject;

class LocalDataLoadTask extends BaseAsyncTask {
	private JSONObject loadedData = null;
	final BookshelfManager owner;

	LocalDataLoadTask(BookshelfManager manager) {
		owner = manager;
	}

	protected Void loadLocalInBackground(Void... params) {
		String bookContentPath = owner.storage.fetchBookContent(owner.currentBook
				.getBookId());
		try {
			AppUtils utils = AppUtils.getInstance();
			String localData = utils.readFile(bookContentPath);
			loadedData = new JSONObject(localData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	protected void applyLocalData(Void result) {
		if (loadedData != null) {
			owner.syncService.attach(owner);
			owner.syncService.loadLocalData(loadedData,
					owner.currentBook.getBookId());
		}
		super.onPostExecute(result);
	}

	@Override
	protected Object doInBackground(Object[] objectparams) {
		return loadLocalInBackground((Void[]) objectparams);
	}

	@Override
	protected void onPostExecute(Object result) {
		applyLocalData((Void) result);
	}
}
