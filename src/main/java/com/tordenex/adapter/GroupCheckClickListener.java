/*
 * Handles a click on a chapter checkbox. If the chapter id is already selected, it calls
 * removeSelected for the chapter and for each of its topic ids. Otherwise it calls addSelected for
 * the chapter and for each topic id not yet in the list.
 */
package com.tordenex.adapter;

import android.view.View;
import android.widget.CheckBox;

class GroupCheckClickListener implements View.OnClickListener {
  final CheckableStringExpandableAdapter adapter;
  final int groupIndex;

  GroupCheckClickListener(CheckableStringExpandableAdapter adapter1, int
          groupPosition) {
    adapter = adapter1;
    groupIndex = groupPosition;
  }

  @Override public void onClick(View v) {
    CheckBox checkBox = (CheckBox) v;

    int count = adapter.getChildrenCount(groupIndex);
    String groupId = adapter.getGroupKey(groupIndex);

    // The choice depends on the chapter id alone, whatever the state of its topics.
    if (adapter.selected.contains(groupId)) {
      adapter.removeSelected(adapter.getGroupKey(groupIndex));
      // Remove every child key as well.
      for (int i = 0; i < count; i++) {
        adapter.removeSelected(adapter.getChildKey(groupIndex,
                i));
      }
    } else {
      adapter.addSelected(adapter.getGroupKey(groupIndex));

      for (int i = 0; i < count; i++) {
        String id = adapter.getChildKey(groupIndex, i);
        if (!adapter.selected.contains(id)) {
          adapter.addSelected(id);
        }
      }
    }
  }
}
