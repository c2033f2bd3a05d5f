/*
 * Turns bookmark actions from the shared expandable list adapter into JSON messages for the owning
 * BookmarksFragment's callback. A tap sends the bookmark key under "id" with type "bookmarks" to
 * finishWithResult. A deletion sends the key with type "bookmark" to requestContent, and also
 * disables the bookmarks tab when the reported count is below 1.
 */
package com.tordenex.overview.tabs;

import android.content.Context;

import com.tordenex.adapter.BookmarkExpandableAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forwards bookmark selection and deletion in the overview list to the callback.
 */
class BookmarkAdapter extends BookmarkExpandableAdapter {
    /**
     * The owner's callback field is read at the moment of each action, so it has to be set before
     * the user can tap or delete.
     */
    final BookmarksFragment owner;

    BookmarkAdapter(BookmarksFragment pOwner,Context pContext, ArrayList pLoadedData) {
        super(pContext, pLoadedData);
        owner = pOwner;
    }

    @Override
    public void onBookmarkClicked(String pKey) {
        JSONObject argsJson = new JSONObject();
        try {
            argsJson.put("id", pKey);
            argsJson.put("type", "bookmarks");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        owner.callback.finishWithResult(argsJson);
    }

    @Override
    public void onBookmarkDeleted(String pKey, int pCount) {
        JSONObject argsJson = new JSONObject();
        try {
            argsJson.put("type", "bookmark");
            argsJson.put("id", pKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        owner.callback.requestContent(argsJson);

        // A count of 0 or less disables the tab; a count of 1 or more leaves it as it is.
        if (pCount < 1) {
            owner.callback.disableBookmarksTab();
        }
    }
}
