/*
 * Performs blocking HTTP GETs with HttpURLConnection, using the same ten-second connect and read
 * timeouts for both. downloadImageFromNet swallows every failure and returns null. getHtmlFromUrl
 * throws and leaves the reporting to its caller, reading the body through readText, which is
 * public and works on any stream.
 */
package com.zalrabex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GETs. Both block, so call them off the UI thread where the screen allows.
 */
public class NetUtil {
	protected static final String TAG = "NetUtil";

	/**
	 * Milliseconds, used for both the connect and the read timeout, so each of the two phases can
	 * wait up to ten seconds.
	 */
	private static final int TIMEOUT = 10000;

	/**
	 * The picture at url, or null when it can't be fetched or decoded.
	 */
	public static Bitmap downloadImageFromNet(String url) {
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoInput(true);
			conn.connect();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				try {
					bitmap = BitmapFactory.decodeStream(is);
				} finally {
					// Closes the stream even when decoding throws; decodeStream returns null for
					// data that is not a picture, and that null is passed on.
					is.close();
				}
			} else {
				Log.d(TAG, "download image " + url + " : HTTP " + conn.getResponseCode());
			}
		} catch (Exception e) {
			Log.d(TAG, "download image " + url + " error: " + e.getMessage());
			bitmap = null;
		} finally {
			if (conn != null) {
				// Runs on every path, including non-200 answers and exceptions, so the connection
				// is always released.
				conn.disconnect();
			}
		}
		return bitmap;
	}

	/**
	 * The body of the page at url as text. Throws when the page can't be read or the answer is
	 * not 200.
	 */
	public static String getHtmlFromUrl(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + code + " from " + url);
			}
			return readText(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Reads the stream to its end as UTF-8 text and closes it.
	 */
	public static String readText(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			is.close();
		}
		// The bytes are decoded only after the whole body has arrived, so a multi-byte character
		// split across two 4096-byte reads still decodes correctly.
		return out.toString("UTF-8");
	}
}
