/*
 * Turns checks in the expandable chapter/topic list into edits of
 * ChapterFilterFragment.selectedChapters. It saves the list as the pending trashed selection on
 * filterState, redraws through the fragment's adapter field, and then syncs the select-all box.
 */
package com.tordenex.reader.feeds.Filter;

import android.content.Context;

import com.tordenex.adapter.CheckableStringExpandableAdapter;

import java.util.ArrayList;

class ChapterFilterAdapter extends CheckableStringExpandableAdapter{

    final ChapterFilterFragment owner;

    ChapterFilterAdapter(ChapterFilterFragment f, Context context, ArrayList items, ArrayList selectedItems){
        super(context, items, selectedItems);
        owner = f;
    }

    @Override
    public void removeSelected(String id) {
        owner.selectedChapters.remove(id);
        owner.filterState.setTrashed(owner.selectedChapters);
        owner.adapter.notifyDataSetChanged();

        // Any uncheck unticks select-all, whereas addSelected ticks it only when
        // allChaptersSelected passes.
        if(owner.selectAllCheckBox.isChecked()){
            owner.selectAllCheckBox.setChecked(false);
        }
    }

    @Override
    public void addSelected(String id) {
        owner.selectedChapters.add(id);
        owner.filterState.setTrashed(owner.selectedChapters);
        owner.adapter.notifyDataSetChanged();

        if (owner.allChaptersSelected(owner.selectedChapters)) {
            owner.checkSelectAll();
        }
    }
}
