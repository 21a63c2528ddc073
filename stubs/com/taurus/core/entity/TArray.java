// Stand-in for the com.taurus framework, which no registry serves: an ITArray over org.json.
package com.taurus.core.entity;

import org.json.JSONArray;

public class TArray implements ITArray {

	final JSONArray json = new JSONArray();

	public static ITArray newInstance() {
		return new TArray();
	}

	public int size() {
		return json.length();
	}

	public ITObject getTObject(int index) {
		return new TObject(json.getJSONObject(index));
	}

	public void addTObject(ITObject value) {
		json.put(((TObject) value).json);
	}
}
