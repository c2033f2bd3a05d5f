/*
 * Holds the search text and one JSON array per result kind, filled by the search tasks and read by
 * the controller. A null array means that kind has not been searched for the current text, while
 * an empty array means it was searched and nothing matched. hasResults and toJson both rest on
 * that difference.
 */
package com.tordenex.reader.search.model;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResults implements Serializable{
	
	private JSONArray booktextResults;
	
	private JSONArray enrichmentResults;
	
	private JSONArray quizResults;
	
	private JSONArray annotationResults;
	
	/**
	 * Starts empty, so the first startSearch with any non-empty text creates new results.
	 */
	private String searchText = "";
	
	
	
	/**
	 * Tests only for null, so an empty array counts as results and is served from cache; an
	 * unknown kind gives false.
	 */
	public Boolean hasResults(String kind){
		Boolean flag = false;
		
		if (kind.equals("booktext")) {
			flag = ((getBooktext() != null) ? true : false) ;
		}
		
		else if (kind.equals("enrichments")) {
			flag = ((getEnrichments() != null) ? true : false) ;
		}
		
		else if (kind.equals("quiz")) {
			flag = ((getQuiz() != null) ? true : false) ;
		}
		
		else if (kind.equals("annotations")) {
			flag = ((getAnnotations() != null) ? true : false) ;
		}
		
		
		return flag;
	}
	
	/**
	 * Counts appear in totalResults only for searched kinds, and org.json's put with a null value
	 * removes the key, so unsearched kinds are left out too. Example: booktext with 4 hits and
	 * nothing else searched gives totalResults {booktext: 4}.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();

		try {
			JSONObject total = new JSONObject();
			if (booktextResults != null) total.put("booktext", booktextResults.length());
			if (enrichmentResults != null) total.put("enrichments", enrichmentResults.length());
			if (quizResults != null) total.put("quiz", quizResults.length());
			if (annotationResults != null) total.put("annotations", annotationResults.length());
			
			json.put("totalResults", total);
			json.put("booktext", booktextResults);
			json.put("enrichments", enrichmentResults);
			json.put("quiz", quizResults);
			json.put("annotations", annotationResults);
			
			
		} catch (JSONException e) {
			// A failed put leaves whatever was added before it.
			e.printStackTrace();
		}

		return json;
	}
	
	
	public void setBooktext(JSONArray booktextResultsCollection) {
		booktextResults = booktextResultsCollection;
	}
	 
	public JSONArray getBooktext() {
		return booktextResults;
	}
	
	
	public void setSearchText(String searchQuery) {
		searchText = searchQuery;
	}
	
	
	public void setEnrichments(JSONArray enrichmentResultsCollection) {
		enrichmentResults = enrichmentResultsCollection;
	}
	 
	public JSONArray getEnrichments() {
		return enrichmentResults;
	}
	
	
	
	public void setQuiz(JSONArray quizResultsCollection) {
		quizResults = quizResultsCollection;
	}
	 
	public JSONArray getQuiz() {
		return quizResults;
	}
	
	public void setAnnotations(JSONArray annotationResultsCollection) {
		annotationResults = annotationResultsCollection;
	}
	 

	public String getSearchText() {
		return searchText;
	}
	public JSONArray getAnnotations() {
		return annotationResults;
	}

}
