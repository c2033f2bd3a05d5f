/*
 * Forwards a checkbox click to the adapter's checked or unchecked hook with the group id captured
 * at bind time. The view must be a CheckBox.
 */
package com.tordenex.adapter;

import android.view.View;
import android.widget.CheckBox;

class FeedsCheckListener implements View.OnClickListener {
 final FeedsAnnotationFilterAdapter adapter;
 final String itemId;

 FeedsCheckListener(FeedsAnnotationFilterAdapter adapter,
                           String itemId) {
  this.adapter = adapter;
  this.itemId   = itemId;
 }

 @Override
 public void onClick(View v) {
  CheckBox cb = (CheckBox) v;
  // CheckBox toggles itself before the click listener runs, so isChecked already reports the new
  // state.
  if (cb.isChecked()) {
   adapter.onItemChecked(itemId);
  } else {
   adapter.onItemUnchecked(itemId);
  }
 }
}
