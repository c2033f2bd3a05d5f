/*
 * Highlight annotation whose cssClass and selected text are both optional; the selected text also
 * serves as its label.
 */
package com.tordenex.reader.annotation.model;

import org.json.JSONException;
import org.json.JSONObject;

public class HighlightAnnotation extends Annotation {

	private String cssClass;
	private String selectedText;

	/**
	 * Keys that are absent leave the earlier values, so a partial update keeps the colour and the
	 * text.
	 */
	@Override
	public void fromJson(JSONObject obj) {
		super.fromJson(obj);
		try {
            if(obj.has("cssClass")) {
			    cssClass = obj.getString("cssClass");
            }
            if(obj.has("selectedText")){
                selectedText =obj.getString("selectedText");
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
    public String getLabel(){return selectedText;}

	/**
	 * Null or empty values are left out, so the has() checks in exportAnnotations see only values
	 * that are set.
	 */
	@Override
	public JSONObject toJson() {
		JSONObject x = new JSONObject();
		JSONObject data = super.toJson(); //merge details from parent class.
		try {

            if(cssClass!=null&&!cssClass.equals("")) {
			    data.put("cssClass", cssClass);
            }
            if(selectedText!=null&&!selectedText.equals("")){
                data.put("selectedText",selectedText);
            }

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	public String getCssClass() {
		return cssClass;
	}
}
