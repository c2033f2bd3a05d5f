/*
 * Keeps the fragment's open-group count in step as a group closes and picks the toolbar state:
 * once no group is open only expand stays enabled, otherwise both buttons are.
 */
package com.tordenex.reader.search.results;

import android.widget.ExpandableListView;

class AnnotationGroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {
	
	final AnnotationSearchFragment fragment;
	
	AnnotationGroupCollapseListener(AnnotationSearchFragment fragment_) {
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
