/*
 * Thin static wrappers, one per log level. Each passes the tag through unchanged and only converts
 * the message with String.valueOf before calling the android.util.Log method of the same name.
 */
package com.zalrabex.util;

/**
 * The app's logging, over android.util.Log. A null message is logged as "null" instead of
 * throwing.
 */
public class Log {

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}
}
