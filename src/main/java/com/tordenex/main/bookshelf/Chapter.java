/*
 * Builds a chapter from JSON, keeping its spine ids and creating one Topic per entry in "topics",
 * each pointing back to this chapter.
 */
package com.tordenex.main.bookshelf;

import android.text.Html;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Chapter implements Serializable {
    private String id;
    private String title;
    private String url;
    private String[] spines;
    /**
     * Stays true until fromJson runs; after parsing it is false unless the JSON sets "forSample".
     */
    private Boolean forSample = true;
    public Boolean isForSample() {
        return forSample;
    }
	ArrayList topics = new ArrayList();
	
	/**
	 * A missing "id", "title", "url" or "spines" throws JSONException, which is caught, leaving
	 * the fields set so far and no topics.
	 */
	public void fromJson(JSONObject json) {
		try {
			id = json.getString("id");
			title = Html.fromHtml(json.getString("title")).toString();
			url = json.getString("url");
			forSample = json.has("forSample") ? json.getBoolean("forSample") : false;
			JSONArray spineArray =  json.getJSONArray("spines");
			String[] values = new String[spineArray.length()];
			for(int i = 0; i < spineArray.length(); i++) {
				values[i] = spineArray.getString(i);
			}
			spines = values;
			
			if(json.has("topics")) {
				JSONArray topicsArray = json.getJSONArray("topics");
				for(int i = 0; i < topicsArray.length(); i ++ ) {
					Topic topic = new Topic(this);
					JSONObject topicObject = topicsArray.getJSONObject(i);
					// Topics without their own spines get the last spines seen
					if(topicObject.has("spines")) {
						// Example: chapter spines [a], topic 1 with [b], topic 2 without any:
						// topic 2 gets [b], written into its own JSON object before parsing.
						spineArray = topicObject.getJSONArray("spines");
					}else {
						topicObject.put("spines", spineArray);
					}
					
					topic.fromJson(topicObject);
					topics.add(topic);
				}
			}
			
		}catch(JSONException ex) {
			ex.printStackTrace();
		}
	}
	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getUrl() {
		return url;
	}
	public String[] getSpines() {
		return spines;
	}
	public ArrayList getTopics() {
		return topics;
	}
}
