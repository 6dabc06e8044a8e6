// Stand-in for the JPush SDK's service entry points (not served); no server here, so it keeps a flag and logs.
package cn.jpush.android.service;

import android.content.Context;

import cn.jpush.android.data.DownloadTask;
import cn.jpush.android.util.Logger;

public class ServiceInterface {
	private static final String TAG = "ServiceInterface";
	static boolean serviceEnabled;

	public static void setServiceEnabled(Context context, boolean enabled) {
		serviceEnabled = enabled;
	}

	public static boolean isPushAllowed(Context context) {
		return serviceEnabled;
	}

	public static void processEntity(Context context, DownloadTask entity) {
		Logger.debug(TAG, "processEntity " + entity.messageId);
	}

	static void a(Context context, DownloadTask task) {
		Logger.debug(TAG, "a " + task.messageId);
	}

	static void b(Context context, String packageName) {
		Logger.debug(TAG, "b " + packageName);
	}

	static void b(Context context) {
		Logger.debug(TAG, "b");
	}

	static void c(Context context, int delay) {
		Logger.debug(TAG, "c " + delay);
	}

	static boolean e(Context context) {
		return false;
	}

	static void f(Context context) {
		Logger.debug(TAG, "f");
	}

	static void g(Context context) {
		Logger.debug(TAG, "g");
	}
}
