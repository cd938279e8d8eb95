/*
 * Keeps a static map from string keys to values shared by the whole process. getValue never
 * returns null: it gives an empty string for a missing key or a stored null. clearCache empties
 * the map and logs that it did.
 */
package com.dorretro.cache;

import com.zalrabex.util.Log;

import java.util.HashMap;

public class CacheString {
	

	private static final long serialVersionUID = 1L;
	public static final int DEFAULT_MAX_SIZE = 500;
	private final static String TAG="CacheString" ;
	private static HashMap<String, Object> mCache = new HashMap<String, Object>();

	public static String getValue(String key) {
		String result = "";
		if (mCache.containsKey(key)) {
			result = (String) mCache.get(key);
		}
		if (result == null) {
			result = "";
		}
		return result;
	}

	public static void setValue(String key, String value) {
		mCache.put(key, value);
	}

	public static void clearCache() {
		if (mCache != null) {
			mCache.clear();
			Log.i(TAG, "clear cache! 1" );
		}
	}

}
