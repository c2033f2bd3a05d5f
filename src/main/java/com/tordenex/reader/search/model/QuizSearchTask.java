/*
 * Filters fetched quiz entries on their description and keeps the quiz the current book returns
 * for each matching id. An all search then asks the data manager for annotations, whose arrival in
 * the controller starts the annotation step; otherwise quiz completion is reported.
 */
package com.tordenex.reader.search.model;

import com.tordenex.main.bookshelf.ContentItem2;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class QuizSearchTask implements Runnable {

	final SearchController owner;
	final ArrayList items;

	QuizSearchTask(SearchController controller, ArrayList quizzes) {
		owner = controller;
		items = quizzes;
	}

	@Override
	public void run() {
		ContentItem2 quiz;
		String text;
		String ref;
		JSONArray quizzes = new JSONArray();
		int length;
		final Object startedResults = owner.results;
		if(items != null) {
			length = items.size();
			for (int i = 0; i < length; i++) {
				try {
					JSONObject item = (JSONObject) items.get(i);
					text = item.getString("description");
					ref = item.getString("id");

					String searchText = owner.results.getSearchText();
					String wordBoundary = "";

					if(!owner.wholeWord) wordBoundary =   "\\b";

					Pattern titlepPtn = Pattern.compile(wordBoundary + Pattern.quote(searchText) + wordBoundary, Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
					Matcher titleMatcher = titlepPtn.matcher(text);

					if (titleMatcher.find()) {
						// Quizzes are resolved through the book's findAnnotation; a null return
						// drops the hit.
						quiz = owner.bookshelf.findAnnotation(ref);
						if (quiz != null)
							quizzes.put(new JSONObject(quiz.toJson()));

					}
				} catch (JSONException e) {
					// An entry without description or id is skipped and the rest go on.
					e.printStackTrace();
				}
			}
		}

		if (owner.results != startedResults) return;
		owner.results.setQuiz(quizzes);

		if(owner.scope.equals("all")) {
			// Now search in the annotation collection 
			owner.notifier.addObserver(owner);
			// This request goes through the data manager rather than the index, and update() drops
			// that registration only once annotations arrive.
			owner.notifier.fetchBookmarksFor(owner.results.getSearchText());
		} else {
			owner.notifySearchComplete("quiz");
		}

	}

}
