/*
 * Dispatches toolbar taps by view id, opening all groups for the expand button and closing all for
 * the collapse button; other ids are ignored.
 */
package com.tordenex.reader.search.results;

import android.view.View;

import vn.icp.ebook365.R;

class BookTextToolbarClickListener implements android.view.View.OnClickListener {
	
	final BookTextSearchFragment fragment;
	
	BookTextToolbarClickListener(BookTextSearchFragment fragment_) {
		fragment = fragment_;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.txt_expand:
			fragment.expandAll();
			break;
		case R.id.txt_collapse:	
			fragment.collapseAll();
		}
	}
	
}
