/*
 * Serializable group record that updateFromJson parses from a JSON object and toJson writes back
 * under the same keys, so toJson output can be parsed again. owners is wrapped in
 * SerializableJsonArray so the group can still be serialized while holding a JSON array.
 */
package com.tordenex.bookshelf.model;

import com.taldatra.util.SerializableJsonArray;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookGroup implements Serializable {

	private String groupId;
	private String title;
	private String groupType;
	private String lastModifiedTime;
	private int totalSubscribers;
	
	private SerializableJsonArray owners;
	
	public String getGroupId(){
		return this.groupId;
	}
	
	/**
	 * id, title, groupType, owners and totalSubscribers are required. The first missing one
	 * throws, and the catch leaves later fields at their previous values, while a missing
	 * lastModifiedTime becomes an empty string.
	 */
	public void updateFromJson(JSONObject json){
		try {
			setGroupId(json.getString("id"));
			setTitle(json.getString("title"));
			setGroupType(json.getString("groupType"));
			if(json.has("lastModifiedTime")){
				setLastModifiedTime(json.getString("lastModifiedTime"));
			}else{
				setLastModifiedTime("");
			}
			
			JSONArray ownersArray = json.getJSONArray("owners");
			owners = new SerializableJsonArray(ownersArray);
			setTotalSubscribers(json.getInt("totalSubscribers"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void setTotalSubscribers(int int1) {
		totalSubscribers = int1;
		
	}

	private void setLastModifiedTime(String string) {
		lastModifiedTime = string;
	}

	private void setGroupId(String string) {
		groupId = string;
	}

	
	public String getGroupType(){
		return groupType;
	}
	
	private void setGroupType(String type){
		groupType = type;
	}
	
	public String getTitle(){
		return title;
	}
	
	private void setTitle(String titleText){
		title = titleText;
	}
	
	/**
	 * owners is null until updateFromJson reaches the owners key, so this method and toJson need
	 * that parse to have got that far.
	 */
	public JSONArray getOwners(){
		return owners.getDelegate();
	}

	public JSONObject toJson() {
		
		JSONObject json = new JSONObject();
		try {
			json.put("id", groupId);
			json.put("title", title);
			
			json.put("groupType", groupType);
			json.put("lastModifiedTime", lastModifiedTime);
			json.put("owners", owners.getDelegate());
			json.put("totalSubscribers", totalSubscribers);
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return json;
	}
}
