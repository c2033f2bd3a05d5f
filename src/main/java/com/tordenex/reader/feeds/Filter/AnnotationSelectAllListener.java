/*
 * Forwards clicks on the select-all checkbox to AnnotationFilterFragment.onSelectAllChanged;
 * clicks from any other view id are ignored.
 */
package com.tordenex.reader.feeds.Filter;

import android.view.View;

import vn.icp.ebook365.R;

class AnnotationSelectAllListener implements View.OnClickListener{

    final AnnotationFilterFragment owner;

    AnnotationSelectAllListener(AnnotationFilterFragment f){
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
