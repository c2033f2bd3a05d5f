/*
 * Synchronizes annotations and bookmarks for the current book with the server. An incremental sync
 * starts in syncAnnotations, which sends the book's group ids to GroupsTask. GroupsTask calls back
 * into mergeObjects and syncWith, and syncWith strips invalid groups from in-session annotations
 * before sendSync builds the payload for a SyncTask. SyncTask returns the reply to
 * handleSyncResponse, which imports annotations and bookmarks and applies deletions. syncFull
 * skips the group step and sends lastSyncTime "0". b() must run before either entry point, because
 * it sets bookshelf, the proxies and syncFilter.
 */
package com.tordenex.reader.sync;

import android.annotation.SuppressLint;

import com.taldatra.ui.VersionGuard;
import com.tordenex.bookshelf.model.Book;
import com.tordenex.main.AppState;
import com.tordenex.main.DataManager;
import com.tordenex.main.bookshelf.BookshelfManager;
import com.tordenex.main.facade.AppFacade;
import com.tordenex.main.url.ApiUrls;
import com.tordenex.reader.annotation.model.AnnotationManager;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.a.a.a.b.h;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public final class SyncManager extends org.a.a.a.c.e.a_2 implements
		Observer, h {

	/**
	 * Collects the parts of the last server reply; handleSyncResponse replaces it and putParam
	 * adds to it.
	 */
	private JSONObject syncResult = null;
	private BookshelfManager libraryProxy;
	private AnnotationManager annotationProxy;
	Book bookshelf;
	DataManager mainApp;
	AppFacade appState;

	/**
	 * Filter sent with every request; b() fills it with "annotations" and "bookmarks".
	 */
	private JSONArray syncFilter;

	public SyncManager(String key) {
		super(key);
	}

	/**
	 * Removes only the first entry equal to reference, then stops.
	 */
	private void removeString(JSONArray fromReference, String reference) {

		String jaValue = "";
		for (int i = 0; i < fromReference.length(); i++) {
			try {
				jaValue = (String) fromReference.get(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (jaValue.equals(reference)) {
				fromReference.remove(i);
				break;
			}

		}
	}

	/**
	 * Builds the incremental sync body. lastSyncTime, syncFilter and existingAnnotations are
	 * always present, while annotations and deletions are added only when non-empty. Bookmarks are
	 * added only when the library marks them dirty: on the first run the passed array goes as is,
	 * otherwise splitBookmarks supplies current bookmarks at index 0 and deleted ones at index 1.
	 */
	private void sendSync(JSONArray annotations, JSONArray deletedAnnotations,
			JSONArray existingAnnotations, JSONArray bookmarks,
			String lastSyncTime) {

		JSONObject jSyncData = new JSONObject();
		JSONObject syncData = new JSONObject();
		boolean firstTime = AppState.firstRun;

		try {
			jSyncData.put("lastSyncTime", lastSyncTime);
			jSyncData.put("syncFilter", syncFilter);

			if (annotations.length() > 0) {
				jSyncData.put("annotations", annotations);
			}

			if (deletedAnnotations.length() > 0) {
				jSyncData.put("deletedAnnotations", deletedAnnotations);
			}

			jSyncData.put("existingAnnotations", existingAnnotations);

			if (libraryProxy.isBookmarksDirty()) {
				if (firstTime) {
					jSyncData.put("bookmarks", bookmarks);
				} else {
					ArrayList markElems = libraryProxy.splitBookmarks();
					jSyncData.put("bookmarks", markElems.get(0));
					jSyncData.put("deletedBookmarks", markElems.get(1));
				}
			}

			if (ApiUrls.debugEnabled) {
				// In debug mode, the whole body is sent as one string under "syncData" instead of
				// as nested JSON.
				syncData.put("syncData", jSyncData.toString());
			} else {
				syncData = jSyncData;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A JSONException still sends whatever part of the payload was built.
		runSync(syncData, false);
	}

	void handleSyncResponse(JSONObject result) {
		// Starts from an empty result, so anything putParam added earlier is dropped.
		syncResult = new JSONObject();

		try {

			// lastSyncTime is read first; if it is missing, the exception skips every import
			// below.
			String lastSyncTime = result.getString("lastSyncTime");

			libraryProxy.setLastSyncTime(AppState.sessionToken, lastSyncTime);

			JSONArray bookmarks = new JSONArray();

			JSONArray deletedAnnotations = new JSONArray();
			JSONArray annotations = new JSONArray();

			if (result.has("annotations")) {
				annotations = result.getJSONArray("annotations");
				if (annotations.length() > 0) {
					syncResult.put("annotations", annotations);
				}

				// Annotations are imported even when the array is empty, but only a non-empty
				// array is recorded in syncResult.
				annotationProxy.importAnnotations(annotations);
			}

			if (result.has("bookmarks")) {
				bookmarks = result.getJSONArray("bookmarks");
				syncResult.put("bookmarks", bookmarks);

				libraryProxy.saveBookmarksArray(bookmarks);
			}

			if (result.has("deletedAnnotations")) {
				deletedAnnotations = result.getJSONArray("deletedAnnotations");
				if (deletedAnnotations.length() > 0) {
					syncResult.put("deletedAnnotations", deletedAnnotations);
				}
				annotationProxy.deleteAnnotations(deletedAnnotations);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void runSync(JSONObject params, Boolean fullSync) {
		new SyncTask(this, fullSync, params).execute();
	}

	/**
	 * For each invalid group id, removes it from the "groups" array of every annotation whose
	 * "inSession" is true. The array is changed in place and the same array is returned: groups
	 * [g1, g2] with invalid [g2] become [g1]. A missing key skips the remaining annotations for
	 * that group id.
	 */
	private JSONArray filterGroups(JSONArray annotations, JSONArray groups) {

		int length = groups.length();
		for (int i = 0; i < length; i++) {
			 String groupId;
			try {
				 groupId = (String) groups.get(i);
				 int annotationsLen = annotations.length();

				  for (int j = 0; j < annotationsLen; j++) {
				  JSONObject annotation = annotations.getJSONObject(j); 
				  if(annotation.getBoolean("inSession")){
				  removeString((JSONArray) annotation.get("groups"), groupId);
				  }
				  }

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return annotations;
	}

	private void fetchGroups(String groups) {
		new GroupsTask(this, groups).execute();
	}

	/**
	 * SyncTask calls this on each outcome except a successful full sync.
	 */
	final void clearSyncCache() {

		VersionGuard.getInstance().check();

	}

	private void initAnnotationProxy() {
		annotationProxy = (AnnotationManager) (appState
				.k("ANNOTATION_PROXY"));
	}

	/**
	 * Appends the subscribed group objects to the bookshelf's group list, then removes the first
	 * object whose "id" equals each unsubscribed id, and returns the list's text. For example,
	 * [{id:a}] plus subscribed [{id:b}] and unsubscribed ["a"] yields the text of [{id:b}].
	 */
	@SuppressLint("NewApi")
	protected String mergeObjects(JSONArray subscribed, JSONArray unsubscribed) {

		ArrayList list = bookshelf.getGroupJsonList();
		try {

			for (int i = 0; i < subscribed.length(); i++) {
				JSONObject meta = (JSONObject) subscribed.get(i);
				list.add(meta);
			}

			for (int i = 0; i < unsubscribed.length(); i++) {
				String removalId = unsubscribed.getString(i);

				for (int j = 0; j < list.size(); j++) {
					JSONObject object = (JSONObject) list.get(j);

					if (removalId.equals(object.get("id"))) {
						list.remove(object);
						break;
					}

				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list.toString();
	}

	/**
	 * Creates syncResult on first use and returns the shared object, not a copy.
	 */
	public JSONObject putParam(String elemKey, JSONArray elem) {
		if (syncResult == null) {
			syncResult = new JSONObject();
		}

		try {

			syncResult.put(elemKey, elem);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return syncResult;
	}

	@Override
	public void a(String syncKey) {
		this.e_3 = syncKey;
	}

	/**
	 * Joins the group ids with commas and drops the trailing comma: [g1, g2] gives "g1,g2,", which
	 * becomes "g1,g2". No ids give "".
	 */
	public void syncAnnotations() {
		initAnnotationProxy();

		JSONArray groupIds = bookshelf.getGroupIds();
		String groups = "";
		for (int i = 0; i < groupIds.length(); i++) {
			try {
				groups += groupIds.getString(i) + ",";
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		fetchGroups(groups.equals("") ? "" : groups.substring(0, groups.length() - 1));

	}

	/**
	 * Filtering runs only for a non-empty invalid list. Bookmarks passed here only matter on the
	 * first run, since sendSync otherwise takes them from splitBookmarks.
	 */
	protected void syncWith(JSONArray invalidGroupIds) {

		JSONArray filteredAnnotation, bookmarks;

		JSONArray annotations = annotationProxy.exportAnnotations();

		if (invalidGroupIds != null && invalidGroupIds.length() > 0) {
			filteredAnnotation = filterGroups(annotations, invalidGroupIds);
		} else {
			filteredAnnotation = annotations;
		}

		boolean firstTime = AppState.firstRun;
		JSONArray deletedAnnotations = annotationProxy
				.getDeletedIds();
		JSONArray existingAnnotations = annotationProxy.getAnnotationIds();

		bookmarks = new JSONArray();

		// The last sync time comes from the book found by the session token.
		String bookpath = libraryProxy.findBookById(AppState.sessionToken).getLastSyncTime();

		sendSync(filteredAnnotation, deletedAnnotations, existingAnnotations,
				firstTime ? libraryProxy.getBookmarksIfDirty() : bookmarks,
				bookpath);

	}

	public JSONObject getSyncResult() {
		return syncResult;
	}

	@Override
	public void update(Observable o, Object arg) {

	}

	@Override
	protected void b(String key) {
		super.b(key);
		mainApp = DataManager.getInstance();
		appState = AppFacade.getInstance();

		libraryProxy = (BookshelfManager) (AppFacade
				.getInstance().k("LIBRARY_PROXY"));

		bookshelf = libraryProxy.getCurrentBook();
		syncFilter = new JSONArray();
		syncFilter.put("annotations");
		syncFilter.put("bookmarks");

	}

	/**
	 * Requests a full sync with lastSyncTime "0" and no local annotations or bookmarks. The true
	 * flag makes SyncTask report DATA_SYNCED on success.
	 */
	public void syncFull() {
		initAnnotationProxy();
		JSONObject syncData = new JSONObject();

		try {
			syncData.put("lastSyncTime", "0");
			syncData.put("syncFilter", syncFilter);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		runSync(syncData, true);
	}

}
