/*
 * Models a text note: the base Annotation fields plus noteText, which fromJson requires and toJson
 * writes back under the same key.
 */
package com.tordenex.reader.annotation.model;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteAnnotation extends Annotation {

	private String noteText;
	
	@Override
	public void fromJson(JSONObject jsonObject)
	{
		super.fromJson(jsonObject);
		try {
			// A missing noteText key throws here and leaves the previous note text in place.
			noteText = jsonObject.getString("noteText");	
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	 @Override
	 public JSONObject toJson()
	    {
		 JSONObject jsonObject = new JSONObject();
		 jsonObject = super.toJson();
		 
		 try{
			 jsonObject.put("noteText", noteText);
		 }catch(JSONException e){
			 e.printStackTrace();
		 }
		 return jsonObject;
	    }
	
	public String getNoteText()
	{
		return noteText;
	}
}
