// Stand-in for the JPush SDK's Android helpers (not served); only isPushEnabled and hasPermission answer from state.
package cn.jpush.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import cn.jpush.android.AppSettings;
import cn.jpush.android.data.DownloadTask;

public class ActivityUtils {
	private static final String TAG = "ActivityUtils";

	public static boolean isPushEnabled(Context context) {
		return AppSettings.pushEnabled;
	}

	public static void onServiceCreated(Context context) {
		Logger.debug(TAG, "service created");
	}

	public static void onServiceDestroyed(Context context) {
		Logger.debug(TAG, "service destroyed");
	}

	public static void acquireWakeLock(Context context) {
		Logger.verbose();
	}

	public static void releaseWakeLock() {
		Logger.verbose();
	}

	public static boolean isNetworkAvailable(Context context) {
		return false;
	}

	public static int getNetworkType(Context context) {
		return -1;
	}

	public static boolean hasPermission(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static String getNetworkTypeName(int type) {
		return String.valueOf(type);
	}

	public static String getDeviceInfo(Context context) {
		return "";
	}

	public static void installApk(Context context, String path) {
		Logger.debug(TAG, "install " + path);
	}

	public static Intent createPushIntent(Context context, DownloadTask task, boolean fromReceiver) {
		return new Intent();
	}

	public static void openUrl(Context context, String url) {
		Logger.debug(TAG, "open " + url);
	}

	public static void showAlertDialog(Activity activity, String title, String message,
			DialogInterface.OnClickListener listener) {
		Logger.debug(TAG, "dialog " + title);
	}

	public static void sendBroadcast(Context context, String action, String data) {
		Logger.debug(TAG, "broadcast " + action);
	}

	public static boolean a(Context context, String url, String packageName) {
		return false;
	}

	public static boolean a(Context context, String action, boolean receiver) {
		return false;
	}

	public static void a(Context context, boolean connected) {
		Logger.debug(TAG, "connected " + connected);
	}

	public static boolean m(Context context) {
		return false;
	}

	public static void e(Context context) {
		Logger.debug();
	}

	public static void b(Context context, DownloadTask task) {
		Logger.debug();
	}
}
