/*
 * Handles the search screen's buttons: the cross finishes the activity, the clear button calls
 * clearSearch, and any other id is ignored.
 */
package com.tordenex.reader.search;

import android.view.View;

import vn.icp.ebook365.R;

class SearchClickListener implements View.OnClickListener
{

	final SearchActivity activity;
	SearchClickListener(SearchActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		        case R.id.img_btn_cross: activity.finish(); break;
		        case R.id.clearSearch: activity.clearSearch();break;  
		}
	}
}
