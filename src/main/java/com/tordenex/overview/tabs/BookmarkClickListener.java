/*
 * Routes clicks on a BookmarksFragment's expand-all and collapse-all text views to its expandAll
 * and collapseAll; clicks from any other view id are ignored.
 */
package com.tordenex.overview.tabs;

import android.view.View;

import vn.icp.ebook365.R;

class BookmarkClickListener implements View.OnClickListener {
    final BookmarksFragment owner;

    BookmarkClickListener(BookmarksFragment pOwner) {
        owner = pOwner;
    }

    @Override
    public void onClick(View pV) {
        switch (pV.getId()) {
            case R.id.txt_expand: {
                owner.expandAll();
                break;
            }
            case R.id.txt_collapse: {
                owner.collapseAll();
                break;
            }
        }
    }
}
