/*
 * Holds one chapter topic parsed from JSON, with its id, plain-text title, url and spine ids, plus
 * the Chapter it belongs to.
 */
package com.tordenex.main.bookshelf;

import android.text.Html;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Topic implements Serializable {

	private String id;
	private String title;
	private String url;
	private String[] spines;
	final Chapter chapter;
	public Topic(Chapter chapter) {
      this.chapter = chapter;
    }
	public String getId() {
		return id;
	}
	public void fromJson(JSONObject json) {
		try {
			id = json.getString("id");
			title =Html.fromHtml(json.getString("title")).toString();
			url = json.getString("url");
			// When called from Chapter.fromJson, "spines" is always present, filled in from
			// earlier entries if the topic lacks its own.
			JSONArray spineArray =  json.getJSONArray("spines");
			String[] values = new String[spineArray.length()];
			for(int i = 0; i < spineArray.length(); i++) {
				values[i] = spineArray.getString(i);
				// The assignment sits inside the loop, so an empty spines array leaves spines
				// null.
				spines = values;
			}
		}catch(JSONException ex) {
			ex.printStackTrace();
		}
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
}
