/*
 * Replacement of the SmartFox data API (not the vendor's library): written for this project from the app's calls.
 */
package com.smartfoxserver.v2.entities.data;

import java.util.Set;

public interface ISFSObject {
	SFSDataWrapper get(String key);

	void put(String key, SFSDataWrapper value);

	Set<String> getKeys();

	String getUtfString(String key);

	void putUtfString(String key, String value);

	Integer getInt(String key);

	void putInt(String key, int value);

	/** The object put with putClass (a SerializableSFSType), or null. */
	Object getClass(String key);

	void putClass(String key, Object value);

	SFSArray getSFSArray(String key);

	void putSFSArray(String key, SFSArray value);
}
