/*
 * Replacement of the SmartFox data API (not the vendor's library): written for this project from the app's calls.
 */
package com.smartfoxserver.v2.entities.data;

public class SFSDataWrapper {
	private final Object object;

	public SFSDataWrapper(Object object) {
		this.object = object;
	}

	public Object getObject() {
		return object;
	}

	public String toString() {
		return String.valueOf(object);
	}
}
