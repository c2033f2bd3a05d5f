/*
 * Group click handler that ChapterFilterFragment installs so the expansion set by expandGroups
 * stays as set; it returns true for every group without reading its arguments.
 */
package com.tordenex.reader.feeds.Filter;

import android.view.View;
import android.widget.ExpandableListView;

class ChapterGroupClickListener implements ExpandableListView.OnGroupClickListener{

    final ChapterFilterFragment owner;

    ChapterGroupClickListener(ChapterFilterFragment f){
        owner = f;
    }

    // consumes group clicks so groups cannot be collapsed
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {
        return true;
    }

}
