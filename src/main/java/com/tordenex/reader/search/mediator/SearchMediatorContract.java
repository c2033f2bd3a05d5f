package com.tordenex.reader.search.mediator;

import java.util.ArrayList;

import org.a.a.a.b.d;

import com.tordenex.reader.search.model.SearchResults;

/**
 * Interface for SearchViewMediator
 */
public interface SearchMediatorContract extends d {

	/**
	 * Search text in the book's search database
	 * 
	 * @param type
	 *            : Content type in which text is to be searched
	 * @param searchText
	 *            : Text to be searched
	 */
	public void search(String type, String searchText);

	/**
	 * Return content of an enrichment or quiz by its id
	 * 
	 * @param tableName
	 *            : Content type of the item ("enrichments" or "quiz")
	 * 
	 * @param id
	 *            : Id of the item whose content should be returned
	 * 
	 */
	public String getContentByKey(String tableName, String id);

	/**
	 * Returns the table of contents entries of the current book
	 */

	public ArrayList getSearchResults();

	/**
	 * Get SearchResults object
	 */
	public SearchResults getSearchResultSet();

	/**
	 * Get last search term
	 * 
	 * @return last search term
	 */
	public String getLastSearchTerm();

	/**
	 * clear the search results
	 */
	public void clearSearch();

	/**
	 * Refresh the registered mediator when the search box is shown again
	 */
	public void show();

}
