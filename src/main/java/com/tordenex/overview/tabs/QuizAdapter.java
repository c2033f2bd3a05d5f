/*
 * Turns quiz actions from the shared enrichment adapter into JSON results for the owning
 * QuizFragment's callback. A selected report arrives as JSON text and is parsed before it is
 * passed on. A selected quiz is sent as the fragment's book id under "key", together with its href
 * and idref.
 */
package com.tordenex.overview.tabs;

import android.content.Context;

import com.tordenex.adapter.EnrichmentExpandableAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class QuizAdapter extends EnrichmentExpandableAdapter {
    final QuizFragment owner;

    /**
     * pShowQuizBtn goes straight to the base adapter; QuizFragment reads it from the canLaunchQuiz
     * argument.
     */
    QuizAdapter(QuizFragment pOwner, Context pContext, ArrayList pLoadedData, Boolean pShowQuizBtn) {
        super(pContext, pLoadedData, pShowQuizBtn);
        owner = pOwner;
    }

    @Override
    public void onReportSelected(String pJSON) {
        JSONObject argsJson = new JSONObject();
        try {
            // If pJSON cannot be parsed, argsJson keeps the empty object created above, so
            // finishWithResult receives {} rather than null.
            argsJson = new JSONObject(pJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        owner.callback.finishWithResult(argsJson);
    }

    @Override
    public void onQuizSelected(String pHref, String pID) {
        JSONObject href_id_JSON = new JSONObject();
        try {
            href_id_JSON.put("key", owner.bookId);
            href_id_JSON.put("href", pHref);
            href_id_JSON.put("idref", pID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        owner.callback.finishWithResult(href_id_JSON);
    }


}
