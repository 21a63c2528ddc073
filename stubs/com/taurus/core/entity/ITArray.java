// Stand-in for the com.taurus framework, which no registry serves: a JSON array.
package com.taurus.core.entity;

public interface ITArray {

	int size();

	ITObject getTObject(int index);

	void addTObject(ITObject value);
}
