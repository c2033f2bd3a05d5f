/*
 * Raises the quiz fragment's expandedCount as a group opens, never past the adapter's group count,
 * and sets the buttons. With 3 groups, counts 1 and 2 enable both buttons and 3 leaves collapse
 * only.
 */
package com.tordenex.reader.search.results;

import android.widget.ExpandableListView;

class QuizGroupExpandListener implements ExpandableListView.OnGroupExpandListener {

	final QuizResultsFragment out;
	QuizGroupExpandListener(QuizResultsFragment out) {
		this.out = out;
	}
	@Override
	public void onGroupExpand(int groupPosition) {
		int maxGroupCount = out.adapter.getGroupCount();
		if (out.expandedCount < maxGroupCount) {
			out.expandedCount++;
			if (out.expandedCount == maxGroupCount){
				out.enableCollapseButton();
			}
			else {
				out.enableBothButtons();
			}
		} 
		else
			out.enableCollapseButton();
	}

}
