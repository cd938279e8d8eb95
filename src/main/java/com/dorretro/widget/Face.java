/*
 * Exposes the smiley parser's text list and its text-to-resource map as statics; faceNames is read
 * when the class loads, and getfaces caches the map on first call, ignoring its context.
 */
package com.dorretro.widget;

import android.content.Context;

import com.dorretro.util.SmileyParser;

import java.util.HashMap;

public class Face {

	public static String[] faceNames = SmileyParser.getInstance().mSmileyTexts;

	// Add singleton
	private static HashMap<String, Integer> faces;

	public static HashMap<String, Integer> getfaces(Context context) {

		if (null != faces) {
			return faces;
		} else {
			faces = SmileyParser.getInstance().mSmileyToRes;
			return faces;
		}
	}
	// end singleton

}
