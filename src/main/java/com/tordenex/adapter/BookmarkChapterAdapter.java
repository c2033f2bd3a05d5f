/*
 * Subclasses the per-topic bookmark row adapter so that a tapped delete button edits the chapter
 * tree owned by the expandable adapter. It then passes the deletion on to that adapter's hook.
 */
package com.tordenex.adapter;

import android.content.Context;

import java.util.ArrayList;

class BookmarkChapterAdapter extends BookmarkItemAdapter {
  final BookmarkExpandableAdapter expandableAdapter;

  BookmarkChapterAdapter(BookmarkExpandableAdapter adapter, Context context, int layoutResId, ArrayList list) {
    super(context, layoutResId, list);
    this.expandableAdapter = adapter;
  }
  
  @Override
  public void onDeleteBookmark(String bookmarkId, String ChapterId, String TopicId) {
	  this.expandableAdapter.removeBookmark(bookmarkId,ChapterId,TopicId);
	  // The value reported with the deletion is the chapter count read after the removal, so a
	  // chapter dropped for being empty is already excluded.
	  int i = this.expandableAdapter.chapters.size();
	  this.expandableAdapter.onBookmarkDeleted(bookmarkId, i);
	  
  }
  
 }
