/*
 * Connects the search screen to the current book's search database and to a shared
 * SearchController, and sends terms, results and close requests to the JavaScript side through
 * JsBridge. The activity and resources come in through a(String, Object), and a() then reads them
 * to load the current book, open its database, set up the controller and set the excerpt range, so
 * that call must come first. If it doesn't, the excerpt step fails and the catch only logs it.
 * search() checks readiness, starts the search and reports the term to JS. The
 * "HANDLE_SEARCH_RESULTS" notification then routes results either to SearchActivity or to JS.
 */
package com.tordenex.reader.search.mediator;

import android.app.Activity;
import android.content.res.Resources;
import android.util.Log;
import android.widget.Toast;

import com.tordenex.bookshelf.model.Book;
import com.tordenex.main.bookshelf.BookshelfManager;
import com.tordenex.reader.bridge.JsBridge;
import com.tordenex.reader.search.SearchActivity;
import com.tordenex.reader.search.SearchDatabase;
import com.tordenex.reader.search.model.SearchController;
import com.tordenex.reader.search.model.SearchResults;
import com.tordenex.util.StoragePaths;

import java.util.ArrayList;

import org.a.a.a.b.e;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.icp.ebook365.R;

public class SearchViewMediator extends org.a.a.a.c.c.a_2 implements SearchMediatorContract {

	private Activity activity;
	private org.a.a.a.c.b.a_2 proxyManager;
	private Book bookProxy;
	private BookshelfManager libraryProxy;
	private SearchController searchProxy;
	/**
	 * Holds the book's ISBN, which is used both as the storage folder key and as the database file
	 * name: for ISBN 123 the path is the folder path for 123 followed by "/123.db".
	 */
	private String bookFolder = "";
	private Resources resources;

	/**
	 * Boxed and null until a(String, Object) sets it, so showErrorMessage would throw if it ran
	 * earlier.
	 */
	private Boolean useNativeComponents;
	private String bookId;

	private Boolean databaseOpened = false;

	public SearchViewMediator(Activity activity) {
		super("SearchViewMediator", activity);
	}

	/**
	 * The toast is shown first, then either the native activity is finished or JS is asked to
	 * close its search box.
	 */
	private void showErrorMessage(String messageString) {
		Toast.makeText(this.activity, messageString, Toast.LENGTH_SHORT).show();
		if (useNativeComponents) {
			activity.finish();
		} else {
			notifyCloseSearchBox();
		}
	}

	/**
	 * "all" sends the whole result set as JSON to JS and returns. The four named sources pass
	 * their own list to SearchActivity. Any other source passes an empty JSONArray. The activity
	 * must be a SearchActivity or the cast throws.
	 */
	private void dispatchResults(String source) {
		SearchResults results = searchProxy.getResults();
		JSONArray resultList = new JSONArray();

		if (source.equals("booktext")) {
			resultList = results.getBooktext();
		} else if (source.equals("enrichments")) {
			resultList = results.getEnrichments();
		} else if (source.equals("quiz")) {
			resultList = results.getQuiz();
		} else if (source.equals("annotations")) {
			resultList = results.getAnnotations();
		} else if (source.equals("all")) {
			notifySearchResultsFetched(results.toJson().toString());
			return;
		}
		((SearchActivity) activity).displayResults(resultList, source,
				results.getSearchText());
	}

	/**
	 * Checks run in order: the database status must be 1, then the index must be ready. Only when
	 * both pass is the database opened, and only once per flag. On failure the error handler also
	 * closes the search UI.
	 */
	private Boolean checkSearchReady() {
		Boolean isSearchReady = true;

		String SearchNotAvailable = this.activity
				.getString(R.string.searchNotAvailable);

		if (bookProxy.getSearchDbStatus() != 1) {
			isSearchReady = false;
			showErrorMessage(SearchNotAvailable);
		} else if (!searchProxy.isSearchIndexReady()) {
			isSearchReady = false;
			showErrorMessage(this.activity.getString(R.string.searchDBInvalid));
		} else {
			if (!this.databaseOpened) {
				this.databaseOpened = true;
				openSearchDatabase();
			}
		}
		return isSearchReady;
	}

	private void openSearchDatabase() {
		String dbPath = StoragePaths.getInstance().getFilePath(bookFolder)
				+ "/" + bookFolder + ".db";
		SearchDatabase.init(this.activity, dbPath);
	}

	/** Callbacks **/

	@Override
	public void a() {
		super.a();
		try {
			this.proxyManager = S();

			this.libraryProxy = (BookshelfManager) this.proxyManager
					.k("LIBRARY_PROXY");
			this.bookProxy = libraryProxy.getCurrentBook();

			this.bookId = bookProxy.getBookId();
			this.bookFolder = this.bookProxy.getIsbn();

			// The same status value that checkSearchReady requires. Here the database is opened
			// eagerly and is reopened on each call, since show() reruns this method.
			if (this.bookProxy.getSearchDbStatus() == 1) {
				this.databaseOpened = true;
				openSearchDatabase();
			}

			// Reuses the controller already registered under "SEARCH_PROXY", so every caller
			// shares one instance. Otherwise it creates one and registers it for later lookups.
			if (this.proxyManager.h("SEARCH_PROXY")) {
				this.searchProxy = (SearchController) this.proxyManager
						.k("SEARCH_PROXY");
			} else {
				this.searchProxy = new SearchController("SEARCH_PROXY");
				this.proxyManager.a(this.searchProxy);
			}

			// Character counts of context kept before and after each hit in result excerpts.
			int precedingCharCount = resources
					.getInteger(R.integer.precedingExcerptsCharCount);
			int followingCharCount = resources
					.getInteger(R.integer.followingExcerptsCharCount);
			searchProxy
					.setExcerptRange(precedingCharCount, followingCharCount);
		} catch (Exception e) {
			// Any failure above, such as a null resources field or no current book, is only
			// logged. Fields assigned before the failure keep their values and later ones stay
			// null.
			Log.e("JSLogs", "Something went wrong in Search");
		}
	}

	@Override
	public void a(String mediatorName) {
		this.e_3 = mediatorName;
	}

	@Override
	public void a(String notificationName, Object body) {

		super.a(notificationName, body);
		// The body must be an Activity, and this must run before a(), which reads these resources.
		this.activity = (Activity) body;
		this.resources = this.activity.getResources();

		this.useNativeComponents = resources
				.getBoolean(R.bool.useNativeComponents);

	}

	/** Helper Methods **/
	public void search(String source, String searchString) {
		// When not ready, nothing is searched. The error was already shown and the UI closed.
		if (checkSearchReady()) {
			Boolean allowPartialSearch = activity.getResources().getBoolean(
					R.bool.allowPartialSearch);

			searchProxy.startSearch(source, searchString, allowPartialSearch);
			String contentType = source;

			// Maps source names to JS type names, with other names passed through unchanged:
			// search("quiz", "cell") sends {"term":"cell","type":"quizzes"}.
			if (contentType.equals("booktext")) {
				contentType = "book";
			} else if (contentType.equals("quiz")) {
				contentType = "quizzes";
			}

			JSONObject json = new JSONObject();
			try {
				json.put("term", searchString);
				json.put("type", contentType);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			JsBridge.getInstance().updateSearchTerm(json.toString());
		}
	}

	/** Notifications handlers **/
	public void a(e notification) {
		String notificationName = notification.a();

		// For "HANDLE_SEARCH_RESULTS" the body is the source string. For "searchTextInDB" it is a
		// JSONObject whose "type" and "key" become the search arguments. A missing key is only
		// logged and no search runs.
		if (notificationName.equals("HANDLE_SEARCH_RESULTS")) {
			this.dispatchResults((String) notification.b());
		} else if (notificationName.equals("searchTextInDB")) {
			JSONObject bodyObj;
			bodyObj = (JSONObject) notification.b();
			try {
				search(bodyObj.getString("type"), bodyObj.getString("key"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public String[] f() {
		// Must list the same names that a(e) handles.
		return (new String[] { "HANDLE_SEARCH_RESULTS", "searchTextInDB" });
	}

	@Override
	public String getContentByKey(String tableName, String id) {
		String result = "";

		// "quiz" items are looked up with findAnnotation. Any other table name returns "".
		if (tableName.equals("enrichments")) {
			result = this.bookProxy.findEnrichment(id).toJsonString();
		} else if (tableName.equals("quiz")) {
			result = this.bookProxy.findAnnotation(id).toJson();
		}
		return result;
	}

	@Override
	public ArrayList getSearchResults() {
		// Returns the current book's table of contents entries, read fresh from the library proxy
		// on each call.
		Book bk = this.libraryProxy.getCurrentBook();
		return bk.getTocEntries();
	}

	public void notifySearchResultsFetched(String message) {
		JsBridge.getInstance()
				.notifyJSObservers("searchResultsFetched", message);
	}

	@Override
	public SearchResults getSearchResultSet() {
		return searchProxy.getResults();
	}

	@Override
	public String getLastSearchTerm() {
		SearchResults results = searchProxy.getResults();
		return results.getSearchText();
	}

	@Override
	public void clearSearch() {
		// Controller results are cleared before JS is told, so a JS reaction that reads the
		// results finds them empty.
		searchProxy.clearResults();
		JsBridge.getInstance().notifyJSObservers("clearSearch", "");
	}

	@Override
	public void show() {
		// Reruns the setup, re-reading the current book and reopening its database when its status
		// is 1.
		a();
	}

	public void notifyCloseSearchBox() {
		JsBridge.getInstance().notifyJSObservers("closeSearchBox", "");
	}

}
