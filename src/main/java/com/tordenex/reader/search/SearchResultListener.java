/*
 * Receives search results as a JSONArray with a string, plus a notice when searching finishes.
 */
package com.tordenex.reader.search;

import org.json.JSONArray;

public interface SearchResultListener
{
	public void onResults(JSONArray array,String tabName);
	public void onSearchFinished();

}
