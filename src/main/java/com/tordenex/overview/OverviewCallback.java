/*
 * Callbacks ActivityOverview implements to request content, return a result, forward asset
 * download actions and disable the bookmarks tab.
 */
package com.tordenex.overview;

import com.tordenex.main.bookshelf.ContentItem;

import org.json.JSONObject;

public interface OverviewCallback {

    public void requestContent(JSONObject content);

	public void finishWithResult(JSONObject data);

	public void onDownloadStatus(int action, ContentItem contentItem);

	public void disableBookmarksTab();
}
