/*
 * Routes taps on a quiz fragment's expand and collapse buttons to its expandAll or collapseAll by
 * view id; any other id is ignored.
 */
package com.tordenex.reader.search.results;

import android.view.View;

import vn.icp.ebook365.R;

class QuizExpandClickListener implements View.OnClickListener{
	final QuizResultsFragment out;
	QuizExpandClickListener(QuizResultsFragment out) {
		this.out = out;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.txt_expand:out.expandAll();break;
		case R.id.txt_collapse:out.collapseAll();break;
		}
	}
}
