/*
 * Models a link from one book to a place in another book: the base Annotation fields plus a label
 * and the target's book, chapter, spine and topic ids and titles. All are loaded from and saved to
 * JSON under keys that match the field names.
 */
package com.tordenex.reader.annotation.model;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkAnnotation extends Annotation {
	private String label,linkedBookId,chapterId,linkedSpineId,linkedBookTitle,linkedChapterTitle,linkedTopicId;
	
	
	@Override
	public void fromJson(JSONObject jsonObject)
	{
		super.fromJson(jsonObject);
		try {
			// Keys are read in order, and getString throws when a key is missing. A missing
			// required key (label, linkedBookId, linkedChapterTitle, linkedSpineId or chapterId)
			// therefore stops every read after it.
			label = jsonObject.getString("label");
			
			linkedBookId = jsonObject.getString("linkedBookId");	
			if(jsonObject.has("linkedBookTitle"))
				linkedBookTitle = jsonObject.getString("linkedBookTitle");
			
			if(jsonObject.has("linkedTopicId"))
				linkedTopicId = jsonObject.getString("linkedTopicId");
	
			linkedChapterTitle = jsonObject.getString("linkedChapterTitle");
		
			linkedSpineId = jsonObject.getString("linkedSpineId");
			chapterId = jsonObject.getString("chapterId");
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
			 // org.json drops a key whose value is null, so optional fields that were never loaded
			 // are left out.
			 jsonObject.put("label", label);
			 jsonObject.put("linkedBookId", linkedBookId);
			 jsonObject.put("linkedBookTitle", linkedBookTitle);
			 jsonObject.put("linkedChapterTitle", linkedChapterTitle);
			 jsonObject.put("linkedSpineId", linkedSpineId);
			 jsonObject.put("chapterId", chapterId);
			 jsonObject.put("linkedTopicId", linkedTopicId);
			 
			 }catch(JSONException e){
				 e.printStackTrace();
			 }
		 return jsonObject;
	    }
	/**
	 * @return the label
	 */
	public String getLinkLabel() {
		return label;
	}

	/**
	 * @return the linkedBookId
	 */
	public String getLinkedBookId() {
		return linkedBookId;
	}


	public String getLinkedChapterTitle() {		
		return linkedChapterTitle;
	}


	public String getLinkedBookTitle() {	
		return linkedBookTitle;
	}


	public String getLinkedTopicId() {	
		return this.linkedTopicId;
	}
}
