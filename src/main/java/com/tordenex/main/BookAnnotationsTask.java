/*
 * Loads the non-deleted annotations of one book, turns each row into a JSON object and starts
 * DataManager's processing of them at index 0. runQuery selects the Annotations columns in a fixed
 * order into the cursor field. handleResult parses each row, including the groups JSON array and
 * the extraParams JSON object. It stores the finished JSONArray in owner.annotations and calls
 * owner.processNextAnnotation(0). When no row matches, or building the list throws, an
 * ANNOTATION_NO_DATA event is sent instead.
 */
package com.tordenex.main;

import android.database.Cursor;

import com.taldatra.event.EventMessage;

import org.json.JSONArray;
import org.json.JSONObject;

class BookAnnotationsTask extends DatabaseTask {
	final DataManager owner;
	Cursor cursor = null;
	final String bookId;

	BookAnnotationsTask(DataManager owner, String bookId) {
		super();
		this.owner = owner;
		this.bookId = bookId;
	}

	@Override
	protected void onPreExecute() {
		cursor = null;
	}

	protected Void runQuery(Void... params) {
		// isDeleted is concatenated into the SQL as '0', so only rows whose deleted column equals
		// 0 come back. The book id is bound as an argument.
		Integer isDeleted = 0;
		cursor = owner.database
				.rawQuery(
						"SELECT Annotations.id, Annotations.type, Annotations.groups, "
								+ "Annotations.startRange, Annotations.endRange, "
								+ "Annotations.chapterId, Annotations.topicId, "
								+ "Annotations.spineId, Annotations.bookId, "
								+ "Annotations.dirty, Annotations.extraParams, "
								+ "Annotations.deleted, Annotations.inSession, "
								+ "Annotations.lastModifiedTime FROM Annotations "
								+ "WHERE Annotations.bookId  = ? AND deleted= '"
								+ isDeleted + "' ",
						new String[] { String.valueOf(bookId) });

		return null;
	}

	protected void handleResult(Void result) {
		boolean processingStarted = false;
		try {
			if (cursor != null && cursor.getCount() != 0) {
				JSONArray annotationsList = new JSONArray();
				cursor.moveToFirst();
				do {
					JSONObject annotationObj = new JSONObject();
					annotationObj.put("id", cursor.getString(0));
					String annotationType = cursor.getString(1);
					annotationObj.put("type", annotationType);
					// groups must hold a JSON array string; a null or malformed value throws, and
					// the task goes to the catch block.
					annotationObj.put("groups",
							new JSONArray(cursor.getString(2)));
					annotationObj.put("startRange", cursor.getInt(3));
					annotationObj.put("endRange", cursor.getInt(4));
					annotationObj.put("chapterId", cursor.getString(5));
					annotationObj.put("topicId", cursor.getString(6));
					annotationObj.put("spineId", cursor.getString(7));
					annotationObj.put("bookId", cursor.getString(8));
					// Integer flags become booleans here and below: any value above 0 is true, so
					// 0 and negative values give false.
					Boolean isDirty = cursor.getInt(9) > 0 ? true : false;
					annotationObj.put("isDirty", isDirty);
					// extraParams must parse as JSON and must contain owner. userId and rangyId
					// are copied only when present, but a missing owner throws.
					JSONObject extraParams = new JSONObject(cursor.getString(10));
					if(extraParams.has("userId")) {
						annotationObj.put("userId", extraParams.getString("userId"));
					}
					if(extraParams.has("rangyId")) {
						annotationObj.put("rangyId", extraParams.getInt("rangyId"));
					}
					annotationObj.put("owner", extraParams.getString("owner"));
					// Only these four types get type-specific fields. The type is added to
					// extraParams before extraParams is passed to copyTypeSpecificFields.
					if (annotationType.equals("hyperlink")
							|| annotationType.equals("voice")
							|| annotationType.equals("file")
							|| annotationType.equals("highlight")) {
						extraParams.put("type",annotationType);
						owner.copyTypeSpecificFields(annotationObj,
								extraParams);
					}
					Boolean isDeleted = cursor.getInt(11) > 0 ? true : false;
					annotationObj.put("deleted", isDeleted);
					Boolean isInSession = cursor.getInt(12) > 0 ? true : false;
					annotationObj.put("inSession", isInSession);
					annotationObj.put("lastModifiedTime", cursor.getString(13));
					annotationsList.put(annotationObj);
				} while (cursor.moveToNext());

				// Stored before processing starts, since processNextAnnotation receives only an
				// index. After a parse exception, this list is not set and ANNOTATION_NO_DATA is sent.
				owner.annotations = annotationsList;
				Integer currentAnnotationIndex = 0;
				// This flag is set just before processing starts, so an exception thrown from
				// processNextAnnotation is not reported as ANNOTATION_NO_DATA.
				processingStarted = true;
				owner.processNextAnnotation(currentAnnotationIndex);
			} else {
				EventMessage event = new EventMessage(
						"ANNOTATION_NO_DATA", null);
				owner.notifyEvent(event);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Only exceptions raised while reading rows lead to ANNOTATION_NO_DATA; later ones are
			// just printed.
			if (!processingStarted) {
				owner.notifyEvent(new EventMessage("ANNOTATION_NO_DATA", null));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// This call runs after the finally block, whether the rows were processed, absent or
		// failed.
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
