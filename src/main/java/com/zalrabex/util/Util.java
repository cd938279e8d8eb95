/*
 * Shows a short toast, first logging the same text under the Util tag so each toast can also be
 * traced in the log.
 */
package com.zalrabex.util;

import android.content.Context;
import android.widget.Toast;

public class Util {
	protected static final String TAG = "Util";

	/**
	 * Shows msg as a short toast. Call it on the UI thread.
	 */
	public static void ShowMsg(Context context, String msg) {
		Log.d(TAG, "ShowMsg: " + msg);
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
