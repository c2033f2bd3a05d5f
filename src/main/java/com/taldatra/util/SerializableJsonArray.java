package com.taldatra.util;

import java.io.Serializable;

import org.json.JSONArray;

public class SerializableJsonArray extends JSONArray implements Serializable {
	public SerializableJsonArray(JSONArray data) {
		delegate = data;
	}
	
	private transient JSONArray delegate;
	
	public JSONArray getDelegate() {
		return delegate;
	}
}
