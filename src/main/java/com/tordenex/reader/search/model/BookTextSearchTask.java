/*
 * Searches the text of each fetched book section on its own thread and collects one result,
 * holding the section's spineId and an excerpt, for every match. After storing them it either asks
 * the index for enrichments, the next step of an all search, or reports that booktext finished.
 * Both are skipped when a newer search has replaced the results.
 */
package com.tordenex.reader.search.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BookTextSearchTask implements Runnable {

	final SearchController owner;
	final ArrayList items;

	BookTextSearchTask(SearchController controller, ArrayList sections) {
		owner = controller;
		items = sections;

	}

	@Override
	public void run() {
		JSONObject jsonSection;
		String spineId, sectionText;
		int length;
		// A new SearchResults from startSearch makes this run return before storing anything.
		final Object startedResults = owner.results;

		JSONArray booktextResults = new JSONArray();

		long time = System.currentTimeMillis();
		if (items != null) {
			length = items.size();
			String text = owner.results.getSearchText();

			for (int i = 0; i < length; i++) {
				try {
					jsonSection = (JSONObject) items.get(i);
					spineId = jsonSection.getString("spineId");
					sectionText = jsonSection.getString("text");


					String wordBoundary = "";

					if(!owner.wholeWord) wordBoundary =   "\\b";

					// Compiled per section from the controller's current settings; the two counts
					// cap the context characters, and the dot stops at line breaks, so an excerpt
					// never spans lines.
					Pattern titlepPtn = Pattern.compile(wordBoundary + "(.){0," + owner.excerptBefore + "}" + wordBoundary + Pattern.quote(text) + wordBoundary + "(.){0," + owner.excerptAfter + "}" + wordBoundary, Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
					Matcher titleMatcher = titlepPtn.matcher(sectionText);

					// Each non-overlapping match adds its own result, so a word found three times
					// in one section gives three entries with the same spineId.
					while (titleMatcher.find()) {
						JSONObject result = new JSONObject();
						result.put("spineId", spineId);
						result.put("excerpt", titleMatcher.group() + "...");
						booktextResults.put(result);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		if (owner.results != startedResults) return;
		owner.results.setBooktext(booktextResults);
		
		Log.d("reader", "timeelapsed::" + (System.currentTimeMillis() - time));

		// The controller registers again before the request because update() drops its index
		// registration on each event.
		if (owner.scope.equals("all")) {
			// Now search in the enrichment collection
			owner.indexer.addObserver(owner);
			owner.indexer.searchEnrichments(owner.results.getSearchText());
		} else {
			owner.notifySearchComplete("booktext");
		}

	}

}
