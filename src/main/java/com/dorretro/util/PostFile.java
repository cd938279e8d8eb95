/*
 * Sends data to the web site over HttpURLConnection in two ways. sendFileToServer builds a
 * multipart body by hand around a fixed boundary: a text part for the user name, then a file part
 * with the bitmap compressed to JPEG. It turns any failure into null. postParams encodes a map as
 * a form-urlencoded body of known length and lets IOException reach the caller. Both block until
 * the answer is read and disconnect afterwards.
 */
package com.dorretro.util;

import android.graphics.Bitmap;

import com.zalrabex.util.Log;
import com.zalrabex.util.NetUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts to the web site: a picture as a multipart form, or plain form fields.
 */
public class PostFile {

	protected static final String TAG = "PostFile";

	private static final String END = "\r\n";
	private static final String TWO_HYPHENS = "--";
	/**
	 * Separates the parts: each part opens with "--" plus this marker, and "--" plus it plus "--"
	 * closes the body.
	 */
	private static final String BOUNDARY = "----ChatFormBoundary7MA4YWxkTrZu0gW";

	/**
	 * Posts the picture as the JPEG file "<user>.jpg" with the field "username". Returns the
	 * server's answer, e.g. "success:<file>" or "error:<why>", or null when the post fails.
	 */
	public static String sendFileToServer(String actionUrl, String userName, Bitmap bitmap) {
		HttpURLConnection con = null;
		try {
			URL url = new URL(actionUrl);
			con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

			DataOutputStream ds = new DataOutputStream(con.getOutputStream());

			// Each part has a boundary line, its headers, a blank line, its content and then a
			// line end.
			ds.writeBytes(TWO_HYPHENS + BOUNDARY + END);
			ds.writeBytes("Content-Disposition: form-data; name=\"username\"" + END + END);
			// Written as UTF-8 bytes because writeBytes keeps only the low byte of each char,
			// which would garble a name outside ASCII.
			ds.write(userName.getBytes("UTF-8"));
			ds.writeBytes(END);

			ds.writeBytes(TWO_HYPHENS + BOUNDARY + END);
			// Same reason as for the name: the file name carries the user name, so it is encoded
			// to UTF-8 first.
			ds.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + userName + ".jpg\"" + END)
					.getBytes("UTF-8"));
			ds.writeBytes("Content-Type: image/jpeg" + END + END);
			// Quality 100 makes the largest JPEG; compress writes straight into the request
			// stream.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ds);
			ds.writeBytes(END);

			ds.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + END);
			ds.flush();
			ds.close();

			// A 4xx or 5xx status makes getInputStream throw, so those answers also end in the
			// catch and return null.
			String result = NetUtil.readText(con.getInputStream());
			Log.d(TAG, "upload answer: " + result);
			return result;
		} catch (Exception e) {
			Log.d(TAG, "upload file error:" + e.getMessage());
			return null;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	/**
	 * Posts the fields form-urlencoded and returns the answer's text.
	 */
	public static String postParams(String actionUrl, Map<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		// The map's iteration order sets the field order; for example {a=1, b=x y} becomes
		// "a=1&b=x+y".
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
			body.append('=');
			body.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		byte[] data = body.toString().getBytes("UTF-8");

		HttpURLConnection con = (HttpURLConnection) new URL(actionUrl).openConnection();
		try {
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The length is known in advance, so the body is streamed without buffering and
			// Content-Length equals data.length.
			con.setFixedLengthStreamingMode(data.length);

			OutputStream os = con.getOutputStream();
			os.write(data);
			os.flush();
			os.close();

			return NetUtil.readText(con.getInputStream());
		} finally {
			// Runs even when writing or reading throws, and the IOException still reaches the
			// caller.
			con.disconnect();
		}
	}
}
