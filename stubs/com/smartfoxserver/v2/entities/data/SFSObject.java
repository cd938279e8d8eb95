/*
 * Replacement of the SmartFox data API (not the vendor's library): written for this project from the app's calls.
 */
package com.smartfoxserver.v2.entities.data;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class SFSObject implements ISFSObject {
	private final Map<String, SFSDataWrapper> data = new LinkedHashMap<String, SFSDataWrapper>();

	public SFSObject() {
	}

	public synchronized SFSDataWrapper get(String key) {
		return data.get(key);
	}

	public synchronized void put(String key, SFSDataWrapper value) {
		data.put(key, value);
	}

	public synchronized Set<String> getKeys() {
		return new LinkedHashSet<String>(data.keySet());
	}

	private Object value(String key) {
		SFSDataWrapper w = get(key);
		return w == null ? null : w.getObject();
	}

	public String getUtfString(String key) {
		return (String) value(key);
	}

	public void putUtfString(String key, String value) {
		put(key, new SFSDataWrapper(value));
	}

	public Integer getInt(String key) {
		return (Integer) value(key);
	}

	public void putInt(String key, int value) {
		put(key, new SFSDataWrapper(Integer.valueOf(value)));
	}

	public Object getClass(String key) {
		return value(key);
	}

	public void putClass(String key, Object value) {
		put(key, new SFSDataWrapper(value));
	}

	public SFSArray getSFSArray(String key) {
		return (SFSArray) value(key);
	}

	public void putSFSArray(String key, SFSArray value) {
		put(key, new SFSDataWrapper(value));
	}

	public synchronized String toString() {
		return data.toString();
	}
}
