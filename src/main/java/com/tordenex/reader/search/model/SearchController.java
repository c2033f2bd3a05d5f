/*
 * Coordinates a search over book text, enrichments, quizzes and annotations for the current book.
 * startSearch decides whether cached results can answer at once or a fetch must start. Fetched
 * data comes back through update(), which hands each collection to a task on a new thread. The
 * tasks share this object's results, scope, settings and helpers, and for scope all each task
 * starts the next fetch, in the order book text, enrichments, quizzes, annotations.
 */
package com.tordenex.reader.search.model;

import com.taldatra.event.EventMessage;
import com.tordenex.bookshelf.model.Book;
import com.tordenex.main.DataManager;
import com.tordenex.main.bookshelf.BookshelfManager;
import com.tordenex.main.facade.AppFacade;
import com.tordenex.reader.annotation.model.AnnotationManager;
import com.tordenex.reader.search.SearchDatabase;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.a.a.a.b.h;
import org.json.JSONArray;

public class SearchController extends org.a.a.a.c.e.a_2 implements Observer, h {

	private org.a.a.a.c.b.a_2 proxyLocator;
	/**
	 * Replaced rather than cleared for a new query; the tasks compare this reference to tell
	 * whether their run is stale.
	 */
	SearchResults results = new SearchResults();
	/**
	 * Read by the tasks when they finish, so it may already name a scope chosen after their fetch
	 * began.
	 */
	String scope;

	SearchDatabase indexer;
	DataManager notifier;
	/**
	 * The current book from LIBRARY_PROXY, used to resolve enrichment and quiz ids; refreshed by
	 * isSearchIndexReady.
	 */
	Book bookshelf;
	/**
	 * Fetched lazily on the first annotation search.
	 */
	AnnotationManager annotationProxy;
	/**
	 * Characters of context around a match; both stay 0 until setExcerptRange, so excerpts then
	 * hold only the matched text.
	 */
	int excerptBefore, excerptAfter;
	
	/**
	 * Unboxed by every task, so startSearch must not be given null.
	 */
	Boolean wholeWord = true;

	public SearchController(String actorName) {
		super(actorName);
	}

	@Override
	protected void b(String source) {
		super.b(source);

		indexer = SearchDatabase.getInstance();
		if (indexer != null && indexer.isAvailable()) {
			indexer.checkDatabase();
		}
		
		notifier = DataManager.getInstance();

		// isSearchIndexReady and startAnnotationSearch read proxyLocator, so this method must have
		// run before them.
		proxyLocator = AppFacade.getInstance();
		BookshelfManager libraryProxy = (BookshelfManager) proxyLocator
				.k("LIBRARY_PROXY");
		bookshelf = libraryProxy.getCurrentBook();
	}

	public void setExcerptRange(int before, int after) {
		excerptBefore = before;
		excerptAfter = after;
	}

	@Override
	public void a(String query) {
		e_3 = query;
	}

	public Boolean isSearchIndexReady() {
		// Read again before each search, so a database opened or re-inited after b() is used.
		if (indexer != SearchDatabase.getInstance()) {
			indexer = SearchDatabase.getInstance();
			if (indexer != null && indexer.isAvailable()) indexer.checkDatabase();
		}
		bookshelf = ((BookshelfManager) proxyLocator.k("LIBRARY_PROXY")).getCurrentBook();
		return (indexer != null ? indexer.isAvailable() : false);
	}

	public void startSearch(String scope, String searchString, Boolean wholeWord) {

		this.wholeWord = wholeWord;
		// Example: a booktext search for cat, then quiz with cat, keeps the results and fetches
		// only quizzes because their array is still null; going back to booktext then reports from
		// cache. Scope all always starts fresh.
		if (!results.getSearchText().equals(searchString) || scope.equals("all")) {
			results = new SearchResults();
			this.scope = scope;

			results.setSearchText(searchString);

			runSearch();
		} else {
			this.scope = scope;
			// Annotations are fetched again each time, even when cached.
			if (results.hasResults(scope) && !scope.equals("annotations")) {
				notifySearchComplete(scope);
			} else {
				runSearch();
			}

		}

	}

	private void runSearch() {
		String text = results.getSearchText();

		// Scope all starts with the book text, and the tasks chain the rest.
		if (scope.equals("booktext") || scope.equals("all")) {
			indexer.addObserver(this);
			indexer.searchBooks(text);
		} else if (scope.equals("quiz")) {
			indexer.addObserver(this);
			indexer.searchQuizzes(text);
		} else if (scope.equals("enrichments")) {
			indexer.addObserver(this);
			indexer.searchEnrichments(text);
		} 
		else if (scope.equals("annotations")) {
			// Annotations come from the data manager rather than the index.
			notifier.addObserver(this);
			notifier.fetchBookmarksFor(text);
		}

	}
	
	/**
	 * Mutates the current object instead of replacing it; the empty search text makes any later
	 * non-empty query create new results.
	 */
	public void clearResults(){
		results.setSearchText("");
		results.setBooktext((JSONArray)null);
		results.setEnrichments((JSONArray)null);
		results.setQuiz((JSONArray)null);
		results.setAnnotations((JSONArray)null);
	}
	

	/**
	 * The index registration is dropped on every event and added again before each new request,
	 * but kept on a late event of a tab left mid-way while the current tab's own is still to come.
	 * The notifier registration is dropped only once annotations arrive.
	 */
	@Override
	public void update(Observable observable, Object data) {

		EventMessage event = (EventMessage) data;
		String name = event.name;
		indexer.removeObserver(this);
		// Example: with scope quiz, a late bookSearchDataFetched does not start with quiz, so the
		// controller stays registered for the quiz data; quizSearchDataFetched itself starts with
		// quiz and leaves it unregistered.
		if (scope.matches("booktext|enrichments|quiz") && !name.startsWith(scope.equals("booktext") ? "book" : scope)) indexer.addObserver(this);

		// Any other body becomes null, and the task then stores an empty array.
		ArrayList collection = event.body instanceof ArrayList ? (ArrayList) event.body : null;

		if (name.equals("bookSearchDataFetched")) {
			startBookTextSearch(collection);
		}

		else if (name.equals("enrichmentsSearchDataFetched")) {
			startEnrichmentSearch(collection);
		}

		else if (name.equals("quizSearchDataFetched")) {
			startQuizSearch(collection);
		}
		
		else if (name.equals("annotationsSearchResultsFetched")) {
			notifier.removeObserver(this);
			startAnnotationSearch(collection);
		}

	}

	private void startBookTextSearch(ArrayList sections) {
		// Each task gets a fresh thread, so update() returns without waiting for the search.
		Thread task = new Thread(new BookTextSearchTask(this, sections));
		task.start();
	}

	private void startQuizSearch(ArrayList quizzes) {
		Thread task = new Thread(new QuizSearchTask(this, quizzes));
		task.start();

	}

	private void startEnrichmentSearch(ArrayList enrichments) {
		Thread task = new Thread(new EnrichmentSearchTask(this, enrichments));
		task.start();

	}
	
	private void startAnnotationSearch(ArrayList items) {
		// Needs proxyLocator, so b() must have run before.
		if(annotationProxy == null)	annotationProxy = (AnnotationManager) proxyLocator.k("ANNOTATION_PROXY");
		
		
		Thread task = new Thread( new AnnotationSearchTask (this, items));
		task.start();		
	}
	
	/**
	 * Notify the completion of search operation, for the scope that finished (a tab switched to
	 * meanwhile has set the field to its own).
	 */
	void notifySearchComplete(String scope) {
		b("HANDLE_SEARCH_RESULTS", scope);
	}

	public SearchResults getResults() {
		return results;
	}

}
