/*
 * Adapter for the enrichment list that turns a clicked enrichment into a result. It packs the
 * fragment's book key, the item's href and its id into a JSON object and passes it to the
 * fragment's listener.
 */
package com.tordenex.overview.tabs;

import android.app.Activity;

import com.tordenex.adapter.EnrichmentExpandableAdapter2;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class EnrichmentAdapter extends EnrichmentExpandableAdapter2 {

    final EnrichmentFragment owner;

    EnrichmentAdapter(EnrichmentFragment _owner, Activity activity, ArrayList _chapterGroups) {
        super(activity, _chapterGroups);
        owner = _owner;
    }

    @Override
    public void onEnrichmentClicked(String href, String id) {
        JSONObject data = new JSONObject();
        try {
            data.put("key", owner.bookKey);
            data.put("href", href);
            data.put("idref", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        owner.listener.finishWithResult(data);
    }
}
