/*
 * Turns a tap on an inner bookmark row into the expandable adapter's onBookmarkClicked call with
 * that bookmark's id. The tapped position indexes the list it was built with.
 */
package com.tordenex.adapter;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import com.tordenex.bookmark.Bookmark;

class BookmarkItemClickListener implements AdapterView.OnItemClickListener {
  final BookmarkExpandableAdapter adapter;
  final ArrayList list;

  BookmarkItemClickListener(BookmarkExpandableAdapter bookmarkExpandableAdapter, ArrayList list) {
    this.adapter = bookmarkExpandableAdapter;
    this.list = list;
  }

  public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
	// The position must be within the list given at construction, which is the same list the row
	// adapter displays.
	String bookmarkId = ((Bookmark)this.list.get(i)).getId();
    this.adapter.onBookmarkClicked(bookmarkId);
  }
}
