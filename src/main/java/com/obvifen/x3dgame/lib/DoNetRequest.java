/*
 * Fires each HTTP GET request on a new thread and logs only the status code or the failure; the
 * caller gets nothing back.
 */
package com.obvifen.x3dgame.lib;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the game's fire-and-forget GET requests off the UI thread.
 */
public class DoNetRequest {
	private static final String TAG = DoNetRequest.class.getName();
	private static Context sContext = null;

	public static void init(Context context) {
		sContext = context;
	}

	public static void DoGetRequest(final String url) {
		new Thread(new Runnable() {
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("GET");
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					// getResponseCode sends the request; the body is then closed unread, taking
					// the error stream for codes 400 and above, where the input stream would
					// throw.
					int code = conn.getResponseCode();
					InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
					if (in != null) {
						in.close();
					}
					Log.d(TAG, "GET " + url + " -> " + code);
				} catch (Exception e) {
					Log.e(TAG, "GET " + url + " failed", e);
				} finally {
					// Runs after success and failure alike, so the connection is always released.
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}
}
