// Stand-in for the com.taurus framework, which no registry serves: an ITObject over org.json.
package com.taurus.core.entity;

import org.json.JSONObject;

public class TObject implements ITObject {

	final JSONObject json;

	public TObject(JSONObject json) {
		this.json = json;
	}

	public static ITObject newInstance() {
		return new TObject(new JSONObject());
	}

	public static ITObject newFromJsonData(String json) {
		return new TObject(new JSONObject(json));
	}

	public String getUtfString(String key) {
		return json.optString(key, null);
	}

	public int getInt(String key) {
		return json.getInt(key);
	}

	public ITObject getTObject(String key) {
		return new TObject(json.getJSONObject(key));
	}

	public boolean containsKey(String key) {
		return json.has(key);
	}

	public void del(String key) {
		json.remove(key);
	}

	public String toJson() {
		return json.toString();
	}

	public void putUtfString(String key, String value) {
		json.put(key, value);
	}

	public void putInt(String key, int value) {
		json.put(key, value);
	}

	public void putTObject(String key, ITObject value) {
		json.put(key, ((TObject) value).json);
	}

	public void putTArray(String key, ITArray value) {
		json.put(key, ((TArray) value).json);
	}
}
