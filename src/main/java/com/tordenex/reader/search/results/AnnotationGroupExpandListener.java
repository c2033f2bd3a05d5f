/*
 * Counts a newly opened group on the fragment, never past the adapter's group count, and sets the
 * toolbar: with 3 groups, reaching 2 open enables both buttons and reaching 3 enables only
 * collapse.
 */
package com.tordenex.reader.search.results;

import android.widget.ExpandableListView;

class AnnotationGroupExpandListener implements ExpandableListView.OnGroupExpandListener {
	
	final AnnotationSearchFragment fragment;
	
	AnnotationGroupExpandListener(AnnotationSearchFragment fragment_) {
		fragment = fragment_;
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		int groupCount = fragment.adapter.getGroupCount();
		if (fragment.expandedCount < groupCount) {
			fragment.expandedCount++;
			if (fragment.expandedCount == groupCount){
				fragment.enableCollapseOnly();
			} else {
				fragment.enableBothButtons();
			}
		} else {
			fragment.enableCollapseOnly();
		}
		
	}
	
}
