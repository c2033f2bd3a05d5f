/*
 * Keeps the adapter's selectedIds and selectedTitles in step with one checkbox, then calls
 * onSelectionChanged.
 */
package com.tordenex.adapter;

import android.view.View;
import android.widget.CheckBox;

class GroupCheckListener implements View.OnClickListener {

    final GroupSelectionAdapter adapter;

    final String itemId;

    final String itemTitle;

    GroupCheckListener(GroupSelectionAdapter adapter, String itemId, String itemTitle) {

        this.adapter = adapter;

        this.itemId = itemId;

        this.itemTitle = itemTitle;

    }

    @Override
    public void onClick(View view) {

        CheckBox checkBox = (CheckBox) view;

        if (checkBox.isChecked()) {

            // The contains checks stop repeated checks from adding duplicates.
            if (!adapter.selectedIds.contains(itemId)) {

                adapter.selectedIds.add(itemId);

            }

            if (!adapter.selectedTitles.contains(itemTitle)) {

                adapter.selectedTitles.add(itemTitle);

            }

        } else {

            // remove(Object) drops the first equal entry and does nothing when the entry is
            // absent.
            adapter.selectedIds.remove(itemId);

            adapter.selectedTitles.remove(itemTitle);

        }

        // notify callback
        adapter.onSelectionChanged();
    }
}
