/*
 * Forwards clicks on the chapter tab's select-all checkbox to
 * ChapterFilterFragment.onSelectAllChanged; other view ids are ignored.
 */
package com.tordenex.reader.feeds.Filter;

import android.view.View;

import vn.icp.ebook365.R;

class ChapterSelectAllListener implements View.OnClickListener {

    final ChapterFilterFragment owner;

    ChapterSelectAllListener(ChapterFilterFragment f){
        owner = f;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chkbox_select_all:
                owner.onSelectAllChanged(v);
                break;

        }
    }
}
