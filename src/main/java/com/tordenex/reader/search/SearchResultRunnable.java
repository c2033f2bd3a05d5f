/*
 * Delivers one batch of search results to the search screen's current pager fragment, passing the
 * query string as the second argument of onResults. Results are delivered only when they belong to
 * the tab now shown; results for any other tab are dropped.
 */
package com.tordenex.reader.search;

import java.util.Arrays;

import org.json.JSONArray;

class SearchResultRunnable implements Runnable
{
	final SearchActivity activity;
	final String query;
	final JSONArray results;
	final String tabName;
	
	SearchResultRunnable(SearchActivity activity,String query,JSONArray results,String tabName)
	{
		this.activity = activity;
		this.query = query;
		this.results = results;
		this.tabName = tabName;
	}

	@Override
	public void run()
	{
		Arrays.asList(activity.queries).indexOf(query);
		// currentTab is updated by SearchTabChangeListener on each switch, so late results from a
		// tab the user has left are not shown.
		if(activity.getPagerAdapter().getCurrentFragment() != null && tabName.equals(activity.currentTab))
		{
			// The current fragment must implement SearchResultListener for this cast to succeed.
			SearchResultListener listener = (SearchResultListener) activity.pagerAdapter.getCurrentFragment();

			if(listener !=null)
			{
			listener.onResults(results,query);
			}
		}
	}
	
}
