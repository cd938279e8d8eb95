/*
 * Replacement of the SmartFox data API (not the vendor's library): written for this project from the app's calls.
 */
package com.smartfoxserver.v2.entities.data;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SFSArray {
	private final List<SFSDataWrapper> data = new CopyOnWriteArrayList<SFSDataWrapper>();

	public SFSArray() {
	}

	public int size() {
		return data.size();
	}

	public ISFSObject getSFSObject(int index) {
		return (ISFSObject) data.get(index).getObject();
	}

	public void addSFSObject(ISFSObject value) {
		data.add(new SFSDataWrapper(value));
	}

	public String toString() {
		return data.toString();
	}
}
