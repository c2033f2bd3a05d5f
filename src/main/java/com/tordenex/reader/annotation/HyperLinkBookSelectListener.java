/*
 * Handles picking a book in the hyperlink screen's book spinner. It stores the chosen book on the
 * activity, marks the screen dirty, shows the book's cover and highlights the choice in the
 * spinner and adapter. It then shows the edit page and calls onSaveComplete.
 */
package com.tordenex.reader.annotation;

import android.view.View;
import android.widget.AdapterView;

import com.tordenex.adapter.ChapterTopicAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class HyperLinkBookSelectListener implements AdapterView.OnItemSelectedListener {
	final ChapterTopicAdapter adapter;
	final HyperLinkActivity activity;
	final ArrayList books;
	
	HyperLinkBookSelectListener(HyperLinkActivity activity,
			ChapterTopicAdapter adapter, ArrayList books) {
		this.activity = activity;
		this.adapter = adapter;
		this.books = books;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long itemId) {
		adapter.getItem(position);
						
		activity.selectedBook = (JSONObject) books.get(position);
		activity.dirty = true;

		try {
			String bookId = (String) activity.selectedBook.getString("bookId");
			activity.showBookCover( bookId );
			// Example: with linkedBookId "b1", choosing "b2" clears the linked book, topic and
			// spine ids, while choosing "b1" again keeps them.
			if (!bookId.equals(activity.linkedBookId)) {
				activity.linkedBookId = "";
				activity.linkedTopicId = "";
				activity.linkedSpineId = "";	
			}
			activity.booksSpinner.setSelection( position );
			adapter.setActivePosition(position);
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// These two calls run even when reading bookId throws.
		activity.showEditPage();
		activity.onSaveComplete();
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
