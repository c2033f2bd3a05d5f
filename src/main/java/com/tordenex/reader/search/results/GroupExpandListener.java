/*
 * Raises the enrichment fragment's expandedCount as a group opens, never past the adapter's group
 * count, and sets the buttons. With 3 groups, counts 1 and 2 enable both buttons and 3 leaves
 * collapse only.
 */
package com.tordenex.reader.search.results;

import android.widget.ExpandableListView;

class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {
	final EnrichmentResultsFragment out;
	GroupExpandListener(EnrichmentResultsFragment out) {
		this.out = out;
	}
	@Override
	public void onGroupExpand(int groupPosition) {
		// Expansions before the first adapter exists are not counted.
		if (out.adapter == null){
			return;
		}

		int maxGroupCount = out.adapter.getGroupCount();

		if (out.expandedCount < maxGroupCount) {
			out.expandedCount++;
			if (out.expandedCount == maxGroupCount)
				out.enableCollapseButton();
			else
				out.enableBothButtons();
		} else
			out.enableCollapseButton();
	}
}
