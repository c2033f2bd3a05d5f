/*
 * Bridges checkbox toggles in the annotation list back to AnnotationFilterFragment. Each toggle
 * edits the fragment's selectedAnnotations, stores that list as the pending shared selection on
 * filterState, and keeps the select-all box in step.
 */
package com.tordenex.reader.feeds.Filter;

import android.app.Activity;

import com.tordenex.adapter.CheckableStringListAdapter;

import java.util.ArrayList;

class AnnotationFilterAdapter extends CheckableStringListAdapter{
    final AnnotationFilterFragment owner;

    AnnotationFilterAdapter(AnnotationFilterFragment context, Activity activity, ArrayList items, ArrayList selectedItems) {
        super(activity, items, selectedItems);
        owner = context;
    }

    @Override
    public void selectType(String type) {
        // The contains check keeps the list free of duplicates, so the single remove in
        // deselectType is enough to clear an id.
        if (!(owner.selectedAnnotations.contains(type))) {
            owner.selectedAnnotations.add(type);
        }

        owner.filterState.setShared(owner.selectedAnnotations);

        if (owner.allSelected(owner.allAnnotations, owner.selectedAnnotations)) {
            owner.checkSelectAll();
        }
    }

    @Override
    public void deselectType(String type) {
        if (owner.selectedAnnotations.contains(type)) {
            owner.selectedAnnotations.remove(type);
        }

        owner.filterState.setShared(owner.selectedAnnotations);

        // Any uncheck unticks select-all, while selectType ticks it only after allSelected
        // confirms every listed annotation is chosen.
        if (owner.selectAllCheckBox.isChecked()) {
            owner.selectAllCheckBox.setChecked(false);
        }
    }


}
