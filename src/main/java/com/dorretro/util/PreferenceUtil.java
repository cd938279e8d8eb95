/*
 * Reads and writes int, boolean and string values in one private SharedPreferences file named
 * "CupidPreferences", cached in a static field on first use. Each accessor opens the file if the
 * cache is empty, using either the passed Context or, in the overloads without one,
 * ChatApplication.getInstance(). Once the cache is set, later Context arguments are not used to
 * open the file. Setters commit synchronously and return whether the write succeeded.
 */
package com.dorretro.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorretro.ChatApplication;

import sfs2x.client.SmartFox;

public class PreferenceUtil {

	/**
	 * Shared by every static method; null until the first call opens the file.
	 */
	private static SharedPreferences mSharedPreference;
	SmartFox sfsClient;
	/**
	 * Stores the given client in sfsClient and does nothing else.
	 */
	PreferenceUtil( SmartFox sfs ){
		this.sfsClient = sfs;
	}
	
	public static SharedPreferences getSharedPreference(Context context) {
		if (mSharedPreference == null) {
			mSharedPreference = context.getSharedPreferences("CupidPreferences", Context.MODE_PRIVATE); 	
		}	
		return mSharedPreference;
	}
	
	public static int getInteger(Context context, String key, int defaultValue) {
		if (mSharedPreference == null) {
			mSharedPreference = context.getSharedPreferences("CupidPreferences", Context.MODE_PRIVATE); 	
		}
		// getInt throws ClassCastException if the key holds a value of another type.
		return mSharedPreference.getInt(key, defaultValue);
	}
	
	public static boolean setInteger(Context context, String key, int value) {
		if (mSharedPreference == null) {
			mSharedPreference = context.getSharedPreferences("CupidPreferences", Context.MODE_PRIVATE); 	
		}
		SharedPreferences.Editor editor = mSharedPreference.edit();
		editor.putInt(key, value);
		// commit writes on the calling thread and returns false when the write fails.
		return editor.commit();		
	}
	
	public static boolean setBoolean(Context context, String key, boolean value) {
		if (mSharedPreference == null) {
			mSharedPreference = context.getSharedPreferences("CupidPreferences", Context.MODE_PRIVATE); 	
		}	
		SharedPreferences.Editor editor = mSharedPreference.edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}

	public static boolean setBoolean(String key, boolean value) {
		// Delegates to the Context overload with the application instance, so callers need no
		// Activity at hand.
		return PreferenceUtil.setBoolean(ChatApplication.getInstance(), key, value);
	}
	
	
	/**
	 * The second argument is the default returned when the key is absent.
	 */
	public static boolean getBoolean(String key, boolean value) {
		return PreferenceUtil.getBoolean(ChatApplication.getInstance(), key, value );
	}
	
	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		if (mSharedPreference == null) {
			mSharedPreference = context.getSharedPreferences("CupidPreferences", Context.MODE_PRIVATE); 	
		}
		return mSharedPreference.getBoolean(key, defaultValue);
	}

	public static String getString(Context context, String key, String defaultStr) {
		if (mSharedPreference == null) {
			mSharedPreference = context.getSharedPreferences("CupidPreferences", Context.MODE_PRIVATE); 	
		}
		return mSharedPreference.getString(key, defaultStr);
	}
	/**
	 * Same lookup as the Context version, but opens the file through the application instance.
	 */
	public static String getString( String key, String defaultStr) {
		if (mSharedPreference == null) {
			mSharedPreference = ChatApplication.getInstance().getSharedPreferences("CupidPreferences", Context.MODE_PRIVATE); 	
		}
		return mSharedPreference.getString(key, defaultStr);
	}
	
	public static boolean setString(String key, String value) {
		if (mSharedPreference == null) {
			mSharedPreference = ChatApplication.getInstance().getSharedPreferences("CupidPreferences", Context.MODE_PRIVATE); 	
		}	
		SharedPreferences.Editor editor = mSharedPreference.edit();
		editor.putString(key, value);
		return editor.commit();
	}
	
	
	/**
	 * Reads the same file and keys as getInteger, so values written by setInt or setInteger can be
	 * read by either.
	 */
	public static int getInt( String key, int value) {
		if (mSharedPreference == null) {
			mSharedPreference = ChatApplication.getInstance().getSharedPreferences("CupidPreferences", Context.MODE_PRIVATE); 	
		}
		return mSharedPreference.getInt(key, value);
	}
	
	
	public static boolean setInt(String key, int value) {
		if (mSharedPreference == null) {
			mSharedPreference = ChatApplication.getInstance().getSharedPreferences("CupidPreferences", Context.MODE_PRIVATE); 	
		}	
		SharedPreferences.Editor editor = mSharedPreference.edit();
		editor.putInt(key, value);
		return editor.commit();
	}
	
	

}
