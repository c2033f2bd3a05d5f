/*
 * Models a web link: the base Annotation fields plus a label and a URL, both required when reading
 * JSON and both written back by toJson.
 */
package com.tordenex.reader.annotation.model;

import org.json.JSONException;
import org.json.JSONObject;

public class WebLinkAnnotation extends Annotation
{
	String url;
	String label;

	@Override
	public void fromJson(JSONObject jsonObject)
	{
		super.fromJson(jsonObject);
		try
		{
			// label is read before url, so a missing label also leaves url unread.
			label = jsonObject.getString("label");
			url = jsonObject.getString("url");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public JSONObject toJson()
	{
		JSONObject jsonObject = new JSONObject();
		jsonObject = super.toJson();

		try
		{
			jsonObject.put("label", label);
			jsonObject.put("url", url);

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * @return the url
	 */
	public String getUrl()
	{
		return url;
	}

	/**
	 * @return the label
	 */
	public String getWebLinkLabel()
	{
		return label;
	}
}
