/*
 * Holds one bookmark's location (chapter, spine, topic and range index) plus two sync flags, and
 * converts it to and from a JSONObject. populateFromJson fills the fields from a JSON record, and
 * toJson writes them back out under the same keys with an extra fixed title. isDirty and isDeleted
 * start false and change through their setters or through JSON keys of the same name.
 */
package com.tordenex.bookmark;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bookmark implements Serializable
{
	private String id;
	private String chapterId;

	private String spineId;
	private String topicId;
	private Integer rangeIndex;
	private Integer rangyId;
	private JSONArray rangeSpanId;

	private String timeStamp;
	private Boolean isDirty = false;
	private Boolean isDeleted = false;

	public String getChapterId()
	{
		return chapterId;
	}

	public void setDirty(Boolean dirty)
	{
		this.isDirty = dirty;
	}

	/**
	 * A missing "id" leaves id as an empty string. chapterId, spineId, topicId, rangeIndex and
	 * timeStamp are read with getters that throw when the key is absent, so one missing key stops
	 * the assignments after it. Those later fields keep their previous values, and the exception
	 * is only printed.
	 */
	public void populateFromJson(JSONObject data)
	{
		try
		{
			this.id = "";

			if (data.has("id"))
				this.id = data.getString("id");

			this.chapterId = data.getString("chapterId");

			this.spineId = data.getString("spineId");
			this.topicId = data.getString("topicId");

			this.rangeIndex = data.getInt("rangeIndex");

			// rangyId and rangeSpanId are not read back from the JSON
			if (data.has("rangyId"))
			{
			}

			if (data.has("rangeSpanId"))
			{
			}

			if (data.has("isDirty"))
				this.isDirty = data.getBoolean("isDirty");

			if (data.has("isDeleted"))
				this.isDeleted = data.getBoolean("isDeleted");

			this.timeStamp = data.getString("timeStamp");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public String getId()
	{
		return this.id;
	}

	public void setDeleted(Boolean deleted)
	{
		this.isDeleted = deleted;
	}

	public String getTopicId()
	{
		return this.topicId;
	}

	/**
	 * When omitReadStatus is true, the isDirty and isDeleted keys are left out. On a JSONException
	 * the partly filled object is still returned.
	 */
	public JSONObject toJson(Boolean omitReadStatus)
	{
		JSONObject out = new JSONObject();
		try
		{
			out.put("id", this.id);
			out.put("chapterId", this.chapterId);

			out.put("spineId", this.spineId);
			out.put("topicId", this.topicId);

			out.put("rangeIndex", this.rangeIndex);
			out.put("rangyId", this.rangyId);
			out.put("rangeSpanId", this.rangeSpanId);

			out.put("title", "Bookmark");

			out.put("timeStamp", this.timeStamp);
			if (!omitReadStatus)
			{
				out.put("isDirty", this.isDirty);
				out.put("isDeleted", this.isDeleted);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return out;
	}

	public Boolean isDirty()
	{
		return this.isDirty;
	}

	public Boolean isDeleted()
	{
		return this.isDeleted;
	}
}
