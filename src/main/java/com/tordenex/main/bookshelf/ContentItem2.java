/*
 * Holds one content entry parsed from JSON; toJson writes it back under the same keys fromJson
 * reads.
 */
package com.tordenex.main.bookshelf;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentItem2 implements Serializable  {
   private String id;
   private String title;
   private String type;
   private String spineId;
   private String topicId;
   private String url;
   private String thumb;
   private String chapterId;
   private int startRange;
   private String widgetType;
   private String dataUrl;
   public String getId() {
     return id;
   }


  /**
   * Keys are read in order, and each getString throws when its key is absent; the exception is
   * caught, so a missing "spineId" leaves spineId and every later field unset.
   */
  public void fromJson(JSONObject json) {
    try {
      id = json.getString("id");
      chapterId = json.getString("chapterId");
      spineId = json.getString("spineId");
      thumb = json.getString("thumb");
      title = json.getString("title");
      topicId = json.getString("topicId");
      type = json.getString("type");
      url = json.getString("url");
      // Takes "data_url" first and falls back to "dataUrl"; if neither exists, parsing stops here.
      // toJson always writes "dataUrl".
      dataUrl = json.has("data_url") ? json.getString("data_url") : json.getString("dataUrl");
      widgetType = json.getString("widgetType");
      // Without "startRange" the field keeps its default 0, which toJson then writes out.
      if (json.has("startRange")) {
        startRange = json.getInt("startRange");
      }
    }catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public String getTitle() {
    return title;
  }
  public String getType() {
    return type;
  }
  public String getSpineId() {
    return spineId;
  }
  public String getTopicId() {
    return topicId;
  }
  public String getChapterId() {
    return chapterId;
  }
  public String getUrl() {
    return url;
  }

  public String toJson() {
    JSONObject obj = new JSONObject();

    try {
      obj.put("id", id);
      obj.put("chapterId", chapterId);
      obj.put("spineId", spineId);
      obj.put("thumb", thumb);
      obj.put("title", title);
      obj.put("topicId", topicId);
      obj.put("type", type);
      obj.put("url", url);
      obj.put("widgetType", widgetType);
      obj.put("dataUrl", dataUrl);
      obj.put("startRange", startRange);
    }catch (JSONException ex) {
      ex.printStackTrace();
    }

    return obj.toString();
  }
}
