/*
 * Filters fetched enrichment entries on their description, using the search text alone as the
 * pattern. For each hit it stores the full enrichment from the current book. An all search then
 * goes on to quizzes through the index, while a single-scope search reports that enrichments
 * finished.
 */
package com.tordenex.reader.search.model;

import com.tordenex.main.bookshelf.ContentItem;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EnrichmentSearchTask implements Runnable {
	
	final SearchController owner;
	final ArrayList items;

	EnrichmentSearchTask(SearchController controller, ArrayList enrichments) {
		owner = controller;
		items = enrichments;
	}

	@Override
	public void run() {
		
		ContentItem enrichment;
		String text;
		JSONArray enrichments = new JSONArray();
		int length;
		final Object startedResults = owner.results;
		
		
		if(items != null) {
			length = items.size();
			for (int i = 0; i < length; i++) {
				try {
					JSONObject item = (JSONObject)items.get(i);
					text = item.getString("description");
					String ref = item.getString("id");

					String searchText = owner.results.getSearchText();
					String wordBoundary = "";

					if(!owner.wholeWord) wordBoundary =   "\\b";

					// No excerpt is built here; only whether the text occurs matters.
					Pattern titlepPtn = Pattern.compile(wordBoundary + Pattern.quote(searchText) + wordBoundary, Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
					Matcher titleMatcher = titlepPtn.matcher(text);

					if (titleMatcher.find()) {

						// Ids the current book cannot resolve are dropped even when the
						// description matched.
						enrichment = owner.bookshelf.findEnrichment(ref);
						if (enrichment != null)
							enrichments.put(new JSONObject(
									enrichment.toJsonString()));
					}
				} catch (JSONException e) {
					// An entry without description or id is skipped.
					e.printStackTrace();
				}
			}
		}

		// A newer search's results are left untouched.
		if (owner.results != startedResults) return;
		owner.results.setEnrichments(enrichments);

		if(owner.scope.equals("all")) {
			// Now search in the quiz collection 
			owner.indexer.addObserver(owner);
			owner.indexer.searchQuizzes(owner.results.getSearchText());
		} else {
			owner.notifySearchComplete("enrichments");
		}

	}

}
