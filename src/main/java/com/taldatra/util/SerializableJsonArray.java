/*
 * Makes a JSONArray Serializable by holding it as a delegate and writing it as JSON text. The
 * inherited array itself stays empty, so callers read the data through getDelegate.
 */
package com.taldatra.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

public class SerializableJsonArray extends JSONArray implements Serializable {
	public SerializableJsonArray(JSONArray data) {
		delegate = data;
	}
	
	private transient JSONArray delegate;
	
	public JSONArray getDelegate() {
		return delegate;
	}

	// JSONArray is not Serializable, so the delegate travels as its JSON text.
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(delegate == null ? null : delegate.toString());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		String json = (String) in.readObject();
		try {
			// A null text restores a null delegate, and bad JSON is rethrown as IOException.
			delegate = json == null ? null : new JSONArray(json);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
