/*
 * Forwards a type checkbox click to selectType or deselectType. A CheckBox toggles before its
 * click listener runs, so isChecked already gives the new state.
 */
package com.tordenex.adapter;

import android.view.View;
import android.widget.CheckBox;

class TypeCheckListener implements View.OnClickListener {
  final CheckableStringListAdapter adapter;
  final String type;

  TypeCheckListener(CheckableStringListAdapter adapter1, String annotationType) {
    adapter = adapter1;
    type = annotationType;
  }

  @Override
  public void onClick(View v) {
    CheckBox checkBox = (CheckBox) v;

    if (checkBox.isChecked()) {
      adapter.selectType(type);
    } else {
      adapter.deselectType(type);
    }
  }
}
