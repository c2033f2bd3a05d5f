/*
 * Keeps the fragment's open-group count in step as a group closes: at zero open groups only expand
 * stays enabled, while any other count enables both buttons.
 */
package com.tordenex.reader.search.results;

import android.widget.ExpandableListView;

class BookTextGroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {
	
	final BookTextSearchFragment fragment;
	
	BookTextGroupCollapseListener(BookTextSearchFragment fragment_) {
		fragment = fragment_;
	}

	@Override
	public void onGroupCollapse(int groupPosition) {
		if (fragment.expandedCount > 0) {
			fragment.expandedCount--;
			if (fragment.expandedCount == 0){
				fragment.enableExpandOnly();
			} else {
				fragment.enableBothButtons();
			}
		} else {
			fragment.enableExpandOnly();
		}
		
	}

}
