/*
 * Stand-in for the third-party library class Myin: not the real library; written for this project from its
 * one caller (WelcomeActivity). All does nothing but log a line.
 */
package com.android.airdemon;

import android.app.Activity;
import android.util.Log;

public class Myin {
	protected static final String TAG = "Myin";

	public static void All(Activity activity) {
		Log.d(TAG, "All(" + activity.getClass().getSimpleName() + "): stand-in, nothing done");
	}
}
