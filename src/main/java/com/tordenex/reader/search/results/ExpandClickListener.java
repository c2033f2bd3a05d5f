/*
 * Routes taps on an enrichment fragment's expand and collapse buttons to its expandAll or
 * collapseAll by view id; any other id is ignored.
 */
package com.tordenex.reader.search.results;

import android.view.View;

import vn.icp.ebook365.R;

class ExpandClickListener implements View.OnClickListener {

	final EnrichmentResultsFragment out;

	ExpandClickListener(EnrichmentResultsFragment out) {
		this.out = out;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_expand:
			out.expandAll();
			break;
		case R.id.txt_collapse:
			out.collapseAll();
			break;
		}
	}
}
