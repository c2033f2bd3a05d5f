/*
 * Runs on its own thread once annotations for a search have been fetched. Each fetched entry's id
 * is looked up through the controller's annotation manager, and the note or label text that fits
 * the annotation's type is searched with the same excerpt pattern as the book text. Each hit is
 * stored as the annotation's JSON plus an excerpt. The results object seen at the start is
 * compared again at the end, so a search started meanwhile keeps its own results.
 */
package com.tordenex.reader.search.model;

import com.tordenex.reader.annotation.model.Annotation;
import com.tordenex.reader.annotation.model.AudioAnnotation;
import com.tordenex.reader.annotation.model.FileAnnotation;
import com.tordenex.reader.annotation.model.LinkAnnotation;
import com.tordenex.reader.annotation.model.NoteAnnotation;
import com.tordenex.reader.annotation.model.WebLinkAnnotation;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the last step of every search chain. It filters annotations by their visible text and
 * reports completion even when nothing matched, unless a new search has replaced the results.
 */
class AnnotationSearchTask implements Runnable {

	final SearchController owner;
	/**
	 * Fetched entries, each expected to be a JSONObject with an id; null leaves an empty array to
	 * store.
	 */
	final ArrayList items;

	AnnotationSearchTask(SearchController controller, ArrayList data) {
		owner = controller;
		items = data;

	}

	@Override
	public void run() {
		JSONArray filteredItems = new JSONArray();
		JSONObject jsonItem;
		int length;
		String ref, text;
		// Captured before the loop because startSearch swaps in a new SearchResults for a new
		// query, and the check at the end then drops this run's output.
		final Object startedResults = owner.results;

		if (items != null) {
			length = items.size();
			String searchText = owner.results.getSearchText();
			String wordBoundary = "";

			for (int i = 0; i < length; i++) {
				try {
					jsonItem = (JSONObject) items.get(i);

					ref = jsonItem.getString("id");
					Annotation item = owner.annotationProxy.findAnnotation(ref);
					if (item != null) {
						// Types not listed below search an empty string.
						String type = item.getType();
						if (type.equals("note"))
							text = ((NoteAnnotation) item).getNoteText();
						else if (type.equals("weblink"))
							text = ((WebLinkAnnotation) item).getWebLinkLabel();
						else if (type.equals("hyperlink"))
							text = ((LinkAnnotation) item).getLinkLabel();
						else if (type.equals("voice"))
							text = ((AudioAnnotation) item).getAudioLabel();
						else if (type.equals("file"))
							text = ((FileAnnotation) item).getLabel2();
						else
							text = "";


						if (!owner.wholeWord)
							wordBoundary = "\\b";

						// Example with wholeWord true (no boundaries), excerptBefore 3,
						// excerptAfter 3 and search cat in "the black cat sat": the quoted text
						// matches literally and case-insensitively, and the earliest start that
						// can reach it lies three characters before, giving "ck cat sa".
						Pattern titlepPtn = Pattern.compile(wordBoundary + "(.){0," + owner.excerptBefore + "}" + wordBoundary + Pattern.quote(searchText) + wordBoundary + "(.){0," + owner.excerptAfter + "}" + wordBoundary, Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
						Matcher titleMatcher = titlepPtn.matcher(text);
						// Only the first hit per annotation is kept.
						if(titleMatcher.find()) {
							String excerpt =  titleMatcher.group() + "...";
							// The annotation's JSON is parsed again from its string form, so the
							// excerpt goes into a new object.
							JSONObject itemData = new JSONObject(item.toJson().toString());
							itemData.put("excerpt", excerpt);
							filteredItems.put(itemData);
						}

					}
				} catch (JSONException e) {
					// A malformed entry is skipped and the remaining entries are still searched.
					e.printStackTrace();
				}
			}
		}

		if (owner.results != startedResults) return;
		owner.results.setAnnotations(filteredItems);
		// In an all search this is the final step, so completion is reported for all.
		owner.notifySearchComplete(owner.scope.equals("all") ? "all" : "annotations");
	}

}
