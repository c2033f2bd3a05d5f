/*
 * Handles a click on a topic checkbox. It looks up the topic id for the positions captured at bind
 * time and calls removeSelected if the shared selected list already holds that id, otherwise
 * addSelected.
 */
package com.tordenex.adapter;

import android.view.View;
import android.widget.CheckBox;

class ChildCheckClickListener implements View.OnClickListener {
  final CheckableStringExpandableAdapter adapter;
  final int groupIndex;
  final int childIndex;

  ChildCheckClickListener(CheckableStringExpandableAdapter adapter1, int groupPosition, int childPosition) {
    adapter = adapter1;
    groupIndex = groupPosition;
    childIndex = childPosition;
  }

  @Override public void onClick(View v) {
    CheckBox checkBox = (CheckBox) v;

    String id  = adapter.getChildKey(groupIndex, childIndex);
    int count = adapter.getChildrenCount(groupIndex);

    if (adapter.selected.contains(id)) {
      adapter.removeSelected(id);
    } else {
      if (!adapter.selected.contains(id)) {
        adapter.addSelected(id);
      }
    }
  }
}
