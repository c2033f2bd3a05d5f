/*
 * A single-method callback that receives one search result as a JSONObject.
 */
package com.tordenex.reader.search;

import org.json.JSONObject;

public interface SearchResultCallback
{
	public void onResult (JSONObject object);
}
