/*
 * Finds the ids of non-deleted annotations that have a label or text entry in AnnotationsText
 * containing the search text. It publishes them as an annotationsSearchResultsFetched event.
 * Unlike several tasks here, it also sends that event, with an empty list, when nothing matches.
 * Only an exception leaves the listener without a reply.
 */
package com.tordenex.main;

import android.database.Cursor;

import com.taldatra.event.EventMessage;

import java.util.ArrayList;

import org.json.JSONObject;

class AnnotationSearchTask extends DatabaseTask {
	final DataManager owner;
	Cursor cursor = null;
	final String searchText;

	AnnotationSearchTask(DataManager owner, String searchText) {
		super();
		this.owner = owner;
		this.searchText = searchText;
	}

	@Override
	protected void onPreExecute() {
		cursor = null;
	}

	protected Void runQuery(Void... params) {
		// The text is bound as a LIKE argument wrapped in %, so it matches anywhere in the stored
		// text; for example, cat becomes %cat%. Any % or _ inside the search text also acts as a
		// wildcard.
		cursor = owner.database.rawQuery(
				"select id from Annotations where id In (select annotationId "
						+ "from AnnotationsText where text like ? AND "
						+ "(type = 'label' OR type = 'text' ))" + " AND deleted = 0",
				new String[] { "%" + searchText + "%" });
		return null;
	}

	protected void handleResult(Void result) {
		try {
			if (cursor != null && cursor.getCount() != 0) {
				ArrayList arrayList = new ArrayList();

				cursor.moveToFirst();
				do {

					JSONObject label = new JSONObject();
					// Each result object holds only the annotation id.
					label.put("id", cursor.getString(0));
					arrayList.add(label);
				} while (cursor.moveToNext());
				EventMessage labelsMessage = new EventMessage(
						"annotationsSearchResultsFetched",
						arrayList);
				owner.notifyEvent(labelsMessage);
			} else {
				EventMessage labelsMessage = new EventMessage(
						"annotationsSearchResultsFetched",
						new ArrayList());
				owner.notifyEvent(labelsMessage);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// This call sits after the finally block, so the base onPostExecute runs on success, on an
		// empty result and after an exception.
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
