/*
 * Resolves the clicked view to a ContentItem by its tag, then lets handleItemClick choose an
 * action from the item's download status.
 */
package com.tordenex.adapter;

import android.view.View;

import com.tordenex.main.bookshelf.ContentItem;

class PrimaryActionClickListener implements View.OnClickListener {
  final ContentItemAdapter adapter;

  PrimaryActionClickListener(ContentItemAdapter contentitemadapter) {
    adapter = contentitemadapter;
  }

  public void onClick(View v) {
    ContentItem item = adapter.findItemByView(v);
    adapter.handleItemClick(item);
  }
}
