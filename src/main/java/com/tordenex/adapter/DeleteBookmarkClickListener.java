/*
 * Carries a bookmark's id, chapter id and topic id from a row's delete button to the row adapter's
 * delete hook. It then asks that adapter to redraw.
 */
package com.tordenex.adapter;

import android.view.View;

class DeleteBookmarkClickListener implements View.OnClickListener {
  final BookmarkItemAdapter adapter;
  final String bookmarkId;
  final String chapterId;
  final String topicId;

  DeleteBookmarkClickListener(BookmarkItemAdapter bookmarkItemAdapter,String bookmarkId, String chapterId, String topicId) {
    this.adapter = bookmarkItemAdapter;
    this.bookmarkId = bookmarkId;
    this.chapterId = chapterId;
    this.topicId = topicId;
  }

  public void onClick(View v) {	    
	  adapter.onDeleteBookmark(bookmarkId, chapterId, topicId);
	  // Redraws the inner list after the hook may have shrunk the bookmark list it shows.
	  adapter.notifyDataSetChanged();
  }
}
