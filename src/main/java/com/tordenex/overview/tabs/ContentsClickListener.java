/*
 * Routes clicks from the expand-all and collapse-all buttons to the contents fragment; clicks from
 * any other view id do nothing.
 */
package com.tordenex.overview.tabs;

import android.view.View;

import vn.icp.ebook365.R;

class ContentsClickListener implements View.OnClickListener {

    final ContentsFragment owner;

    ContentsClickListener(ContentsFragment _owner) {
        owner = _owner;
    }

    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.txt_expand:
            owner.expandAllGroups();
            break;
        case R.id.txt_collapse:
            owner.collapseAllGroups();
            break;
        }
    }
}
