/*
 * Sends every message to logcat at debug level under the fixed tag "fwindlog".
 */
package com.fwind.util;

import android.util.Log;

public class Fwind {
	public static void fwindlog(String log) {
		Log.d("fwindlog", log);
	}
}
