/*
 * Resolves the clicked view to a ContentItem by its tag, then requests its detail action through
 * onItemDetail.
 */
package com.tordenex.adapter;

import android.view.View;

import com.tordenex.main.bookshelf.ContentItem;

class SecondaryActionClickListener implements View.OnClickListener {
  final ContentItemAdapter adapter;

  SecondaryActionClickListener(ContentItemAdapter contentitemadapter) {
    adapter = contentitemadapter;
  }

  public void onClick(View v) {
    ContentItem item = adapter.findItemByView(v);
    adapter.onItemDetail(item);
  }
}
