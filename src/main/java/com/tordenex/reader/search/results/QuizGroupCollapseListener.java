/*
 * Lowers the quiz fragment's expandedCount as a group closes and sets the buttons: expand-only at
 * zero, both enabled otherwise. A collapse at zero keeps the count at zero.
 */
package com.tordenex.reader.search.results;

import android.widget.ExpandableListView;

class QuizGroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {
	final QuizResultsFragment out;
	QuizGroupCollapseListener(QuizResultsFragment out) {
		this.out = out;
	}
	@Override
	public void onGroupCollapse(int groupPosition){
		if (out.expandedCount > 0) {
			out.expandedCount--;
			if (out.expandedCount == 0)
				out.enableExpandButton();
			else
				out.enableBothButtons();
		} else {
			out.enableExpandButton();
		}
	}
}
