// Stand-in for the JPush SDK's logger (not served); logs through android.util.Log.
package cn.jpush.android.util;

import android.util.Log;

public class Logger {
	private static final String TAG = "JPush";

	public static void verbose(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void verbose() {
		verbose(TAG, "");
	}

	public static void debug() {
		debug(TAG, "");
	}

	public static void info() {
		info(TAG, "");
	}

	public static void warn() {
		warn(TAG, "");
	}

	public static void error() {
		error(TAG, "");
	}

	public static void logDetail() {
		verbose(TAG, "detail");
	}

	public static void logFailure() {
		error(TAG, "failure");
	}

	public static void logException() {
		error(TAG, "exception");
	}
}
