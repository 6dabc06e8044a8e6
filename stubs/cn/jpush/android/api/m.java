// Stand-in for a JPush SDK notification-building helper (not served); the vendored download code calls it.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.data.DownloadTask;
import cn.jpush.android.util.Logger;

import java.util.HashMap;

public class m {
	public static void a(Context context, String msgId) {
		Logger.debug("m", "a " + msgId);
	}

	public static void a(Notification notification, Context context, String title, String text, PendingIntent intent) {
		Logger.debug("m", "a " + title);
	}

	public static int a(DownloadTask task, int kind) {
		return kind;
	}

	public static Notification a(Context context, int id, Intent intent, DownloadTask task, boolean style, boolean viaReceiver) {
		return null;
	}

	public static HashMap<String, Integer> a(String type, String[] names) {
		return new HashMap<String, Integer>();
	}
}
