// Stand-in for the com.taurus framework, which no registry serves: a JSON object.
package com.taurus.core.entity;

public interface ITObject {

	String getUtfString(String key);

	int getInt(String key);

	ITObject getTObject(String key);

	boolean containsKey(String key);

	void del(String key);

	String toJson();

	void putUtfString(String key, String value);

	void putInt(String key, int value);

	void putTObject(String key, ITObject value);

	void putTArray(String key, ITArray value);
}
